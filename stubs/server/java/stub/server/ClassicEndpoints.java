// Stand-in for the app's backend server (not the real one): the classic library's endpoints.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 经典: book, book/chapter, book/detail, encyclopedia(/detail), medicine, Medicine/category,
 * Medicine/record, medicine/detail, material/effect, material(/detail), diet/category, diet,
 * diet/detail, diet/ingredients, pulse(/detail), tongue(/detail), symptom(/detail),
 * physician(/detail), medicineRecord(/detail), home/searchClassic. Lists are paged by
 * curpage / pagesize and filtered by keywords (a part of the name); detail pages are HTML.
 */
public final class ClassicEndpoints {

    /** The groups PulseActivity shows, in its order. */
    static final String[] PULSE_CLASSES = {"脉位", "脉数", "脉形", "脉势"};
    /** The groups TongueActivity shows, in its order. */
    static final String[] TONGUE_CLASSES = {"舌体", "舌苔"};

    private ClassicEndpoints() {
    }

    public static void register(final StubServer server) {
        seedPictures(server);

        // POST curpage, keywords -> bookList[{book_id, book_chapter_id (first chapter), name, cover}]
        server.route("book", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return Paging.list(req, BOOK.matching(req, classic(req).books), "bookList", BOOK.rows(server));
            }
        });

        // POST book_id -> chapterList[{book_chapter_id, title, volume}]
        server.route("book/chapter", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.Book book = BOOK.find(classic(req).books, req.intParam("book_id", 0));
                if (book == null) {
                    throw ApiError.badRequest("医书不存在");
                }
                JsonArray list = new JsonArray();
                for (State.BookChapter c : book.chapters) {
                    JsonObject o = chapterLink(c);
                    o.addProperty("volume", c.volume);
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("chapterList", list);
                return a;
            }
        });

        // GET book_chapter_id -> chapterInfo{book_chapter_id, book_id, title, content},
        // before / rear: {book_chapter_id, title} of the neighbouring chapters, "" at either end
        server.route("book/detail", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                int id = req.intParam("book_chapter_id", 0);
                for (State.Book b : classic(req).books) {
                    for (int i = 0; i < b.chapters.size(); i++) {
                        State.BookChapter c = b.chapters.get(i);
                        if (c.book_chapter_id == id) {
                            JsonObject info = new JsonObject();
                            info.addProperty("book_chapter_id", String.valueOf(c.book_chapter_id));
                            info.addProperty("book_id", String.valueOf(b.book_id));
                            info.addProperty("title", c.title);
                            info.addProperty("content", c.content);
                            JsonObject a = Json.ok("获取成功");
                            a.add("chapterInfo", info);
                            a.add("before", i > 0 ? chapterLink(b.chapters.get(i - 1)) : new JsonPrimitive(""));
                            a.add("rear", i + 1 < b.chapters.size() ? chapterLink(b.chapters.get(i + 1)) : new JsonPrimitive(""));
                            return a;
                        }
                    }
                }
                throw ApiError.badRequest("章节不存在");
            }
        });

        // POST curpage, keywords (name or pinyin) -> encyclopediaList[{encyclopedia_id, name, pinyin}]
        server.route("encyclopedia", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return Paging.list(req, ENCYCLOPEDIA.matching(req, classic(req).encyclopedia), "encyclopediaList",
                        ENCYCLOPEDIA.rows(server));
            }
        });

        // GET encyclopedia_id -> encyclopedia_id, name, content (HTML body)
        server.route("encyclopedia/detail", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.Encyclopedia e = ENCYCLOPEDIA.find(classic(req).encyclopedia, req.intParam("encyclopedia_id", 0));
                if (e == null) {
                    throw ApiError.badRequest("词条不存在");
                }
                JsonObject a = Json.ok("获取成功");
                a.addProperty("encyclopedia_id", String.valueOf(e.encyclopedia_id));
                a.addProperty("name", e.name);
                a.addProperty("content", e.content);
                return a;
            }
        });

        // POST class (medicine | cpmedicine), curpage, pagesize, keywords -> medicineList[{medicine_id, name}]
        server.route("medicine", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String classes = req.param("class");
                List<State.Medicine> found = new ArrayList<State.Medicine>();
                for (State.Medicine m : MEDICINE.matching(req, classic(req).medicines)) {
                    if (classes == null || classes.equals(m.classes)) {
                        found.add(m);
                    }
                }
                return Paging.list(req, found, "medicineList", MEDICINE.rows(server));
            }
        });

        // POST class (symptom | disease | sickness)[, pid] -> categoryList[{category_id, category_title, class}];
        // with pid the second level, each with its medicineList[{medicine_id, name}]
        server.route("Medicine/category", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String classes = categoryClass(req, "symptom", "disease", "sickness");
                int pid = req.intParam("pid", 0);
                JsonArray list = new JsonArray();
                for (State.MedicineCategory c : classic(req).medicineCategories) {
                    if (!classes.equals(c.classes) || c.pid != pid) {
                        continue;
                    }
                    JsonObject o = categoryRow(c.category_id, c.category_title);
                    o.addProperty("class", c.classes);
                    if (pid != 0) {
                        List<State.Medicine> medicines = new ArrayList<State.Medicine>();
                        for (State.Medicine m : classic(req).medicines) {
                            if (m.categories.contains(c.category_id)) {
                                medicines.add(m);
                            }
                        }
                        o.add("medicineList", Paging.rows(medicines, MEDICINE.rows(server)));
                    }
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("categoryList", list);
                return a;
            }
        });

        // POST medicine_id -> medicineRecordList: the cases that used this formula
        server.route("Medicine/record", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.Medicine m = MEDICINE.find(classic(req).medicines, req.intParam("medicine_id", 0));
                if (m == null) {
                    throw ApiError.badRequest("方剂不存在");
                }
                List<State.MedicineRecord> found = new ArrayList<State.MedicineRecord>();
                for (State.MedicineRecord r : classic(req).medicineRecords) {
                    if (r.medicine_id == m.medicine_id) {
                        found.add(r);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("medicineRecordList", Paging.rows(found, RECORD.rows(server)));
                return a;
            }
        });

        // GET medicine_id -> the formula's page
        server.routePage("medicine/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                State.Medicine m = MEDICINE.page(req, classic(req).medicines);
                return html(m.name, m.content);
            }
        });

        // GET -> effect[{effect_id, effect_title}]
        server.route("material/effect", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonArray list = new JsonArray();
                for (State.MaterialEffect e : classic(req).materialEffects) {
                    JsonObject o = new JsonObject();
                    o.addProperty("effect_id", String.valueOf(e.effect_id));
                    o.addProperty("effect_title", e.effect_title);
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("effect", list);
                return a;
            }
        });

        // POST curpage, pagesize, keywords, property (e.g. "寒,温"), flavor (e.g. "甘"), effect (ids, e.g. "1,3")
        // -> materialList[{material_id, name, cover}]; a material passes a filter when it has one of its values
        server.route("material", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<String> property = values(req, "property");
                List<String> flavor = values(req, "flavor");
                List<Integer> effect = ids(req, "effect");
                List<State.Material> found = new ArrayList<State.Material>();
                for (State.Material m : MATERIAL.matching(req, classic(req).materials)) {
                    if ((property.isEmpty() || property.contains(m.property))
                            && (flavor.isEmpty() || !Collections.disjoint(flavor, m.flavor))
                            && (effect.isEmpty() || !Collections.disjoint(effect, m.effects))) {
                        found.add(m);
                    }
                }
                return Paging.list(req, found, "materialList", MATERIAL.rows(server));
            }
        });

        // GET material_id -> the material's page
        server.routePage("material/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                State.Material m = MATERIAL.page(req, classic(req).materials);
                return html(m.name, "<p>性：" + m.property + "　味：" + join(m.flavor) + "</p>" + m.content);
            }
        });

        // POST class (ingredients | diet | effect) -> categoryList[{category_id, category_title}]
        server.route("diet/category", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String classes = categoryClass(req, "ingredients", "diet", "effect");
                JsonArray list = new JsonArray();
                for (State.DietCategory c : classic(req).dietCategories) {
                    if (classes.equals(c.classes)) {
                        list.add(categoryRow(c.category_id, c.category_title));
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("categoryList", list);
                return a;
            }
        });

        // POST class (ingredients | diet), curpage, pagesize, keywords, category (ids), property, flavor,
        // effect (ids) -> dietList[{diet_id, name, cover}]
        server.route("diet", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String classes = req.param("class");
                List<Integer> category = ids(req, "category");
                List<String> property = values(req, "property");
                List<String> flavor = values(req, "flavor");
                List<Integer> effect = ids(req, "effect");
                List<State.Diet> found = new ArrayList<State.Diet>();
                for (State.Diet d : DIET.matching(req, classic(req).diets)) {
                    if ((classes == null || classes.equals(d.classes))
                            && (category.isEmpty() || category.contains(d.category))
                            && (property.isEmpty() || property.contains(d.property))
                            && (flavor.isEmpty() || !Collections.disjoint(flavor, d.flavor))
                            && (effect.isEmpty() || !Collections.disjoint(effect, d.effects))) {
                        found.add(d);
                    }
                }
                return Paging.list(req, found, "dietList", DIET.rows(server));
            }
        });

        // GET diet_id -> the page of a food ingredient or a medicinal diet
        PageHandler dietPage = new PageHandler() {
            @Override
            public String page(Request req) {
                State.Diet d = DIET.page(req, classic(req).diets);
                String head = "ingredients".equals(d.classes)
                        ? "<p>性：" + d.property + "　味：" + join(d.flavor) + "</p>" : "";
                return html(d.name, head + d.content);
            }
        };
        server.routePage("diet/detail", dietPage);
        server.routePage("diet/ingredients", dietPage);

        // POST [curpage, pagesize, keywords] -> the four groups 脉位/脉数/脉形/脉势 [{pulse_id, name, class}]
        // of the matching pulses, and the page of them as pulseList[{pulse_id, name}]
        server.route("pulse", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return groupedList(req, server, PULSE, classic(req).pulses, PULSE_CLASSES, "pulseList");
            }
        });

        server.routePage("pulse/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                State.Pulse p = PULSE.page(req, classic(req).pulses);
                return html(p.name, "<p>" + p.classes + "</p>" + p.content);
            }
        });

        // POST [curpage, pagesize, keywords] -> the groups 舌体/舌苔 [{tongue_id, name, picture, class}]
        // of the matching tongues, and the page of them as tongueList[{tongue_id, name}]
        server.route("tongue", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return groupedList(req, server, TONGUE, classic(req).tongues, TONGUE_CLASSES, "tongueList");
            }
        });

        server.routePage("tongue/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                State.Tongue t = TONGUE.page(req, classic(req).tongues);
                return html(t.name, "<p>" + t.classes + "</p>" + t.content);
            }
        });

        // POST curpage, pagesize, keywords -> symptomList[{symptom_id, name}]
        server.route("symptom", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return Paging.list(req, SYMPTOM.matching(req, classic(req).symptoms), "symptomList", SYMPTOM.rows(server));
            }
        });

        server.routePage("symptom/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                State.Symptom s = SYMPTOM.page(req, classic(req).symptoms);
                return html(s.name, s.content);
            }
        });

        // POST curpage, pagesize, keywords -> physicianList[{physician_id, name, cover}]
        server.route("physician", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return Paging.list(req, PHYSICIAN.matching(req, classic(req).physicians), "physicianList",
                        PHYSICIAN.rows(server));
            }
        });

        // GET physician_id -> the physician's page, with the names of the cases recorded from them
        server.routePage("physician/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                State.Physician p = PHYSICIAN.page(req, classic(req).physicians);
                StringBuilder cases = new StringBuilder();
                for (State.MedicineRecord r : classic(req).medicineRecords) {
                    if (p.name.equals(r.doctor)) {
                        cases.append("<li>").append(r.name).append("</li>");
                    }
                }
                return html(p.name, p.content + (cases.length() == 0 ? "" : "<h4>医案</h4><ul>" + cases + "</ul>"));
            }
        });

        // POST curpage, pagesize, keywords (name, tags or doctor)
        // -> medicineRecordList[{medicine_record_id, name, tags, doctor, summary}]
        server.route("medicineRecord", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return Paging.list(req, RECORD.matching(req, classic(req).medicineRecords), "medicineRecordList",
                        RECORD.rows(server));
            }
        });

        server.routePage("medicineRecord/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                State.MedicineRecord r = RECORD.page(req, classic(req).medicineRecords);
                State.Medicine m = MEDICINE.find(classic(req).medicines, r.medicine_id);
                return html(r.name, "<p>" + r.doctor + "　" + r.tags + "</p><p>" + r.summary + "</p>"
                        + r.content + (m == null ? "" : "<p>方剂：" + m.name + "</p>"));
            }
        });

        // POST keywords -> every kind of entry whose name contains them, one list per kind
        server.route("home/searchClassic", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String keywords = req.require("keywords", "请输入关键字");
                State.Classic c = classic(req);
                List<State.Medicine> medicines = new ArrayList<State.Medicine>();
                List<State.Medicine> cpMedicines = new ArrayList<State.Medicine>();
                for (State.Medicine m : MEDICINE.named(c.medicines, keywords)) {
                    ("cpmedicine".equals(m.classes) ? cpMedicines : medicines).add(m);
                }
                List<State.Diet> diets = new ArrayList<State.Diet>();
                List<State.Diet> ingredients = new ArrayList<State.Diet>();
                for (State.Diet d : DIET.named(c.diets, keywords)) {
                    ("ingredients".equals(d.classes) ? ingredients : diets).add(d);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("symptomList", symptomRows(server, c, keywords));
                a.add("medicineList", Paging.rows(medicines, MEDICINE.rows(server)));
                a.add("materialList", Paging.rows(MATERIAL.named(c.materials, keywords), MATERIAL.rows(server)));
                a.add("medicineRecordList", Paging.rows(RECORD.named(c.medicineRecords, keywords), RECORD.rows(server)));
                a.add("physicianList", Paging.rows(PHYSICIAN.named(c.physicians, keywords), PHYSICIAN.rows(server)));
                a.add("cpMedicineList", Paging.rows(cpMedicines, MEDICINE.rows(server)));
                a.add("dietList", Paging.rows(diets, DIET.rows(server)));
                a.add("ingredients", Paging.rows(ingredients, DIET.rows(server)));
                a.add("pulseList", Paging.rows(PULSE.named(c.pulses, keywords), PULSE.rows(server)));
                a.add("tongueList", Paging.rows(TONGUE.named(c.tongues, keywords), TONGUE.rows(server)));
                return a;
            }
        });
    }

    private static State.Classic classic(Request req) {
        return req.state().classic;
    }

    /** True when the request has no keywords or the text contains them. */
    private static boolean matches(Request req, String text) {
        String keywords = req.param("keywords");
        return keywords == null || (text != null && text.contains(keywords));
    }

    /** The comma-separated values of a filter parameter; empty when it is missing or blank. */
    private static List<String> values(Request req, String name) {
        List<String> out = new ArrayList<String>();
        String v = req.param(name);
        if (v != null) {
            for (String part : v.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    /** The comma-separated ids of a filter parameter; 400 when one is not a number. */
    private static List<Integer> ids(Request req, String name) {
        List<Integer> out = new ArrayList<Integer>();
        for (String v : values(req, name)) {
            try {
                out.add(Integer.parseInt(v));
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("参数错误：" + name);
            }
        }
        return out;
    }

    /** The id a detail page asks for: 400 when missing or not a number. */
    private static int pageId(Request req, String name) {
        String v = req.require(name);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("参数错误：" + name);
        }
    }

    private static ApiError notFound(String message) {
        return new ApiError(404, message);
    }

    /** The class a category list asks for: 400 when missing or not one of the allowed ones. */
    private static String categoryClass(Request req, String... allowed) {
        String classes = req.require("class", "缺少分类类型");
        if (!Arrays.asList(allowed).contains(classes)) {
            throw ApiError.badRequest("分类类型错误");
        }
        return classes;
    }

    private static JsonObject categoryRow(int categoryId, String categoryTitle) {
        JsonObject o = new JsonObject();
        o.addProperty("category_id", String.valueOf(categoryId));
        o.addProperty("category_title", categoryTitle);
        return o;
    }

    /**
     * The page of the matching entries as listKey, after one array per class (in the given order)
     * of all the matching entries' group rows.
     */
    private static <T> JsonObject groupedList(Request req, StubServer server, Kind<T> kind, List<T> all,
            String[] classes, String listKey) {
        List<T> found = kind.matching(req, all);
        JsonObject a = Json.ok("获取成功");
        Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
        for (String c : classes) {
            groups.put(c, new JsonArray());
        }
        for (T item : found) {
            if (groups.containsKey(kind.group(item))) {
                JsonObject o = kind.groupRow(server, item);
                o.addProperty("class", kind.group(item));
                groups.get(kind.group(item)).add(o);
            }
        }
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            a.add(g.getKey(), g.getValue());
        }
        a.add(listKey, Paging.rows(Paging.page(req, found, a), kind.rows(server)));
        return a;
    }

    /**
     * One kind of classic entry: its id (answered as a string under idKey), its name (what
     * keywords search), its list row and how its detail page finds it.
     */
    private abstract static class Kind<T> {
        final String idKey;
        /** The 404 message of a detail page for an unknown id. */
        final String missing;

        Kind(String idKey, String missing) {
            this.idKey = idKey;
            this.missing = missing;
        }

        abstract int id(T item);

        abstract String name(T item);

        /** {idKey, name}; kinds with more fields add them. */
        JsonObject row(StubServer server, T item) {
            return nameRow(idKey, id(item), name(item));
        }

        /** The group (class) a grouped list files the entry under. */
        String group(T item) {
            return null;
        }

        /** The entry's row in its group; "class" is added after it. */
        JsonObject groupRow(StubServer server, T item) {
            return row(server, item);
        }

        /** True when the request has no keywords or the name contains them. */
        boolean matches(Request req, T item) {
            return ClassicEndpoints.matches(req, name(item));
        }

        Paging.Row<T> rows(final StubServer server) {
            return new Paging.Row<T>() {
                @Override
                public JsonObject row(T item) {
                    return Kind.this.row(server, item);
                }
            };
        }

        /** The entries the request's keywords match, in their order. */
        List<T> matching(Request req, List<T> all) {
            return filter(req, all, null);
        }

        /** The entries whose name contains the keywords, in their order. */
        List<T> named(List<T> all, String keywords) {
            return filter(null, all, keywords);
        }

        private List<T> filter(Request req, List<T> all, String keywords) {
            List<T> found = new ArrayList<T>();
            for (T item : all) {
                if (req != null ? matches(req, item) : name(item).contains(keywords)) {
                    found.add(item);
                }
            }
            return found;
        }

        /** The entry with this id, or null. */
        T find(List<T> all, int id) {
            for (T item : all) {
                if (id(item) == id) {
                    return item;
                }
            }
            return null;
        }

        /** The entry a detail page asks for by idKey: 400 when missing or not a number, 404 when unknown. */
        T page(Request req, List<T> all) {
            T item = find(all, pageId(req, idKey));
            if (item == null) {
                throw notFound(missing);
            }
            return item;
        }
    }

    private static final Kind<State.Book> BOOK = new Kind<State.Book>("book_id", null) {
        @Override
        int id(State.Book b) {
            return b.book_id;
        }

        @Override
        String name(State.Book b) {
            return b.name;
        }

        @Override
        JsonObject row(StubServer server, State.Book b) {
            JsonObject o = new JsonObject();
            o.addProperty("book_id", String.valueOf(b.book_id));
            o.addProperty("book_chapter_id", b.chapters.isEmpty() ? "" : String.valueOf(b.chapters.get(0).book_chapter_id));
            o.addProperty("name", b.name);
            o.addProperty("cover", server.fileUrl(b.cover));
            return o;
        }
    };

    private static final Kind<State.Encyclopedia> ENCYCLOPEDIA = new Kind<State.Encyclopedia>("encyclopedia_id", null) {
        @Override
        int id(State.Encyclopedia e) {
            return e.encyclopedia_id;
        }

        @Override
        String name(State.Encyclopedia e) {
            return e.name;
        }

        @Override
        JsonObject row(StubServer server, State.Encyclopedia e) {
            JsonObject o = super.row(server, e);
            o.addProperty("pinyin", e.pinyin);
            return o;
        }

        @Override
        boolean matches(Request req, State.Encyclopedia e) {
            return ClassicEndpoints.matches(req, e.name) || ClassicEndpoints.matches(req, e.pinyin);
        }
    };

    private static final Kind<State.Medicine> MEDICINE = new Kind<State.Medicine>("medicine_id", "方剂不存在") {
        @Override
        int id(State.Medicine m) {
            return m.medicine_id;
        }

        @Override
        String name(State.Medicine m) {
            return m.name;
        }
    };

    private static final Kind<State.MedicineRecord> RECORD = new Kind<State.MedicineRecord>("medicine_record_id", "医案不存在") {
        @Override
        int id(State.MedicineRecord r) {
            return r.medicine_record_id;
        }

        @Override
        String name(State.MedicineRecord r) {
            return r.name;
        }

        @Override
        JsonObject row(StubServer server, State.MedicineRecord r) {
            JsonObject o = super.row(server, r);
            o.addProperty("tags", r.tags);
            o.addProperty("doctor", r.doctor);
            o.addProperty("summary", r.summary);
            return o;
        }

        @Override
        boolean matches(Request req, State.MedicineRecord r) {
            return ClassicEndpoints.matches(req, r.name) || ClassicEndpoints.matches(req, r.tags)
                    || ClassicEndpoints.matches(req, r.doctor);
        }
    };

    private static final Kind<State.Material> MATERIAL = new Kind<State.Material>("material_id", "药材不存在") {
        @Override
        int id(State.Material m) {
            return m.material_id;
        }

        @Override
        String name(State.Material m) {
            return m.name;
        }

        @Override
        JsonObject row(StubServer server, State.Material m) {
            return withCover(super.row(server, m), server, m.cover);
        }
    };

    private static final Kind<State.Diet> DIET = new Kind<State.Diet>("diet_id", "食疗条目不存在") {
        @Override
        int id(State.Diet d) {
            return d.diet_id;
        }

        @Override
        String name(State.Diet d) {
            return d.name;
        }

        @Override
        JsonObject row(StubServer server, State.Diet d) {
            return withCover(super.row(server, d), server, d.cover);
        }
    };

    private static final Kind<State.Physician> PHYSICIAN = new Kind<State.Physician>("physician_id", "医家不存在") {
        @Override
        int id(State.Physician p) {
            return p.physician_id;
        }

        @Override
        String name(State.Physician p) {
            return p.name;
        }

        @Override
        JsonObject row(StubServer server, State.Physician p) {
            return withCover(super.row(server, p), server, p.cover);
        }
    };

    private static final Kind<State.Symptom> SYMPTOM = new Kind<State.Symptom>("symptom_id", "症状不存在") {
        @Override
        int id(State.Symptom s) {
            return s.symptom_id;
        }

        @Override
        String name(State.Symptom s) {
            return s.name;
        }
    };

    private static final Kind<State.Pulse> PULSE = new Kind<State.Pulse>("pulse_id", "脉象不存在") {
        @Override
        int id(State.Pulse p) {
            return p.pulse_id;
        }

        @Override
        String name(State.Pulse p) {
            return p.name;
        }

        @Override
        String group(State.Pulse p) {
            return p.classes;
        }
    };

    private static final Kind<State.Tongue> TONGUE = new Kind<State.Tongue>("tongue_id", "舌象不存在") {
        @Override
        int id(State.Tongue t) {
            return t.tongue_id;
        }

        @Override
        String name(State.Tongue t) {
            return t.name;
        }

        @Override
        String group(State.Tongue t) {
            return t.classes;
        }

        @Override
        JsonObject groupRow(StubServer server, State.Tongue t) {
            JsonObject o = row(server, t);
            o.addProperty("picture", server.fileUrl(t.picture));
            return o;
        }
    };

    private static JsonObject withCover(JsonObject row, StubServer server, String cover) {
        row.addProperty("cover", server.fileUrl(cover));
        return row;
    }

    private static JsonObject chapterLink(State.BookChapter c) {
        JsonObject o = new JsonObject();
        o.addProperty("book_chapter_id", String.valueOf(c.book_chapter_id));
        o.addProperty("title", c.title);
        return o;
    }

    /** The symptom rows {symptom_id, name} whose name contains the keywords (classic and home search). */
    static JsonArray symptomRows(StubServer server, State.Classic c, String keywords) {
        return Paging.rows(SYMPTOM.named(c.symptoms, keywords), SYMPTOM.rows(server));
    }

    private static JsonObject nameRow(String idKey, int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, String.valueOf(id));
        o.addProperty("name", name);
        return o;
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(sb.length() == 0 ? "" : "、").append(p);
        }
        return sb.toString();
    }

    /** A detail page: the entry's name as title and heading, then its content. */
    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** Placeholder pictures (one colour per key) for the covers the seed names. */
    private static void seedPictures(StubServer server) {
        State.Classic c = server.state.classic;
        List<String> keys = new ArrayList<String>();
        for (State.Book b : c.books) {
            keys.add(b.cover);
        }
        for (State.Material m : c.materials) {
            keys.add(m.cover);
        }
        for (State.Diet d : c.diets) {
            keys.add(d.cover);
        }
        for (State.Tongue t : c.tongues) {
            keys.add(t.picture);
        }
        for (State.Physician p : c.physicians) {
            keys.add(p.cover);
        }
        for (String key : keys) {
            server.placeholderPicture(key, 48, 48, 0.35f, 0.8f);
        }
    }
}
