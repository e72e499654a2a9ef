// Stand-in for the app's backend server (not the real one): self-diagnosis, constitution test, archives.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The self-diagnosis (selfDiagnosis/getBodyParts, getBodySymptomList, getTonguePulseSymptomList,
 * matchMedicines, addArchive), the constitution test (constitution/getOptionList,
 * matchConstitutions, addArchive, detail) and the health archives of a user's patients (archive,
 * archive/getArchiveInfo, archive/deleteArchive), which the doctor of a consultation reads too
 * (archive/getPatientArchiveList, consult/getPatientSheet).
 * Formulas are matched by the share of the symptoms and signs they treat that were chosen;
 * constitutions (and the 六经) by the share of the options pointing to them that were chosen.
 */
public final class ArchiveEndpoints {

    static final String[] CHANNELS = {"太阳", "阳明", "少阳", "太阴", "少阴", "厥阴"};

    static final String SELF_DIAGNOSIS = "self_diagnosis";
    static final String CONSTITUTION = "constitution";
    static final String PRESCRIPTION = "prescription";

    private ArchiveEndpoints() {
    }

    public static void register(final StubServer server) {
        seedIcons(server);

        // GET -> bodyPartList [{body_part_id, name, icon_selected, icon_unselected}]
        server.route("selfDiagnosis/getBodyParts", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonArray list = new JsonArray();
                for (State.BodyPart p : req.state().archives.bodyParts) {
                    JsonObject o = new JsonObject();
                    o.addProperty("body_part_id", String.valueOf(p.body_part_id));
                    o.addProperty("name", p.name);
                    o.addProperty("icon_selected", server.fileUrl(icon(p, true)));
                    o.addProperty("icon_unselected", server.fileUrl(icon(p, false)));
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("bodyPartList", list);
                return a;
            }
        });

