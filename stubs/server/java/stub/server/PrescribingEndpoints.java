// Stand-in for the app's backend server (not the real one): consultations in chat, quick replies,
// prescriptions and custom formulas.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A doctor's side of the consultations: the patients list (order/getMyPatientList), starting and
 * ending a consultation (order/startOrder, order/endOrder: paid -> consulting -> finished, ending
 * only once prescribed), quick replies, searching formulas / herbs / patent medicines by name,
 * prescriptions (consult/makePrescription, read back by the doctor and the patient, and kept in
 * the patient's health archive; the sheet is ArchiveEndpoints') and custom formulas (自定方:
 * consult/*UserMedicine* and consult/*DoctorMedicine* are the same store; the DoctorMedicine list
 * gives the dosages per unit of ratio, as a formula's).
 */
public final class PrescribingEndpoints {

    private PrescribingEndpoints() {
    }

    public static void register(StubServer server) {
        // POST curpage, pagesize -> patientList [{order_sn, user_id, name, sex, age, avatar, status,
        // major_symptom, first_consult_time, created_time}]: the doctor's paid, ongoing and finished
        // consultations, newest first
        server.route("order/getMyPatientList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User doctor = ProfileEndpoints.requireDoctor(req);
                State s = req.state();
                List<State.Consult.ConsultOrder> orders = new ArrayList<State.Consult.ConsultOrder>();
                for (State.Consult.ConsultOrder o : s.consult.orders) {
                    if (o.doctor_id == doctor.user_id && !o.status.equals("unpaid")) {
                        orders.add(0, o);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Consult.ConsultOrder o : Paging.page(req, orders, a)) {
                    State.Consult.Patient p = s.consult.patient(o.user_id, o.patient_id);
                    State.User account = s.userById(o.user_id);
                    JsonObject row = new JsonObject();
                    row.addProperty("order_sn", o.order_sn);
                    row.addProperty("user_id", String.valueOf(o.user_id));
                    // a patient the user has deleted since is named by the account
                    row.addProperty("name", p == null ? account.nickname : p.name);
                    row.addProperty("sex", p == null ? "" : p.sex);
                    row.addProperty("age", p == null ? "" : String.valueOf(p.age));
                    row.addProperty("avatar", req.server.fileUrl(account.avatar));
                    row.addProperty("status", o.status);
                    row.addProperty("major_symptom", majorSymptom(s, o));
                    row.addProperty("first_consult_time", firstConsultTime(s, o));
                    row.addProperty("created_time", o.created_time);
                    list.add(row);
                }
                a.add("patientList", list);
                return a;
            }
        });

        // POST order_sn: the doctor takes a paid consultation (-> consulting)
        server.route("order/startOrder", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.Consult.ConsultOrder o = doctorsOrder(req, ProfileEndpoints.requireDoctor(req));
                if (!o.status.equals("paid")) {
                    throw ApiError.badRequest("订单状态错误");
                }
                o.status = "consulting";
                return Json.ok("问诊开始");
            }
        });

        // POST type (doctor | user), order_sn: the doctor or the patient ends a consultation that
        // has its prescription (-> finished)
        server.route("order/endOrder", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                String type = req.require("type");
                State.Consult.ConsultOrder o = req.state().consult.order(req.require("order_sn", "订单不存在"));
                boolean own = o != null && (type.equals("doctor") ? o.doctor_id == user.user_id
                        : type.equals("user") && o.user_id == user.user_id);
                if (!own) {
                    throw ApiError.badRequest("订单不存在");
                }
                if (!o.status.equals("consulting") || req.state().pharmacy.prescription(o.order_sn) == null) {
                    throw ApiError.badRequest("订单状态错误");
                }
                o.status = "finished";
                return Json.ok("问诊已结束");
            }
        });

        // GET -> quickReplyList [{quick_reply_id, content, doctor_id, sort}]
        server.route("doctor/getQuickReplyList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User doctor = ProfileEndpoints.requireDoctor(req);
                JsonArray list = new JsonArray();
                for (State.QuickReply r : req.state().pharmacy.quickReplies(doctor.user_id)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("quick_reply_id", String.valueOf(r.quick_reply_id));
                    row.addProperty("content", r.content);
                    row.addProperty("doctor_id", String.valueOf(r.doctor_id));
                    row.addProperty("sort", String.valueOf(r.sort));
                    list.add(row);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("quickReplyList", list);
                return a;
            }
        });

        // POST content: a quick reply after the doctor's others
        server.route("doctor/addQuickReply", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User doctor = ProfileEndpoints.requireDoctor(req);
                String content = req.require("content", "内容为空");
                if (content.length() > 200) {
                    throw ApiError.badRequest("内容不能超过200字");
                }
                State.Pharmacy ph = req.state().pharmacy;
                State.QuickReply r = new State.QuickReply();
                for (State.QuickReply o : ph.quickReplies) {
                    r.quick_reply_id = Math.max(r.quick_reply_id, o.quick_reply_id);
                    if (o.doctor_id == doctor.user_id) {
                        r.sort = Math.max(r.sort, o.sort);
                    }
                }
                r.quick_reply_id++;
                r.sort++;
                r.doctor_id = doctor.user_id;
                r.content = content;
                ph.quickReplies.add(r);
                return Json.ok("添加成功");
            }
        });

        // POST quick_reply_id: one of the doctor's own
        server.route("doctor/deleteQuickReply", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User doctor = ProfileEndpoints.requireDoctor(req);
                int id = req.intParam("quick_reply_id", 0);
                for (State.QuickReply r : req.state().pharmacy.quickReplies(doctor.user_id)) {
                    if (r.quick_reply_id == id) {
                        req.state().pharmacy.quickReplies.remove(r);
                        return Json.ok("删除成功");
                    }
                }
                throw ApiError.badRequest("快捷回复不存在");
            }
        });

        // POST keyword -> by name: medicines [{medicine_id, name, materials [{material_id, name,
        // dosage}]}] (formulas with their herbs per unit of ratio), materials [{material_id, name,
        // dosage}] (herbs, dosage 1), cpmedicines [{medicine_id, name, dosage}] (patent medicines, 1 box)
        server.route("consult/getMatchedMedicinesAndMaterials", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String keyword = req.require("keyword", "搜索内容为空");
                State s = req.state();
                JsonArray medicines = new JsonArray();
                JsonArray cpmedicines = new JsonArray();
                for (State.Medicine m : s.classic.medicines) {
                    if (!m.name.contains(keyword)) {
                        continue;
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("medicine_id", String.valueOf(m.medicine_id));
                    row.addProperty("name", m.name);
                    State.Formula f = s.pharmacy.formula(m.medicine_id);
                    if ("medicine".equals(m.classes) && f != null) {
                        row.add("materials", doses(f.materials, 1));
                        medicines.add(row);
                    } else if ("cpmedicine".equals(m.classes) && s.pharmacy.patentMedicine(m.medicine_id) != null) {
                        row.addProperty("dosage", "1");
                        cpmedicines.add(row);
                    }
                }
                JsonArray materials = new JsonArray();
                for (State.Herb h : s.pharmacy.herbs) {
                    if (h.name.contains(keyword)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("material_id", String.valueOf(h.material_id));
                        row.addProperty("name", h.name);
                        row.addProperty("dosage", "1");
                        materials.add(row);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("medicines", medicines);
                a.add("materials", materials);
                a.add("cpmedicines", cpmedicines);
                return a;
            }
        });

        // POST curpage -> userMedicineList [{user_medicine_id, name, materials}], dosages per unit of ratio
        server.route("consult/getDoctorMedicineList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return customFormulas(req, true);
            }
        });

        // POST name, materials, ratio: saved while writing a prescription
        server.route("consult/addDoctorMedicine", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return addCustomFormula(req);
            }
        });

        // POST doctor_medicine_id (a user_medicine_id)
        server.route("consult/deleteDoctorMedicine", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return deleteCustomFormula(req, "doctor_medicine_id");
            }
        });

        // POST curpage, pagesize, keywords (in the name) -> userMedicineList [{user_medicine_id,
        // name, materials [{material_id, name, dosage}]}], newest first, grams as written
        server.route("consult/getUserMedicineList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return customFormulas(req, false);
            }
        });

        // POST medicine_id (optional), name, materials, ratio
        server.route("consult/addUserMedicine", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return addCustomFormula(req);
            }
        });

        // POST user_medicine_id, name, materials, ratio
        server.route("consult/updateUserMedicine", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User doctor = ProfileEndpoints.requireDoctor(req);
                State.CustomFormula f = customFormula(req, doctor, "user_medicine_id");
                State.CustomFormula changed = new State.CustomFormula();
                fillCustomFormula(req, doctor, changed, f);
                f.name = changed.name;
                f.materials = changed.materials;
                f.ratio = changed.ratio;
                return Json.ok("修改成功");
            }
        });

        // POST user_medicine_id
        server.route("consult/deleteUserMedicine", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return deleteCustomFormula(req, "user_medicine_id");
            }
        });

        // POST order_sn, syndrome, pathogeny, treatment, prescribed, remarks, number (帖),
        // materials [{material_id, name, dosage}], cpmedicines [{medicine_id, name, num}] (the app
        // also sends the sheet's fields back): the prescription of an ongoing consultation, a new
        // one replacing the earlier
        server.route("consult/makePrescription", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                State.Consult.ConsultOrder o = doctorsOrder(req, ProfileEndpoints.requireDoctor(req));
                if (!o.status.equals("consulting")) {
                    throw ApiError.badRequest("订单状态错误");
                }
                State.Prescription p = new State.Prescription();
                p.order_sn = o.order_sn;
                p.number = req.intParam("number", 0);
                if (p.number <= 0) {
                    throw ApiError.badRequest("帖数为零");
                }
                p.materials = herbs(s, req.param("materials", "[]"));
                for (JsonElement e : array(req.param("cpmedicines", "[]"))) {
                    JsonObject item = e.getAsJsonObject();
                    State.Boxes b = new State.Boxes();
                    b.medicine_id = intOf(item, "medicine_id", "中成药不存在");
                    State.Medicine m = medicine(s, b.medicine_id);
                    if (m == null || s.pharmacy.patentMedicine(b.medicine_id) == null) {
                        throw ApiError.badRequest("中成药不存在");
                    }
                    b.name = m.name;
                    try {
                        // whole boxes; the app may write them as "2.0"
                        b.num = new BigDecimal(item.get("num").getAsString()).intValueExact();
                    } catch (RuntimeException ex) {
                        throw ApiError.badRequest("中成药数量错误");
                    }
                    if (b.num <= 0) {
                        throw ApiError.badRequest("中成药数量错误");
                    }
                    p.cpmedicines.add(b);
                }
                if (p.materials.isEmpty() && p.cpmedicines.isEmpty()) {
                    throw ApiError.badRequest("方药为空");
                }
                p.syndrome = req.param("syndrome", "");
                p.pathogeny = req.param("pathogeny", "");
                p.treatment = req.param("treatment", "");
                p.prescribed = req.param("prescribed", "");
                p.remarks = req.param("remarks", "");
                p.created_time = WalletEndpoints.now();
                State.Prescription earlier = s.pharmacy.prescription(o.order_sn);
                if (earlier != null) {
                    s.pharmacy.prescriptions.remove(earlier);
                }
                s.pharmacy.prescriptions.add(p);
                archive(s, o, p);
                return Json.ok("开方成功");
            }
        });

        // POST order_sn -> the prescription for the consultation's doctor
        server.route("consult/getDoctorPrescription", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.Consult.ConsultOrder o = doctorsOrder(req, ProfileEndpoints.requireDoctor(req));
                return prescription(req.state(), o);
            }
        });

        // POST order_sn -> the prescription for the consultation's patient, with habit and stage
        server.route("consult/getPatientPrescription", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Consult.ConsultOrder o = req.state().consult.order(req.require("order_sn", "订单不存在"));
                if (o == null || o.user_id != user.user_id) {
                    throw ApiError.badRequest("订单不存在");
                }
                JsonObject a = prescription(req.state(), o);
                a.addProperty("habit", o.habit);
                a.addProperty("stage", o.stage);
                return a;
            }
        });
    }

    /** The consultation named by order_sn, which must be this doctor's. */
    static State.Consult.ConsultOrder doctorsOrder(Request req, State.User doctor) {
        State.Consult.ConsultOrder o = req.state().consult.order(req.require("order_sn", "订单不存在"));
        if (o == null || o.doctor_id != doctor.user_id) {
            throw ApiError.badRequest("订单不存在");
        }
        return o;
    }

    /** The prescription as the patient's archive keeps it (a new one replaces the consultation's earlier). */
    private static void archive(State s, State.Consult.ConsultOrder o, State.Prescription p) {
        State.PrescriptionArchive a = null;
        for (State.PrescriptionArchive earlier : s.archives.prescriptionArchives) {
            if (earlier.order_sn.equals(o.order_sn)) {
                a = earlier;
            }
        }
        if (a == null) {
            a = new State.PrescriptionArchive();
            a.archive_id = ArchiveEndpoints.nextArchiveId(s);
            s.archives.prescriptionArchives.add(a);
        }
        a.user_id = o.user_id;
        a.patient_id = o.patient_id;
        a.order_sn = o.order_sn;
        a.doctor_id = o.doctor_id;
        a.syndrome = p.syndrome;
        a.pathogeny = p.pathogeny;
        a.treatment = p.treatment;
        a.number = p.number;
        a.prescribed = p.prescribed;
        a.materials = new ArrayList<State.Dose>();
        for (State.HerbDose h : p.materials) {
            State.Dose d = new State.Dose();
            d.material_id = h.material_id;
            d.name = h.name;
            d.dosage = number(h.dosage);
            a.materials.add(d);
        }
        a.cpmedicines = new ArrayList<State.Dose>();
        for (State.Boxes b : p.cpmedicines) {
            State.Dose d = new State.Dose();
            d.medicine_id = b.medicine_id;
            d.name = b.name;
            d.dosage = String.valueOf(b.num);
            a.cpmedicines.add(d);
        }
        a.created_time = p.created_time;
    }

    /** The prescription's answer: the patient, the diagnosis, number, materials, cpmedicines. */
    private static JsonObject prescription(State s, State.Consult.ConsultOrder o) {
        State.Prescription p = s.pharmacy.prescription(o.order_sn);
        if (p == null) {
            throw ApiError.badRequest("尚未开方");
        }
        JsonObject a = Json.ok("获取成功");
        addPatient(s, o, a);
        a.addProperty("syndrome", p.syndrome);
        a.addProperty("pathogeny", p.pathogeny);
        a.addProperty("treatment", p.treatment);
        a.addProperty("number", String.valueOf(p.number));
        a.addProperty("prescribed", p.prescribed);
        a.addProperty("remarks", p.remarks);
        a.add("materials", doses(p.materials, 1));
        a.add("cpmedicines", boxes(p.cpmedicines));
        return a;
    }

    /** first_consult_time, name, age, sex, medical_history, major_symptom, symptoms. */
    private static void addPatient(State s, State.Consult.ConsultOrder o, JsonObject a) {
        State.Consult.Patient p = s.consult.patient(o.user_id, o.patient_id);
        if (p == null) {
            throw ApiError.badRequest("该患者不存在");
        }
        a.addProperty("first_consult_time", firstConsultTime(s, o));
        a.addProperty("name", p.name);
        a.addProperty("age", String.valueOf(p.age));
        a.addProperty("sex", p.sex);
        a.addProperty("medical_history", p.medical_history);
        a.addProperty("major_symptom", majorSymptom(s, o));
        a.addProperty("symptoms", symptoms(s, o));
    }

    /** When this patient first consulted this doctor. */
    private static String firstConsultTime(State s, State.Consult.ConsultOrder order) {
        String first = order.created_time;
        for (State.Consult.ConsultOrder o : s.consult.orders) {
            if (o.user_id == order.user_id && o.patient_id == order.patient_id && o.doctor_id == order.doctor_id
                    && !o.status.equals("unpaid") && o.created_time.compareTo(first) < 0) {
                first = o.created_time;
            }
        }
        return first;
    }

    private static String majorSymptom(State s, State.Consult.ConsultOrder o) {
        State.Symptom symptom = s.classic.symptom(o.major_symptom_id);
        return symptom == null ? "" : symptom.name;
    }

    /** The symptoms (and signs) of the self-diagnosis the consultation was booked with, "、"-joined. */
    private static String symptoms(State s, State.Consult.ConsultOrder o) {
        StringBuilder out = new StringBuilder();
        for (State.Consult.Diagnosis d : s.consult.diagnoses) {
            if (d.archive_id != 0 && d.archive_id == o.archive_id) {
                for (int id : d.symptoms) {
                    out.append(out.length() == 0 ? "" : "、").append(ArchiveEndpoints.symptomName(s, id));
                }
            }
        }
        return out.toString();
    }

    private static JsonObject customFormulas(Request req, boolean perUnit) {
        State.User doctor = ProfileEndpoints.requireDoctor(req);
        String keywords = req.param("keywords", "");
        List<State.CustomFormula> all = new ArrayList<State.CustomFormula>();
        for (State.CustomFormula f : req.state().pharmacy.customFormulas(doctor.user_id)) {
            if (f.name.contains(keywords)) {
                all.add(f);
            }
        }
        JsonObject a = Json.ok("获取成功");
        JsonArray list = new JsonArray();
        for (State.CustomFormula f : Paging.page(req, all, a)) {
            JsonObject row = new JsonObject();
            row.addProperty("user_medicine_id", String.valueOf(f.user_medicine_id));
            row.addProperty("name", f.name);
            row.add("materials", doses(f.materials, perUnit ? f.ratio : 1));
            list.add(row);
        }
        a.add("userMedicineList", list);
        return a;
    }

    private static JsonObject addCustomFormula(Request req) {
        State.User doctor = ProfileEndpoints.requireDoctor(req);
        State.Pharmacy ph = req.state().pharmacy;
        State.CustomFormula f = new State.CustomFormula();
        fillCustomFormula(req, doctor, f, null);
        int medicineId = req.intParam("medicine_id", 0);
        if (medicineId != 0 && ph.formula(medicineId) == null) {
            throw ApiError.badRequest("方剂不存在");
        }
        for (State.CustomFormula o : ph.customFormulas) {
            f.user_medicine_id = Math.max(f.user_medicine_id, o.user_medicine_id);
        }
        f.user_medicine_id++;
        f.doctor_id = doctor.user_id;
        f.medicine_id = medicineId;
        f.created_time = WalletEndpoints.now();
        ph.customFormulas.add(f);
        JsonObject a = Json.ok("添加成功");
        a.addProperty("user_medicine_id", String.valueOf(f.user_medicine_id));
        return a;
    }

    /** name (unique among the doctor's, {@code self} aside), materials, ratio (a whole number). */
    private static void fillCustomFormula(Request req, State.User doctor, State.CustomFormula f, State.CustomFormula self) {
        f.name = req.require("name", "请输入自定方名");
        for (State.CustomFormula o : req.state().pharmacy.customFormulas(doctor.user_id)) {
            if (o != self && o.name.equals(f.name)) {
                throw ApiError.badRequest("已有同名的自定方");
            }
        }
        f.materials = herbs(req.state(), req.param("materials", "[]"));
        if (f.materials.isEmpty()) {
            throw ApiError.badRequest("请先添加药方");
        }
        f.ratio = req.intParam("ratio", 0);
        if (f.ratio <= 0) {
            throw ApiError.badRequest("计量倍数错误");
        }
    }

    private static JsonObject deleteCustomFormula(Request req, String idName) {
        State.User doctor = ProfileEndpoints.requireDoctor(req);
        req.state().pharmacy.customFormulas.remove(customFormula(req, doctor, idName));
        return Json.ok("删除成功");
    }

    private static State.CustomFormula customFormula(Request req, State.User doctor, String idName) {
        int id = req.intParam(idName, 0);
        for (State.CustomFormula f : req.state().pharmacy.customFormulas(doctor.user_id)) {
            if (f.user_medicine_id == id) {
                return f;
            }
        }
        throw ApiError.badRequest("自定方不存在");
    }

    /** [{material_id, name, dosage}] of known herbs with positive dosages (grams), else 400. */
    private static List<State.HerbDose> herbs(State s, String json) {
        List<State.HerbDose> out = new ArrayList<State.HerbDose>();
        for (JsonElement e : array(json)) {
            JsonObject item = e.getAsJsonObject();
            State.Herb h = s.pharmacy.herb(intOf(item, "material_id", "药材不存在"));
            if (h == null) {
                throw ApiError.badRequest("药材不存在");
            }
            State.HerbDose d = new State.HerbDose();
            d.material_id = h.material_id;
            d.name = h.name;
            try {
                d.dosage = new BigDecimal(item.get("dosage").getAsString());
            } catch (RuntimeException ex) {
                throw ApiError.badRequest("剂量错误：" + h.name);
            }
            if (d.dosage.signum() <= 0) {
                throw ApiError.badRequest("剂量错误：" + h.name);
            }
            out.add(d);
        }
        return out;
    }

    private static JsonArray array(String json) {
        try {
            JsonElement e = new JsonParser().parse(json);
            if (!e.isJsonArray()) {
                throw ApiError.badRequest("方药格式错误");
            }
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonObject()) {
                    throw ApiError.badRequest("方药格式错误");
                }
            }
            return e.getAsJsonArray();
        } catch (JsonParseException ex) {
            throw ApiError.badRequest("方药格式错误");
        }
    }

    private static int intOf(JsonObject item, String name, String message) {
        try {
            return Integer.parseInt(item.get(name).getAsString());
        } catch (RuntimeException ex) {
            throw ApiError.badRequest(message);
        }
    }

    private static State.Medicine medicine(State s, int medicineId) {
        for (State.Medicine m : s.classic.medicines) {
            if (m.medicine_id == medicineId) {
                return m;
            }
        }
        return null;
    }

    /** [{material_id, name, dosage}], each dosage divided by {@code per}. */
    static JsonArray doses(List<State.HerbDose> doses, int per) {
        JsonArray out = new JsonArray();
        for (State.HerbDose d : doses) {
            JsonObject o = new JsonObject();
            o.addProperty("material_id", String.valueOf(d.material_id));
            o.addProperty("name", d.name);
            o.addProperty("dosage", number(d.dosage.divide(BigDecimal.valueOf(per), 2, RoundingMode.HALF_UP)));
            out.add(o);
        }
        return out;
    }

    /** [{medicine_id, name, num}] */
    static JsonArray boxes(List<State.Boxes> boxes) {
        JsonArray out = new JsonArray();
        for (State.Boxes b : boxes) {
            JsonObject o = new JsonObject();
            o.addProperty("medicine_id", String.valueOf(b.medicine_id));
            o.addProperty("name", b.name);
            o.addProperty("num", String.valueOf(b.num));
            out.add(o);
        }
        return out;
    }

    /** "7.5", "12" */
    static String number(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }
}
