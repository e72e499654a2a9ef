// Stand-in for the app's backend server (not the real one): the classic library's endpoints.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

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
                List<State.Book> found = new ArrayList<State.Book>();
                for (State.Book b : classic(req).books) {
                    if (matches(req, b.name)) {
                        found.add(b);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Book b : Paging.page(req, found, a)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("book_id", String.valueOf(b.book_id));
                    o.addProperty("book_chapter_id", b.chapters.isEmpty() ? "" : String.valueOf(b.chapters.get(0).book_chapter_id));
                    o.addProperty("name", b.name);
                    o.addProperty("cover", server.fileUrl(b.cover));
                    list.add(o);
                }
                a.add("bookList", list);
                return a;
            }
        });

        // POST book_id -> chapterList[{book_chapter_id, title, volume}]
        server.route("book/chapter", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.Book book = book(req, req.intParam("book_id", 0));
                if (book == null) {
                    throw ApiError.badRequest("医书不存在");
                }
                JsonArray list = new JsonArray();
                for (State.BookChapter c : book.chapters) {
                    JsonObject o = new JsonObject();
                    o.addProperty("book_chapter_id", String.valueOf(c.book_chapter_id));
                    o.addProperty("title", c.title);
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
                List<State.Encyclopedia> found = new ArrayList<State.Encyclopedia>();
                for (State.Encyclopedia e : classic(req).encyclopedia) {
                    if (matches(req, e.name) || matches(req, e.pinyin)) {
                        found.add(e);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Encyclopedia e : Paging.page(req, found, a)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("encyclopedia_id", String.valueOf(e.encyclopedia_id));
                    o.addProperty("name", e.name);
                    o.addProperty("pinyin", e.pinyin);
                    list.add(o);
                }
                a.add("encyclopediaList", list);
                return a;
            }
        });

        // GET encyclopedia_id -> encyclopedia_id, name, content (HTML body)
        server.route("encyclopedia/detail", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                int id = req.intParam("encyclopedia_id", 0);
                for (State.Encyclopedia e : classic(req).encyclopedia) {
                    if (e.encyclopedia_id == id) {
                        JsonObject a = Json.ok("获取成功");
                        a.addProperty("encyclopedia_id", String.valueOf(e.encyclopedia_id));
                        a.addProperty("name", e.name);
                        a.addProperty("content", e.content);
                        return a;
                    }
                }
                throw ApiError.badRequest("词条不存在");
            }
        });

        // POST class (medicine | cpmedicine), curpage, pagesize, keywords -> medicineList[{medicine_id, name}]
        server.route("medicine", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String classes = req.param("class");
                List<State.Medicine> found = new ArrayList<State.Medicine>();
                for (State.Medicine m : classic(req).medicines) {
                    if ((classes == null || classes.equals(m.classes)) && matches(req, m.name)) {
                        found.add(m);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("medicineList", medicineRows(Paging.page(req, found, a)));
                return a;
            }
        });

        // POST class (symptom | disease | sickness)[, pid] -> categoryList[{category_id, category_title, class}];
        // with pid the second level, each with its medicineList[{medicine_id, name}]
        server.route("Medicine/category", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String classes = req.require("class", "缺少分类类型");
                if (!Arrays.asList("symptom", "disease", "sickness").contains(classes)) {
                    throw ApiError.badRequest("分类类型错误");
                }
                int pid = req.intParam("pid", 0);
                JsonArray list = new JsonArray();
                for (State.MedicineCategory c : classic(req).medicineCategories) {
                    if (!classes.equals(c.classes) || c.pid != pid) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("category_id", String.valueOf(c.category_id));
                    o.addProperty("category_title", c.category_title);
                    o.addProperty("class", c.classes);
                    if (pid != 0) {
                        List<State.Medicine> medicines = new ArrayList<State.Medicine>();
                        for (State.Medicine m : classic(req).medicines) {
                            if (m.categories.contains(c.category_id)) {
                                medicines.add(m);
                            }
                        }
                        o.add("medicineList", medicineRows(medicines));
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
                State.Medicine m = medicine(req, req.intParam("medicine_id", 0));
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
                a.add("medicineRecordList", recordRows(found));
                return a;
            }
        });

        // GET medicine_id -> the formula's page
        server.routePage("medicine/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                State.Medicine m = medicine(req, pageId(req, "medicine_id"));
                if (m == null) {
                    throw notFound("方剂不存在");
                }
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
                for (State.Material m : classic(req).materials) {
                    if (matches(req, m.name)
                            && (property.isEmpty() || property.contains(m.property))
                            && (flavor.isEmpty() || !Collections.disjoint(flavor, m.flavor))
                            && (effect.isEmpty() || !Collections.disjoint(effect, m.effects))) {
                        found.add(m);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Material m : Paging.page(req, found, a)) {
                    list.add(materialRow(server, m));
                }
                a.add("materialList", list);
                return a;
            }
        });

        // GET material_id -> the material's page
        server.routePage("material/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                int id = pageId(req, "material_id");
                for (State.Material m : classic(req).materials) {
                    if (m.material_id == id) {
                        return html(m.name, "<p>性：" + m.property + "　味：" + join(m.flavor) + "</p>" + m.content);
                    }
                }
                throw notFound("药材不存在");
            }
        });

        // POST class (ingredients | diet | effect) -> categoryList[{category_id, category_title}]
        server.route("diet/category", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String classes = req.require("class", "缺少分类类型");
                if (!Arrays.asList("ingredients", "diet", "effect").contains(classes)) {
                    throw ApiError.badRequest("分类类型错误");
                }
                JsonArray list = new JsonArray();
                for (State.DietCategory c : classic(req).dietCategories) {
                    if (classes.equals(c.classes)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("category_id", String.valueOf(c.category_id));
                        o.addProperty("category_title", c.category_title);
                        list.add(o);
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
                for (State.Diet d : classic(req).diets) {
                    if ((classes == null || classes.equals(d.classes)) && matches(req, d.name)
                            && (category.isEmpty() || category.contains(d.category))
                            && (property.isEmpty() || property.contains(d.property))
                            && (flavor.isEmpty() || !Collections.disjoint(flavor, d.flavor))
                            && (effect.isEmpty() || !Collections.disjoint(effect, d.effects))) {
                        found.add(d);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Diet d : Paging.page(req, found, a)) {
                    list.add(dietRow(server, d));
                }
                a.add("dietList", list);
                return a;
            }
        });

        // GET diet_id -> the page of a food ingredient or a medicinal diet
        PageHandler dietPage = new PageHandler() {
            @Override
            public String page(Request req) {
                int id = pageId(req, "diet_id");
                for (State.Diet d : classic(req).diets) {
                    if (d.diet_id == id) {
                        String head = "ingredients".equals(d.classes)
                                ? "<p>性：" + d.property + "　味：" + join(d.flavor) + "</p>" : "";
                        return html(d.name, head + d.content);
                    }
                }
                throw notFound("食疗条目不存在");
            }
        };
        server.routePage("diet/detail", dietPage);
        server.routePage("diet/ingredients", dietPage);

        // POST [curpage, pagesize, keywords] -> the four groups 脉位/脉数/脉形/脉势 [{pulse_id, name, class}]
        // of the matching pulses, and the page of them as pulseList[{pulse_id, name}]
        server.route("pulse", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<State.Pulse> found = new ArrayList<State.Pulse>();
                for (State.Pulse p : classic(req).pulses) {
                    if (matches(req, p.name)) {
                        found.add(p);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
                for (String c : PULSE_CLASSES) {
                    groups.put(c, new JsonArray());
                }
                for (State.Pulse p : found) {
                    if (groups.containsKey(p.classes)) {
                        JsonObject o = nameRow("pulse_id", p.pulse_id, p.name);
                        o.addProperty("class", p.classes);
                        groups.get(p.classes).add(o);
                    }
                }
                for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                    a.add(g.getKey(), g.getValue());
                }
                JsonArray list = new JsonArray();
                for (State.Pulse p : Paging.page(req, found, a)) {
                    list.add(nameRow("pulse_id", p.pulse_id, p.name));
                }
                a.add("pulseList", list);
                return a;
            }
        });

        server.routePage("pulse/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                int id = pageId(req, "pulse_id");
                for (State.Pulse p : classic(req).pulses) {
                    if (p.pulse_id == id) {
                        return html(p.name, "<p>" + p.classes + "</p>" + p.content);
                    }
                }
                throw notFound("脉象不存在");
            }
        });

        // POST [curpage, pagesize, keywords] -> the groups 舌体/舌苔 [{tongue_id, name, picture, class}]
        // of the matching tongues, and the page of them as tongueList[{tongue_id, name}]
        server.route("tongue", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<State.Tongue> found = new ArrayList<State.Tongue>();
                for (State.Tongue t : classic(req).tongues) {
                    if (matches(req, t.name)) {
                        found.add(t);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
                for (String c : TONGUE_CLASSES) {
                    groups.put(c, new JsonArray());
                }
                for (State.Tongue t : found) {
                    if (groups.containsKey(t.classes)) {
                        JsonObject o = nameRow("tongue_id", t.tongue_id, t.name);
                        o.addProperty("picture", server.fileUrl(t.picture));
                        o.addProperty("class", t.classes);
                        groups.get(t.classes).add(o);
                    }
                }
                for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                    a.add(g.getKey(), g.getValue());
                }
                JsonArray list = new JsonArray();
                for (State.Tongue t : Paging.page(req, found, a)) {
                    list.add(nameRow("tongue_id", t.tongue_id, t.name));
                }
                a.add("tongueList", list);
                return a;
            }
        });

        server.routePage("tongue/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                int id = pageId(req, "tongue_id");
                for (State.Tongue t : classic(req).tongues) {
                    if (t.tongue_id == id) {
                        return html(t.name, "<p>" + t.classes + "</p>" + t.content);
                    }
                }
                throw notFound("舌象不存在");
            }
        });

        // POST curpage, pagesize, keywords -> symptomList[{symptom_id, name}]
        server.route("symptom", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<State.Symptom> found = new ArrayList<State.Symptom>();
                for (State.Symptom s : classic(req).symptoms) {
                    if (matches(req, s.name)) {
                        found.add(s);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Symptom s : Paging.page(req, found, a)) {
                    list.add(nameRow("symptom_id", s.symptom_id, s.name));
                }
                a.add("symptomList", list);
                return a;
            }
        });

        server.routePage("symptom/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                int id = pageId(req, "symptom_id");
                for (State.Symptom s : classic(req).symptoms) {
                    if (s.symptom_id == id) {
                        return html(s.name, s.content);
                    }
                }
                throw notFound("症状不存在");
            }
        });

        // POST curpage, pagesize, keywords -> physicianList[{physician_id, name, cover}]
        server.route("physician", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<State.Physician> found = new ArrayList<State.Physician>();
                for (State.Physician p : classic(req).physicians) {
                    if (matches(req, p.name)) {
                        found.add(p);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Physician p : Paging.page(req, found, a)) {
                    list.add(physicianRow(server, p));
                }
                a.add("physicianList", list);
                return a;
            }
        });

        // GET physician_id -> the physician's page, with the names of the cases recorded from them
        server.routePage("physician/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                int id = pageId(req, "physician_id");
                for (State.Physician p : classic(req).physicians) {
                    if (p.physician_id == id) {
                        StringBuilder cases = new StringBuilder();
                        for (State.MedicineRecord r : classic(req).medicineRecords) {
                            if (p.name.equals(r.doctor)) {
                                cases.append("<li>").append(r.name).append("</li>");
                            }
                        }
                        return html(p.name, p.content + (cases.length() == 0 ? "" : "<h4>医案</h4><ul>" + cases + "</ul>"));
                    }
                }
                throw notFound("医家不存在");
            }
        });

        // POST curpage, pagesize, keywords (name, tags or doctor)
        // -> medicineRecordList[{medicine_record_id, name, tags, doctor, summary}]
        server.route("medicineRecord", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<State.MedicineRecord> found = new ArrayList<State.MedicineRecord>();
                for (State.MedicineRecord r : classic(req).medicineRecords) {
                    if (matches(req, r.name) || matches(req, r.tags) || matches(req, r.doctor)) {
                        found.add(r);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("medicineRecordList", recordRows(Paging.page(req, found, a)));
                return a;
            }
        });

        server.routePage("medicineRecord/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                int id = pageId(req, "medicine_record_id");
                for (State.MedicineRecord r : classic(req).medicineRecords) {
                    if (r.medicine_record_id == id) {
                        State.Medicine m = medicine(req, r.medicine_id);
                        return html(r.name, "<p>" + r.doctor + "　" + r.tags + "</p><p>" + r.summary + "</p>"
                                + r.content + (m == null ? "" : "<p>方剂：" + m.name + "</p>"));
                    }
                }
                throw notFound("医案不存在");
            }
        });

        // POST keywords -> every kind of entry whose name contains them, one list per kind
        server.route("home/searchClassic", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String keywords = req.require("keywords", "请输入关键字");
                State.Classic c = classic(req);
                JsonArray symptoms = new JsonArray();
                for (State.Symptom s : c.symptoms) {
                    if (s.name.contains(keywords)) {
                        symptoms.add(nameRow("symptom_id", s.symptom_id, s.name));
                    }
                }
                List<State.Medicine> medicines = new ArrayList<State.Medicine>();
                List<State.Medicine> cpMedicines = new ArrayList<State.Medicine>();
                for (State.Medicine m : c.medicines) {
                    if (m.name.contains(keywords)) {
                        ("cpmedicine".equals(m.classes) ? cpMedicines : medicines).add(m);
                    }
                }
                JsonArray materials = new JsonArray();
                for (State.Material m : c.materials) {
                    if (m.name.contains(keywords)) {
                        materials.add(materialRow(server, m));
                    }
                }
                List<State.MedicineRecord> records = new ArrayList<State.MedicineRecord>();
                for (State.MedicineRecord r : c.medicineRecords) {
                    if (r.name.contains(keywords)) {
                        records.add(r);
                    }
                }
                JsonArray physicians = new JsonArray();
                for (State.Physician p : c.physicians) {
                    if (p.name.contains(keywords)) {
                        physicians.add(physicianRow(server, p));
                    }
                }
                JsonArray diets = new JsonArray();
                JsonArray ingredients = new JsonArray();
                for (State.Diet d : c.diets) {
                    if (d.name.contains(keywords)) {
                        ("ingredients".equals(d.classes) ? ingredients : diets).add(dietRow(server, d));
                    }
                }
                JsonArray pulses = new JsonArray();
                for (State.Pulse p : c.pulses) {
                    if (p.name.contains(keywords)) {
                        pulses.add(nameRow("pulse_id", p.pulse_id, p.name));
                    }
                }
                JsonArray tongues = new JsonArray();
                for (State.Tongue t : c.tongues) {
                    if (t.name.contains(keywords)) {
                        tongues.add(nameRow("tongue_id", t.tongue_id, t.name));
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("symptomList", symptoms);
                a.add("medicineList", medicineRows(medicines));
                a.add("materialList", materials);
                a.add("medicineRecordList", recordRows(records));
                a.add("physicianList", physicians);
                a.add("cpMedicineList", medicineRows(cpMedicines));
                a.add("dietList", diets);
                a.add("ingredients", ingredients);
                a.add("pulseList", pulses);
                a.add("tongueList", tongues);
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

    private static State.Book book(Request req, int bookId) {
        for (State.Book b : classic(req).books) {
            if (b.book_id == bookId) {
                return b;
            }
        }
        return null;
    }

    private static State.Medicine medicine(Request req, int medicineId) {
        for (State.Medicine m : classic(req).medicines) {
            if (m.medicine_id == medicineId) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject chapterLink(State.BookChapter c) {
        JsonObject o = new JsonObject();
        o.addProperty("book_chapter_id", String.valueOf(c.book_chapter_id));
        o.addProperty("title", c.title);
        return o;
    }

    private static JsonObject nameRow(String idKey, int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, String.valueOf(id));
        o.addProperty("name", name);
        return o;
    }

    private static JsonArray medicineRows(List<State.Medicine> medicines) {
        JsonArray list = new JsonArray();
        for (State.Medicine m : medicines) {
            list.add(nameRow("medicine_id", m.medicine_id, m.name));
        }
        return list;
    }

    private static JsonArray recordRows(List<State.MedicineRecord> records) {
        JsonArray list = new JsonArray();
        for (State.MedicineRecord r : records) {
            JsonObject o = nameRow("medicine_record_id", r.medicine_record_id, r.name);
            o.addProperty("tags", r.tags);
            o.addProperty("doctor", r.doctor);
            o.addProperty("summary", r.summary);
            list.add(o);
        }
        return list;
    }

    private static JsonObject materialRow(StubServer server, State.Material m) {
        JsonObject o = nameRow("material_id", m.material_id, m.name);
        o.addProperty("cover", server.fileUrl(m.cover));
        return o;
    }

    private static JsonObject physicianRow(StubServer server, State.Physician p) {
        JsonObject o = nameRow("physician_id", p.physician_id, p.name);
        o.addProperty("cover", server.fileUrl(p.cover));
        return o;
    }

    private static JsonObject dietRow(StubServer server, State.Diet d) {
        JsonObject o = nameRow("diet_id", d.diet_id, d.name);
        o.addProperty("cover", server.fileUrl(d.cover));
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
            if (key == null || key.isEmpty() || server.state.files.containsKey(StubServer.BUCKET + "/" + key)) {
                continue;
            }
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.35f, 0.8f);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.state.files.put(StubServer.BUCKET + "/" + key, out.toByteArray());
        }
    }
}