        // POST body_part_id, patient_id -> symptomList [symptom rows; one row per group, named by
        // its group_name] and subSymptomList {group_name: [the group's symptom rows]}; symptoms
        // of the other sex are left out
        server.route("selfDiagnosis/getBodySymptomList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.Consult.Patient patient = requirePatient(req, user);
                int partId = req.intParam("body_part_id", 0);
                boolean known = false;
                for (State.BodyPart p : s.archives.bodyParts) {
                    known |= p.body_part_id == partId;
                }
                if (!known) {
                    throw ApiError.badRequest("该部位不存在");
                }
                JsonArray list = new JsonArray();
                Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
                for (State.BodySymptom b : s.archives.bodySymptoms) {
                    if (b.body_part_id != partId || (!b.sex.isEmpty() && !b.sex.equals(patient.sex))) {
                        continue;
                    }
                    JsonObject row = symptomRow(s, b);
                    if (b.group_name.isEmpty()) {
                        list.add(row);
                    } else {
                        if (!groups.containsKey(b.group_name)) {
                            groups.put(b.group_name, new JsonArray());
                            JsonObject head = symptomRow(s, b);
                            head.addProperty("name", b.group_name);
                            head.addProperty("description", "");
                            head.addProperty("is_significant", "0");
                            list.add(head);
                        }
                        groups.get(b.group_name).add(row);
                    }
                }
                JsonObject subs = new JsonObject();
                for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                    subs.add(g.getKey(), g.getValue());
                }
                JsonObject a = Json.ok("获取成功");
                a.add("symptomList", list);
                a.add("subSymptomList", subs);
                return a;
            }
        });

        // GET -> symptomList {舌苔: [...], 舌体: [...], 脉象: [...]}, rows {symptom_id, related_id
        // (tongue_id / pulse_id), name, pictures, group, subGroup (the tongue's or pulse's class)}
        server.route("selfDiagnosis/getTonguePulseSymptomList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                JsonObject groups = new JsonObject();
                groups.add("舌苔", new JsonArray());
                groups.add("舌体", new JsonArray());
                groups.add("脉象", new JsonArray());
                for (State.Sign sign : s.archives.signs) {
                    JsonObject o = signRow(server, sign);
                    if (o != null) {
                        groups.getAsJsonArray(o.get("group").getAsString()).add(o);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("symptomList", groups);
                return a;
            }
        });

        // POST symptoms (comma-separated symptom ids), patient_id -> matchedMedicineList
        // [{medicine_id, medicine_name, match_rate, match_related_rate}], radar_html; 400 when no
        // formula treats any of them
        server.route("selfDiagnosis/matchMedicines", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                requirePatient(req, user);
                List<Integer> symptoms = requireSymptoms(req);
                List<Match> matches = matchMedicines(req.state(), symptoms);
                if (matches.isEmpty()) {
                    throw ApiError.badRequest("未匹配到诊方");
                }
                JsonObject a = Json.ok("匹配成功");
                a.add("matchedMedicineList", medicineRows(matches));
                a.addProperty("radar_html", medicineRadar(req.state(), symptoms));
                return a;
            }
        });

        // POST symptoms, patient_id, matchedMedicineList -> archive_id: the self-diagnosis goes into
        // the patient's archive (the formulas are matched again from the symptoms)
        server.route("selfDiagnosis/addArchive", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.Consult.Patient patient = requirePatient(req, user);
                List<Integer> symptoms = requireSymptoms(req);
                req.require("matchedMedicineList", "请先匹配诊方");
                if (matchMedicines(s, symptoms).isEmpty()) {
                    throw ApiError.badRequest("未匹配到诊方");
                }
                State.Consult.Diagnosis d = new State.Consult.Diagnosis();
                d.archive_id = nextArchiveId(s);
                d.user_id = user.user_id;
                d.patient_id = patient.patient_id;
                d.symptoms.addAll(symptoms);
                d.created_time = WalletEndpoints.now();
                s.consult.diagnoses.add(d);
                JsonObject a = Json.ok("已存入档案");
                a.addProperty("archive_id", String.valueOf(d.archive_id));
                return a;
            }
        });

        // GET -> optionList {category name: [{category_id, name, option_id, symptom_id}]}
        server.route("constitution/getOptionList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.Archives archives = req.state().archives;
                JsonObject groups = new JsonObject();
                for (State.OptionCategory c : archives.optionCategories) {
                    JsonArray list = new JsonArray();
                    for (State.Option o : archives.options) {
                        if (o.category_id == c.category_id) {
                            JsonObject row = new JsonObject();
                            row.addProperty("category_id", String.valueOf(o.category_id));
                            row.addProperty("name", o.name);
                            row.addProperty("option_id", String.valueOf(o.option_id));
                            row.addProperty("symptom_id", String.valueOf(o.symptom_id));
                            list.add(row);
                        }
                    }
                    groups.add(c.name, list);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("optionList", groups);
                return a;
            }
        });

        // POST options (comma-separated option ids), symptoms, patient_id -> matchedConstitutionList
        // [{cons_id, cons_name, score}], nine_html (the nine constitutions), six_html (the 六经)
        server.route("constitution/matchConstitutions", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                requirePatient(req, user);
                List<Integer> options = requireOptions(req);
                State s = req.state();
                JsonObject a = Json.ok("匹配成功");
                a.add("matchedConstitutionList", constitutionRows(matchConstitutions(s, options)));
                a.addProperty("nine_html", constitutionRadar(s, options));
                a.addProperty("six_html", channelRadar(s, options));
                return a;
            }
        });

        // POST options, symptoms, patient_id, matchedConstitutionList -> archive_id
        server.route("constitution/addArchive", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.Consult.Patient patient = requirePatient(req, user);
                List<Integer> options = requireOptions(req);
                req.require("matchedConstitutionList", "请先完成体质辨识");
                State.ConstitutionArchive c = new State.ConstitutionArchive();
                c.archive_id = nextArchiveId(s);
                c.user_id = user.user_id;
                c.patient_id = patient.patient_id;
                c.options.addAll(options);
                c.created_time = WalletEndpoints.now();
                s.archives.constitutionArchives.add(c);
                JsonObject a = Json.ok("已存入档案");
                a.addProperty("archive_id", String.valueOf(c.archive_id));
                return a;
            }
        });

        server.routePage("constitution/detail", new PageHandler() {
            @Override
            public String page(Request req) {
                String v = req.require("constitution_id");
                State.Constitution c;
                try {
                    c = req.state().archives.constitution(Integer.parseInt(v));
                } catch (NumberFormatException e) {
                    throw ApiError.badRequest("参数错误：constitution_id");
                }
                if (c == null) {
                    throw new ApiError(404, "体质不存在");
                }
                return ArchiveEndpoints.page(c.name, c.content);
            }
        });

        // POST patient_id, year -> archiveList [archive rows of that year, newest first],
        // firstYear (the year of the patient's first archive)
        server.route("archive", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Consult.Patient patient = requirePatient(req, user);
                return archiveList(req, patient.patient_id);
            }
        });

        // POST order_sn, year: the same for the patient of a consultation, asked by its doctor (or
        // the user who booked it)
        server.route("archive/getPatientArchiveList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Consult.ConsultOrder order = requireOrder(req, user);
                return archiveList(req, order.patient_id);
            }
        });

        // POST archive_id -> type and, by type: self_diagnosis: radar_html, symptomList {body,
        // tongue, pulse: [{name, symptom_id, related_id}]}, matchedMedicineList; constitution:
        // nine_html, six_html, matchedConstitutionList; prescription: prescriptionInfo {syndrome,
        // pathogeny, treatment, number, prescribed, materials, cpmedicines}
        server.route("archive/getArchiveInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                Archive archive = requireArchive(req, user, true);
                JsonObject a = Json.ok("获取成功");
                a.addProperty("archive_id", String.valueOf(archive.archive_id));
                a.addProperty("type", archive.type);
                a.addProperty("created_time", archive.created_time);
                if (archive.diagnosis != null) {
                    JsonObject groups = new JsonObject();
                    groups.add("body", new JsonArray());
                    groups.add("tongue", new JsonArray());
                    groups.add("pulse", new JsonArray());
                    for (Integer id : archive.diagnosis.symptoms) {
                        State.Sign sign = s.archives.sign(id);
                        JsonObject o = new JsonObject();
                        o.addProperty("symptom_id", String.valueOf(id));
                        o.addProperty("related_id", String.valueOf(sign == null ? id : sign.related_id));
                        o.addProperty("name", symptomName(s, id));
                        groups.getAsJsonArray(sign == null ? "body" : sign.kind).add(o);
                    }
                    a.add("symptomList", groups);
                    a.add("matchedMedicineList", medicineRows(matchMedicines(s, archive.diagnosis.symptoms)));
                    a.addProperty("radar_html", medicineRadar(s, archive.diagnosis.symptoms));
                } else if (archive.constitution != null) {
                    a.add("matchedConstitutionList", constitutionRows(matchConstitutions(s, archive.constitution.options)));
                    a.addProperty("nine_html", constitutionRadar(s, archive.constitution.options));
                    a.addProperty("six_html", channelRadar(s, archive.constitution.options));
                } else {
                    State.PrescriptionArchive p = archive.prescription;
                    JsonObject info = new JsonObject();
                    info.addProperty("order_sn", p.order_sn);
                    info.addProperty("syndrome", p.syndrome);
                    info.addProperty("pathogeny", p.pathogeny);
                    info.addProperty("treatment", p.treatment);
                    info.addProperty("number", String.valueOf(p.number));
                    info.addProperty("prescribed", p.prescribed);
                    JsonArray materials = new JsonArray();
                    for (State.Dose d : p.materials) {
                        materials.add(doseRow("material_id", d.material_id, d));
                    }
                    JsonArray cpmedicines = new JsonArray();
                    for (State.Dose d : p.cpmedicines) {
                        cpmedicines.add(doseRow("medicine_id", d.medicine_id, d));
                    }
                    info.add("materials", materials);
                    info.add("cpmedicines", cpmedicines);
                    a.add("prescriptionInfo", info);
                }
                return a;
            }
        });

        // POST archive_id: the owner deletes an archive of one of their patients
        server.route("archive/deleteArchive", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                Archive archive = requireArchive(req, user, false);
                if (archive.diagnosis != null) {
                    s.consult.diagnoses.remove(archive.diagnosis);
                } else if (archive.constitution != null) {
                    s.archives.constitutionArchives.remove(archive.constitution);
                } else {
                    s.archives.prescriptionArchives.remove(archive.prescription);
                }
                return Json.ok("删除成功");
            }
        });

        // POST order_sn -> the consultation's sheet: first_consult_time, name, age, sex,
        // medical_history, major_symptom, disease, habit, stage, symptoms (of its self-diagnosis),
        // radar_html, patient_id, medicineList [{medicine_id, medicine_name}] (the matched formulas)
        server.route("consult/getPatientSheet", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.Consult.ConsultOrder order = requireOrder(req, user);
                State.Consult.Patient patient = s.consult.patient(order.user_id, order.patient_id);
                if (patient == null) {
                    throw ApiError.badRequest("该患者不存在");
                }
                String first = order.created_time;
                for (State.Consult.ConsultOrder o : s.consult.orders) {
                    if (o.user_id == order.user_id && o.doctor_id == order.doctor_id
                            && o.patient_id == order.patient_id && o.created_time.compareTo(first) < 0) {
                        first = o.created_time;
                    }
                }
                List<Integer> symptoms = new ArrayList<Integer>();
                for (State.Consult.Diagnosis d : s.consult.diagnoses) {
                    if (d.archive_id == order.archive_id && d.patient_id == order.patient_id) {
                        symptoms = d.symptoms;
                    }
                }
                List<String> names = new ArrayList<String>();
                for (Integer id : symptoms) {
                    names.add(symptomName(s, id));
                }
                State.Symptom major = s.classic.symptom(order.major_symptom_id);
                JsonObject a = Json.ok("获取成功");
                a.addProperty("order_sn", order.order_sn);
                a.addProperty("first_consult_time", first);
                a.addProperty("patient_id", String.valueOf(patient.patient_id));
                a.addProperty("name", patient.name);
                a.addProperty("age", String.valueOf(patient.age));
                a.addProperty("sex", patient.sex);
                a.addProperty("medical_history", patient.medical_history);
                a.addProperty("major_symptom", major == null ? "" : major.name);
                a.addProperty("disease", order.disease);
                a.addProperty("habit", order.habit);
                a.addProperty("stage", order.stage);
                a.addProperty("symptoms", join(names));
                a.addProperty("radar_html", medicineRadar(s, symptoms));
                JsonArray medicines = new JsonArray();
                for (Match m : matchMedicines(s, symptoms)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("medicine_id", String.valueOf(m.id));
                    o.addProperty("medicine_name", m.name);
                    medicines.add(o);
                }
                a.add("medicineList", medicines);
                return a;
            }
        });
    }

    // ---- archives ----

    /** One archive of a patient, whichever kind it is (exactly one of the three is set). */
    static final class Archive {
        int archive_id;
        int user_id;
        int patient_id;
        String type;
        String created_time;
        State.Consult.Diagnosis diagnosis;
        State.ConstitutionArchive constitution;
        State.PrescriptionArchive prescription;
    }

    /** Every archive, self-diagnoses first. */
    static List<Archive> archives(State s) {
        List<Archive> out = new ArrayList<Archive>();
        for (State.Consult.Diagnosis d : s.consult.diagnoses) {
            Archive a = archive(d.archive_id, d.user_id, d.patient_id, SELF_DIAGNOSIS, d.created_time);
            a.diagnosis = d;
            out.add(a);
        }
        for (State.ConstitutionArchive c : s.archives.constitutionArchives) {
            Archive a = archive(c.archive_id, c.user_id, c.patient_id, CONSTITUTION, c.created_time);
            a.constitution = c;
            out.add(a);
        }
        for (State.PrescriptionArchive p : s.archives.prescriptionArchives) {
            Archive a = archive(p.archive_id, p.user_id, p.patient_id, PRESCRIPTION, p.created_time);
            a.prescription = p;
            out.add(a);
        }
        return out;
    }

    private static Archive archive(int archiveId, int userId, int patientId, String type, String createdTime) {
        Archive a = new Archive();
        a.archive_id = archiveId;
        a.user_id = userId;
        a.patient_id = patientId;
        a.type = type;
        a.created_time = createdTime;
        return a;
    }

    /** The next free archive_id of all three kinds. */
    static int nextArchiveId(State s) {
        int id = 0;
        for (Archive a : archives(s)) {
            id = Math.max(id, a.archive_id);
        }
        return id + 1;
    }

    /**
     * The archive named by archive_id that the user may see: one of the user's own patients', or
     * (readers only) the patient's of a consultation the user is the doctor of; 400 otherwise.
     */
    private static Archive requireArchive(Request req, State.User user, boolean asDoctorToo) {
        int id = req.intParam("archive_id", 0);
        for (Archive a : archives(req.state())) {
            if (a.archive_id != id) {
                continue;
            }
            if (a.user_id == user.user_id) {
                return a;
            }
            if (asDoctorToo) {
                for (State.Consult.ConsultOrder o : req.state().consult.orders) {
                    if (o.doctor_id == user.user_id && o.user_id == a.user_id && o.patient_id == a.patient_id) {
                        return a;
                    }
                }
            }
        }
        throw ApiError.badRequest("档案不存在");
    }

    /** archiveList of the patient's archives in the request's year (default this year), firstYear. */
    private static JsonObject archiveList(Request req, int patientId) {
        State s = req.state();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int year = req.intParam("year", thisYear);
        int firstYear = thisYear;
        List<Archive> found = new ArrayList<Archive>();
        for (Archive a : archives(s)) {
            if (a.patient_id != patientId) {
                continue;
            }
            int created = Integer.parseInt(a.created_time.substring(0, 4));
            firstYear = Math.min(firstYear, created);
            if (created == year) {
                found.add(a);
            }
        }
        Collections.sort(found, new Comparator<Archive>() {
            @Override
            public int compare(Archive x, Archive y) {
                int c = y.created_time.compareTo(x.created_time);
                return c != 0 ? c : y.archive_id - x.archive_id;
            }
        });
        JsonArray list = new JsonArray();
        for (Archive a : found) {
            list.add(archiveRow(s, a));
        }
        JsonObject answer = Json.ok("获取成功");
        answer.add("archiveList", list);
        answer.addProperty("firstYear", firstYear);
        return answer;
    }

    /** {archive_id, created_time (MM-dd), type, name (what it found), symptoms, results [{id, name, rate}]} */
    private static JsonObject archiveRow(State s, Archive a) {
        List<String> symptoms = new ArrayList<String>();
        List<Match> results = new ArrayList<Match>();
        String name;
        if (a.diagnosis != null) {
            for (Integer id : a.diagnosis.symptoms) {
                symptoms.add(symptomName(s, id));
            }
            results = matchMedicines(s, a.diagnosis.symptoms);
            name = results.isEmpty() ? "未匹配到诊方" : join(names(results, 3));
        } else if (a.constitution != null) {
            for (Integer id : a.constitution.options) {
                State.Option o = s.archives.option(id);
                symptoms.add(o == null ? String.valueOf(id) : o.name);
            }
            results = matchConstitutions(s, a.constitution.options);
            name = results.isEmpty() ? "未匹配到体质" : join(names(results, 3));
        } else {
            State.Doctor doctor = s.doctor(a.prescription.doctor_id);
            name = (doctor == null ? "" : doctor.realname + "医师：") + a.prescription.syndrome;
            for (State.Dose d : a.prescription.materials) {
                symptoms.add(d.name);
            }
            for (State.Dose d : a.prescription.cpmedicines) {
                symptoms.add(d.name);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("archive_id", String.valueOf(a.archive_id));
        o.addProperty("created_time", a.created_time.substring(5, 10));
        o.addProperty("type", a.type);
        o.addProperty("name", name);
        o.addProperty("symptoms", join(symptoms));
        JsonArray list = new JsonArray();
        for (Match m : results) {
            JsonObject r = new JsonObject();
            r.addProperty("id", String.valueOf(m.id));
            r.addProperty("name", m.name);
            r.addProperty("rate", String.valueOf(m.rate));
            list.add(r);
        }
        o.add("results", list);
        return o;
    }

    private static JsonObject doseRow(String idKey, int id, State.Dose d) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, String.valueOf(id));
        o.addProperty("name", d.name);
        o.addProperty("dosage", d.dosage);
        return o;
    }

    // ---- matching ----

    /** A formula or constitution found for the choices: rate = % of its own that were chosen. */
    static final class Match {
        int id;
        String name;
        int rate;
        /** % of the choices it accounts for. */
        int relatedRate;
    }

    /** The formulas treating at least one of the symptoms, best first. */
    static List<Match> matchMedicines(State s, List<Integer> symptoms) {
        List<Match> out = new ArrayList<Match>();
        for (State.Indication ind : s.archives.indications) {
            State.Medicine medicine = medicine(s, ind.medicine_id);
            int hit = 0;
            for (Integer id : ind.symptoms) {
                if (symptoms.contains(id)) {
                    hit++;
                }
            }
            if (medicine == null || hit == 0) {
                continue;
            }
            Match m = new Match();
            m.id = medicine.medicine_id;
            m.name = medicine.name;
            m.rate = percent(hit, ind.symptoms.size());
            m.relatedRate = percent(hit, symptoms.size());
            out.add(m);
        }
        sort(out);
        return out;
    }

    /** The constitutions some chosen option points to, best first. */
    static List<Match> matchConstitutions(State s, List<Integer> options) {
        List<Match> out = new ArrayList<Match>();
        for (State.Constitution c : s.archives.constitutions) {
            int[] counts = constitutionCounts(s, options, c.constitution_id);
            if (counts[0] == 0) {
                continue;
            }
            Match m = new Match();
            m.id = c.constitution_id;
            m.name = c.name;
            m.rate = percent(counts[0], counts[1]);
            m.relatedRate = percent(counts[0], options.size());
            out.add(m);
        }
        sort(out);
        return out;
    }

    /** {chosen options pointing to the constitution, all options pointing to it} */
    private static int[] constitutionCounts(State s, List<Integer> options, int constitutionId) {
        int[] counts = new int[2];
        for (State.Option o : s.archives.options) {
            if (o.constitutions.contains(constitutionId)) {
                counts[1]++;
                if (options.contains(o.option_id)) {
                    counts[0]++;
                }
            }
        }
        return counts;
    }

    private static void sort(List<Match> matches) {
        Collections.sort(matches, new Comparator<Match>() {
            @Override
            public int compare(Match x, Match y) {
                return x.rate != y.rate ? y.rate - x.rate : x.id - y.id;
            }
        });
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 0 : Math.round(part * 100f / whole);
    }

    private static JsonArray medicineRows(List<Match> matches) {
        JsonArray list = new JsonArray();
        for (Match m : matches) {
            JsonObject o = new JsonObject();
            o.addProperty("medicine_id", m.id);
            o.addProperty("medicine_name", m.name);
            o.addProperty("match_rate", String.valueOf(m.rate));
            o.addProperty("match_related_rate", String.valueOf(m.relatedRate));
            list.add(o);
        }
        return list;
    }

    private static JsonArray constitutionRows(List<Match> matches) {
        JsonArray list = new JsonArray();
        for (Match m : matches) {
            JsonObject o = new JsonObject();
            o.addProperty("cons_id", String.valueOf(m.id));
            o.addProperty("cons_name", m.name);
            o.addProperty("score", String.valueOf(m.rate));
            list.add(o);
        }
        return list;
    }

    // ---- the radar pages (the app shows them in a WebView; a link calls its "jsBridge") ----

    /** Every formula with its match rate; the matched ones link to their page. */
    static String medicineRadar(State s, List<Integer> symptoms) {
        List<Match> matches = matchMedicines(s, symptoms);
        List<String> labels = new ArrayList<String>();
        List<Integer> values = new ArrayList<Integer>();
        for (State.Indication ind : s.archives.indications) {
            State.Medicine medicine = medicine(s, ind.medicine_id);
            if (medicine == null) {
                continue;
            }
            int rate = 0;
            for (Match m : matches) {
                if (m.id == medicine.medicine_id) {
                    rate = m.rate;
                }
            }
            labels.add(medicine.name);
            values.add(rate);
        }
        StringBuilder links = new StringBuilder();
        for (Match m : matches) {
            links.append(link("startMedicineActivity", "med_name", m.name, "med_id", m.id, m.rate));
        }
        return radar("匹配诊方", labels, values, links.toString());
    }

    static String constitutionRadar(State s, List<Integer> options) {
        List<String> labels = new ArrayList<String>();
        List<Integer> values = new ArrayList<Integer>();
        for (State.Constitution c : s.archives.constitutions) {
            int[] counts = constitutionCounts(s, options, c.constitution_id);
            labels.add(c.name);
            values.add(percent(counts[0], counts[1]));
        }
        StringBuilder links = new StringBuilder();
        for (Match m : matchConstitutions(s, options)) {
            links.append(link("startConstitutionActivity", "cons_name", m.name, "cons_id", m.id, m.rate));
        }
        return radar("九种体质", labels, values, links.toString());
    }

    static String channelRadar(State s, List<Integer> options) {
        List<String> labels = new ArrayList<String>();
        List<Integer> values = new ArrayList<Integer>();
        for (String channel : CHANNELS) {
            int chosen = 0;
            int all = 0;
            for (State.Option o : s.archives.options) {
                if (o.channels.contains(channel)) {
                    all++;
                    if (options.contains(o.option_id)) {
                        chosen++;
                    }
                }
            }
            labels.add(channel);
            values.add(percent(chosen, all));
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < labels.size(); i++) {
            rows.append("<li>").append(labels.get(i)).append(" ").append(values.get(i)).append("%</li>");
        }
        return radar("六经", labels, values, rows.toString());
    }

    private static String link(String method, String nameKey, String name, String idKey, int id, int rate) {
        return "<li><a href=\"javascript:void(0)\" onclick=\"jsBridge." + method + "(JSON.stringify({"
                + nameKey + ":'" + name + "'," + idKey + ":'" + id + "'}))\">" + name + "</a> " + rate + "%</li>";
    }

    /** An SVG radar of the values (0-100) on one axis per label, then the list of items. */
    private static String radar(String title, List<String> labels, List<Integer> values, String items) {
        int n = labels.size();
        double cx = 160;
        double cy = 150;
        double r = 110;
        StringBuilder svg = new StringBuilder();
        svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"320\" height=\"300\">");
        for (int ring = 1; ring <= 4; ring++) {
            svg.append("<polygon fill=\"none\" stroke=\"#ccc\" points=\"").append(points(n, cx, cy, r * ring / 4, null)).append("\"/>");
        }
        for (int i = 0; i < n; i++) {
            double a = angle(i, n);
            svg.append(String.format(Locale.ROOT, "<line x1=\"%.1f\" y1=\"%.1f\" x2=\"%.1f\" y2=\"%.1f\" stroke=\"#ccc\"/>",
                    cx, cy, cx + r * Math.cos(a), cy + r * Math.sin(a)));
            svg.append(String.format(Locale.ROOT, "<text x=\"%.1f\" y=\"%.1f\" font-size=\"12\" text-anchor=\"middle\">%s</text>",
                    cx + (r + 18) * Math.cos(a), cy + (r + 18) * Math.sin(a) + 4, labels.get(i)));
        }
        svg.append("<polygon fill=\"#2E7D32\" fill-opacity=\"0.4\" stroke=\"#2E7D32\" points=\"")
                .append(points(n, cx, cy, r, values)).append("\"/></svg>");
        return page(title, svg + "<ul>" + items + "</ul>");
    }

    private static String points(int n, double cx, double cy, double r, List<Integer> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            double len = values == null ? r : r * values.get(i) / 100;
            double a = angle(i, n);
            sb.append(String.format(Locale.ROOT, "%.1f,%.1f ", cx + len * Math.cos(a), cy + len * Math.sin(a)));
        }
        return sb.toString().trim();
    }

    /** Axis i of n, the first pointing up. */
    private static double angle(int i, int n) {
        return -Math.PI / 2 + 2 * Math.PI * i / n;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    // ---- requests ----

    private static State.Consult.Patient requirePatient(Request req, State.User user) {
        State.Consult.Patient p = req.state().consult.patient(user.user_id, req.intParam("patient_id", 0));
        if (p == null) {
            throw ApiError.badRequest("该亲友不存在");
        }
        return p;
    }

    /** The consultation of order_sn, asked by its doctor or the user who booked it; 400 otherwise. */
    private static State.Consult.ConsultOrder requireOrder(Request req, State.User user) {
        State.Consult.ConsultOrder order = req.state().consult.order(req.require("order_sn", "订单不存在"));
        if (order == null || (order.doctor_id != user.user_id && order.user_id != user.user_id)) {
            throw ApiError.badRequest("订单不存在");
        }
        return order;
    }

    /** The symptoms parameter: known body symptoms and signs, each once; 400 otherwise. */
    private static List<Integer> requireSymptoms(Request req) {
        State s = req.state();
        List<Integer> ids = idList(req, "symptoms", "请至少选择一项症状");
        for (Integer id : ids) {
            boolean body = false;
            for (State.BodySymptom b : s.archives.bodySymptoms) {
                body |= b.symptom_id == id;
            }
            if (!body && s.archives.sign(id) == null) {
                throw ApiError.badRequest("症状不存在");
            }
        }
        return ids;
    }

    /** The options parameter: known options, each once; 400 otherwise. */
    private static List<Integer> requireOptions(Request req) {
        List<Integer> ids = idList(req, "options", "请选择至少一项");
        for (Integer id : ids) {
            if (req.state().archives.option(id) == null) {
                throw ApiError.badRequest("选项不存在");
            }
        }
        return ids;
    }

    private static List<Integer> idList(Request req, String name, String missing) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (String part : req.require(name, missing).split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("参数错误：" + name);
            }
        }
        if (ids.isEmpty()) {
            throw ApiError.badRequest(missing);
        }
        return new ArrayList<Integer>(ids);
    }

    // ---- rows and names ----

    private static JsonObject symptomRow(State s, State.BodySymptom b) {
        JsonObject o = new JsonObject();
        o.addProperty("symptom_id", String.valueOf(b.symptom_id));
        o.addProperty("related_id", String.valueOf(b.symptom_id));
        o.addProperty("name", symptomName(s, b.symptom_id));
        o.addProperty("group", String.valueOf(b.body_part_id));
        o.addProperty("group_name", b.group_name);
        o.addProperty("pictures", "");
        o.addProperty("description", b.description);
        o.addProperty("is_significant", String.valueOf(b.is_significant));
        return o;
    }

    /** The row of a tongue or pulse choice, or null when its classic entry is gone. */
    private static JsonObject signRow(StubServer server, State.Sign sign) {
        State.Classic c = server.state.classic;
        JsonObject o = new JsonObject();
        o.addProperty("symptom_id", String.valueOf(sign.symptom_id));
        o.addProperty("related_id", String.valueOf(sign.related_id));
        if ("tongue".equals(sign.kind)) {
            for (State.Tongue t : c.tongues) {
                if (t.tongue_id == sign.related_id) {
                    o.addProperty("name", t.name);
                    o.addProperty("pictures", server.fileUrl(t.picture));
                    o.addProperty("group", "舌体".equals(t.classes) ? "舌体" : "舌苔");
                    o.addProperty("subGroup", t.classes);
                    return o;
                }
            }
        } else {
            for (State.Pulse p : c.pulses) {
                if (p.pulse_id == sign.related_id) {
                    o.addProperty("name", p.name);
                    o.addProperty("pictures", "");
                    o.addProperty("group", "脉象");
                    o.addProperty("subGroup", p.classes);
                    return o;
                }
            }
        }
        return null;
    }

    /** The name of a body symptom (classic.symptoms) or of a sign's tongue / pulse. */
    static String symptomName(State s, int id) {
        State.Sign sign = s.archives.sign(id);
        if (sign == null) {
            State.Symptom symptom = s.classic.symptom(id);
            return symptom == null ? String.valueOf(id) : symptom.name;
        }
        if ("tongue".equals(sign.kind)) {
            for (State.Tongue t : s.classic.tongues) {
                if (t.tongue_id == sign.related_id) {
                    return t.name;
                }
            }
        } else {
            for (State.Pulse p : s.classic.pulses) {
                if (p.pulse_id == sign.related_id) {
                    return p.name;
                }
            }
        }
        return String.valueOf(id);
    }

    private static State.Medicine medicine(State s, int medicineId) {
        for (State.Medicine m : s.classic.medicines) {
            if (m.medicine_id == medicineId) {
                return m;
            }
        }
        return null;
    }

    private static List<String> names(List<Match> matches, int max) {
        List<String> out = new ArrayList<String>();
        for (Match m : matches.subList(0, Math.min(max, matches.size()))) {
            out.add(m.name);
        }
        return out;
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(sb.length() == 0 ? "" : "、").append(p);
        }
        return sb.toString();
    }

    // ---- pictures ----

    private static String icon(State.BodyPart p, boolean selected) {
        return "images/body/" + p.body_part_id + (selected ? "_on" : "_off") + ".png";
    }

    /** Body part icons: a green square when selected, a grey one otherwise. */
    private static void seedIcons(StubServer server) {
        for (State.BodyPart p : server.state.archives.bodyParts) {
            picture(server, icon(p, true), 0x2E7D32);
            picture(server, icon(p, false), 0x9E9E9E);
        }
    }

    private static void picture(StubServer server, String key, int rgb) {
        server.state.files.put(StubServer.BUCKET + "/" + key, StubServer.png(32, 32, rgb));
    }
}
