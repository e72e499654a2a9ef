// Stand-in for the app's backend server (not the real one): doctors, patients and consultations.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Finding doctors (doctor/getDepartmentList, getDoctorList, getDoctorDetail, home/homeSearch),
 * following them (doctor/favor, deleteDoctorFavor, getDoctorFavorList), their evaluations
 * (doctor/getDoctorEvaluationList, order/evaluation), a user's patients (selfDiagnosis/
 * getDefaultPatientInfo, getPatientList, addPatient, modifyPatient, deletePatient,
 * setDefaultPatient) and booking a consultation (archive/getMajorSymptomList, consult/getHabitList,
 * consult/getStageList, order/createConsultOrder). A balance payment checks the pay password and
 * debits the balance; an Alipay or WeChat Pay order stays unpaid, as nothing here reports it paid.
 */
public final class DoctorsEndpoints {

    private DoctorsEndpoints() {
    }

    public static void register(final StubServer server) {
        // doctor/getDepartmentList is served by ProfileEndpoints.

        // POST order_by (sort | score), department_id, price ("min,max" | "min"), keyword, curpage
        // -> pagecount, curpage, doctorList [doctor rows]
        server.route("doctor/getDoctorList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                String orderBy = req.param("order_by", "sort");
                if (!orderBy.equals("sort") && !orderBy.equals("score")) {
                    throw ApiError.badRequest("参数错误：order_by");
                }
                String department = req.param("department_id");
                BigDecimal[] range = priceRange(req.param("price"));
                String keyword = req.param("keyword");
                List<State.Doctor> found = new ArrayList<State.Doctor>();
                for (State.Doctor d : s.doctors) {
                    if (department != null && !department.equals(String.valueOf(d.department_id))) {
                        continue;
                    }
                    BigDecimal price = new BigDecimal(d.price);
                    if (range != null && (price.compareTo(range[0]) < 0 || (range[1] != null && price.compareTo(range[1]) >= 0))) {
                        continue;
                    }
                    if (keyword != null && !matches(s, d, keyword)) {
                        continue;
                    }
                    found.add(d);
                }
                if (orderBy.equals("score")) {
                    Collections.sort(found, new Comparator<State.Doctor>() {
                        @Override
                        public int compare(State.Doctor a, State.Doctor b) {
                            return new BigDecimal(b.score).compareTo(new BigDecimal(a.score));
                        }
                    });
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Doctor d : Paging.page(req, found, a)) {
                    list.add(HomeEndpoints.doctorRow(server, d));
                }
                a.add("doctorList", list);
                return a;
            }
        });

        // POST doctor_id -> the profile, is_favor (0 when logged out), consulting_status (the user's
        // consultations with this doctor under way), reconsult_status (1 after a finished one),
        // doctorVisitList, evaluationList {doctorEvaluationList (latest 3), count}
        server.route("doctor/getDoctorDetail", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                State.Doctor d = requireDoctor(req);
                State.User user = optionalUser(req);
                State.Department dep = s.department(d.department_id);
                JsonObject a = Json.ok("获取成功");
                a.addProperty("user_id", String.valueOf(d.user_id));
                a.addProperty("realname", d.realname);
                a.addProperty("picture", server.fileUrl(d.picture));
                a.addProperty("title", d.title);
                a.addProperty("area", d.area);
                a.addProperty("department", dep == null ? "" : dep.name);
                a.addProperty("score", d.score);
                a.addProperty("price", d.price);
                a.addProperty("re_price", d.re_price);
                a.addProperty("skills", d.skills);
                a.addProperty("skill_detail", d.skill_detail);
                a.addProperty("notice", d.notice);
                a.addProperty("is_favor", user != null && s.consult.favor(user.user_id, d.user_id) != null ? 1 : 0);
                a.addProperty("consulting_status", user == null ? 0
                        : s.consult.orders(user.user_id, d.user_id, "paid", "consulting").size());
                a.addProperty("reconsult_status", user != null
                        && !s.consult.orders(user.user_id, d.user_id, "finished").isEmpty() ? 1 : 0);
                // The weekly visiting hours are the doctor's own (clinic hours); none are kept here.
                a.add("doctorVisitList", new JsonArray());
                List<State.Consult.Evaluation> evaluations = s.consult.evaluations(d.user_id);
                JsonArray latest = new JsonArray();
                for (State.Consult.Evaluation e : evaluations.subList(0, Math.min(3, evaluations.size()))) {
                    latest.add(evaluationRow(server, e));
                }
                JsonObject evaluationList = new JsonObject();
                evaluationList.add("doctorEvaluationList", latest);
                evaluationList.addProperty("count", evaluations.size());
                a.add("evaluationList", evaluationList);
                return a;
            }
        });

        // POST doctor_id: follow
        server.route("doctor/favor", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Doctor d = requireDoctor(req);
                State.Consult c = req.state().consult;
                if (c.favor(user.user_id, d.user_id) != null) {
                    throw ApiError.badRequest("已关注该医师");
                }
                State.Consult.Favor f = new State.Consult.Favor();
                f.user_id = user.user_id;
                f.doctor_id = d.user_id;
                c.favors.add(f);
                return Json.ok("关注成功");
            }
        });

        // POST doctor_id: unfollow
        server.route("doctor/deleteDoctorFavor", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Consult c = req.state().consult;
                State.Consult.Favor f = c.favor(user.user_id, req.intParam("doctor_id", 0));
                if (f == null) {
                    throw ApiError.badRequest("未关注该医师");
                }
                c.favors.remove(f);
                return Json.ok("已取消关注");
            }
        });

        // POST curpage -> pagecount, curpage, doctorFavorList [doctor rows], latest followed first
        server.route("doctor/getDoctorFavorList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                List<State.Doctor> followed = new ArrayList<State.Doctor>();
                for (State.Consult.Favor f : s.consult.favors) {
                    State.Doctor d = s.doctor(f.doctor_id);
                    if (f.user_id == user.user_id && d != null) {
                        followed.add(0, d);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Doctor d : Paging.page(req, followed, a)) {
                    list.add(HomeEndpoints.doctorRow(server, d));
                }
                a.add("doctorFavorList", list);
                return a;
            }
        });

        // POST doctor_id, curpage -> pagecount, curpage, doctorEvaluationList, newest first
        server.route("doctor/getDoctorEvaluationList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.Doctor d = requireDoctor(req);
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Consult.Evaluation e : Paging.page(req, req.state().consult.evaluations(d.user_id), a)) {
                    list.add(evaluationRow(server, e));
                }
                a.add("doctorEvaluationList", list);
                return a;
            }
        });

        // POST keywords -> doctorList [doctor rows] and symptomList [{symptom_id, name}] that match
        server.route("home/homeSearch", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                String keywords = req.require("keywords", "搜索内容为空");
                JsonArray doctors = new JsonArray();
                for (State.Doctor d : s.doctors) {
                    if (matches(s, d, keywords)) {
                        doctors.add(HomeEndpoints.doctorRow(server, d));
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("doctorList", doctors);
                a.add("symptomList", ClassicEndpoints.symptomRows(server, s.classic, keywords));
                return a;
            }
        });

        // GET -> patientInfo: the default patient, or [] when the user has none
        server.route("selfDiagnosis/getDefaultPatientInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Consult.Patient p = req.state().consult.defaultPatient(user.user_id);
                JsonObject a = Json.ok("获取成功");
                if (p == null) {
                    a.add("patientInfo", new JsonArray());
                } else {
                    a.add("patientInfo", patientRow(p));
                }
                return a;
            }
        });

        // GET -> patientList [patient rows] in the order they were added
        server.route("selfDiagnosis/getPatientList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                JsonArray list = new JsonArray();
                for (State.Consult.Patient p : req.state().consult.patients(user.user_id)) {
                    list.add(patientRow(p));
                }
                JsonObject a = Json.ok("获取成功");
                a.add("patientList", list);
                return a;
            }
        });

        // POST name, sex, age, medical_history, allergic_history, is_default -> patient_id; the
        // user's first patient becomes the default
        server.route("selfDiagnosis/addPatient", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Consult c = req.state().consult;
                State.Consult.Patient p = new State.Consult.Patient();
                p.patient_id = c.nextPatientId();
                p.user_id = user.user_id;
                fillPatient(req, p);
                boolean first = c.patients(user.user_id).isEmpty();
                c.patients.add(p);
                if (first || "1".equals(req.param("is_default"))) {
                    makeDefault(c, p);
                }
                JsonObject a = Json.ok("添加成功");
                a.addProperty("patient_id", String.valueOf(p.patient_id));
                return a;
            }
        });

        // POST patient_id, name, sex, age, medical_history, allergic_history, is_default
        server.route("selfDiagnosis/modifyPatient", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Consult c = req.state().consult;
                State.Consult.Patient p = requirePatient(req, user);
                fillPatient(req, p);
                if ("1".equals(req.param("is_default"))) {
                    makeDefault(c, p);
                } else if ("0".equals(req.param("is_default"))) {
                    p.is_default = 0;
                }
                return Json.ok("修改成功");
            }
        });

        // POST patient_id
        server.route("selfDiagnosis/deletePatient", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                req.state().consult.patients.remove(requirePatient(req, user));
                return Json.ok("删除成功");
            }
        });

        // POST patient_id
        server.route("selfDiagnosis/setDefaultPatient", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                makeDefault(req.state().consult, requirePatient(req, user));
                return Json.ok("设置成功");
            }
        });

        // GET -> archive_id, symptomList [{symptom_id, name}] of the default patient's latest
        // self-diagnosis
        server.route("archive/getMajorSymptomList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Consult c = req.state().consult;
                State.Consult.Patient p = c.defaultPatient(user.user_id);
                if (p == null) {
                    throw ApiError.badRequest("请设置默认患者！");
                }
                State.Consult.Diagnosis diagnosis = c.latestDiagnosis(p.patient_id);
                if (diagnosis == null) {
                    throw ApiError.badRequest("未找到自诊档案");
                }
                JsonArray list = new JsonArray();
                for (Integer id : diagnosis.symptoms) {
                    State.Symptom sym = req.state().classic.symptom(id);
                    if (sym != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("symptom_id", String.valueOf(sym.symptom_id));
                        o.addProperty("name", sym.name);
                        list.add(o);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.addProperty("archive_id", String.valueOf(diagnosis.archive_id));
                a.add("symptomList", list);
                return a;
            }
        });

        // GET -> habitList [{name}]
        server.route("consult/getHabitList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject a = Json.ok("获取成功");
                a.add("habitList", names(req.state().consult.habits));
                return a;
            }
        });

        // GET -> stageList [{name}]
        server.route("consult/getStageList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject a = Json.ok("获取成功");
                a.add("stageList", names(req.state().consult.stages));
                return a;
            }
        });

        // POST doctor_id, payment (none | balance | alipay | wxpay), archive_id, major_symptom_id,
        // habit, stage, duration, duration_unit, disease, total_price, payPassword (balance)
        // -> order_sn; alipay: info; wxpay: appid, partnerid, prepayid, noncestr, timestamp, sign, package
        server.route("order/createConsultOrder", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.Consult c = s.consult;
                State.Doctor d = requireDoctor(req);
                if (d.user_id == user.user_id) {
                    throw ApiError.badRequest("不能向自己发起咨询");
                }
                if (!c.orders(user.user_id, d.user_id, "paid", "consulting").isEmpty()) {
                    throw ApiError.badRequest("您正在咨询该医师");
                }
                State.Consult.Patient patient = c.defaultPatient(user.user_id);
                if (patient == null) {
                    throw ApiError.badRequest("请设置默认患者！");
                }
                State.Consult.Diagnosis diagnosis = c.latestDiagnosis(patient.patient_id);
                if (diagnosis == null || diagnosis.archive_id != req.intParam("archive_id", 0)) {
                    throw ApiError.badRequest("未找到自诊档案");
                }
                int symptom = req.intParam("major_symptom_id", 0);
                if (!diagnosis.symptoms.contains(symptom)) {
                    throw ApiError.badRequest("请选择一项症状");
                }
                int duration = req.intParam("duration", 0);
                if (duration <= 0) {
                    throw ApiError.badRequest("请输入症状持续时间");
                }
                String unit = req.require("duration_unit", "请选择持续时间单位");
                if (!unit.equals("年") && !unit.equals("月") && !unit.equals("日")) {
                    throw ApiError.badRequest("持续时间单位错误");
                }
                boolean reconsult = !c.orders(user.user_id, d.user_id, "finished").isEmpty();
                BigDecimal price = new BigDecimal(reconsult ? d.re_price : d.price);
                BigDecimal total;
                try {
                    total = new BigDecimal(req.require("total_price", "订单金额有误"));
                } catch (NumberFormatException e) {
                    throw ApiError.badRequest("订单金额有误");
                }
                if (total.compareTo(price) != 0) {
                    throw ApiError.badRequest("订单金额有误");
                }
                String payment = req.require("payment", "请选择支付方式");
                boolean free = price.signum() == 0;
                if (free != payment.equals("none")) {
                    throw ApiError.badRequest(free ? "免费咨询无需支付" : "请选择支付方式");
                }

                State.Consult.ConsultOrder order = new State.Consult.ConsultOrder();
                order.order_sn = WalletEndpoints.newSn("CO");
                order.user_id = user.user_id;
                order.doctor_id = d.user_id;
                order.patient_id = patient.patient_id;
                order.archive_id = diagnosis.archive_id;
                order.major_symptom_id = symptom;
                order.habit = req.param("habit", "");
                order.stage = req.param("stage", "");
                order.duration = duration;
                order.duration_unit = unit;
                order.disease = req.param("disease", "");
                order.total_price = price;
                order.payment = payment;
                order.is_reconsult = reconsult ? 1 : 0;
                order.created_time = WalletEndpoints.now();

                JsonObject a;
                if (payment.equals("none") || payment.equals("balance")) {
                    if (payment.equals("balance")) {
                        State.Account account = s.wallet.account(user.user_id);
                        WalletEndpoints.checkPayPassword(account, req.param("payPassword"));
                        if (price.compareTo(account.balance) > 0) {
                            throw ApiError.badRequest("余额不足");
                        }
                        account.balance = account.balance.subtract(price);
                        State.Flow flow = new State.Flow();
                        flow.user_id = user.user_id;
                        flow.sn = order.order_sn;
                        flow.name = "问诊费用（" + d.realname + "）";
                        flow.type = "outflow";
                        flow.amount = price;
                        flow.category = "consult";
                        flow.created_time = order.created_time;
                        s.wallet.flows.add(flow);
                    }
                    order.status = "paid";
                    d.buy_num++;
                    a = Json.ok("支付成功");
                } else if (payment.equals("alipay")) {
                    order.status = "unpaid";
                    a = Json.ok("下单成功");
                    // The sign here is a random hex string rather than an RSA2 signature computed
                    // over the other parameters, as Alipay's app payment requires, so Alipay
                    // itself would refuse this order string; only a client that does not check it
                    // with Alipay can use it.
                    a.addProperty("info", "app_id=" + WalletEndpoints.ALIPAY_APP_ID
                            + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + order.order_sn
                            + "&total_amount=" + WalletEndpoints.money(price) + "&subject=" + "在线问诊"
                            + "&sign_type=RSA2&sign=" + WalletEndpoints.randomHex());
                } else if (payment.equals("wxpay")) {
                    order.status = "unpaid";
                    a = Json.ok("下单成功");
                    a.addProperty("appid", WalletEndpoints.WX_APP_ID);
                    a.addProperty("partnerid", WalletEndpoints.WX_PARTNER_ID);
                    a.addProperty("prepayid", "wx" + order.order_sn);
                    a.addProperty("noncestr", WalletEndpoints.randomHex());
                    a.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    // The sign is random hex rather than the signature that WeChat Pay computes
                    // over appid, partnerid, prepayid, noncestr, timestamp and package, so the
                    // WeChat SDK would reject this payment request.
                    a.addProperty("sign", WalletEndpoints.randomHex().toUpperCase(Locale.ROOT));
                    a.addProperty("package", "Sign=WXPay");
                } else {
                    throw ApiError.badRequest("不支持的支付方式");
                }
                c.orders.add(order);
                a.addProperty("order_sn", order.order_sn);
                return a;
            }
        });

        // POST order_sn, score (1..5), content: the user rates the doctor of a finished consultation
        // once; the doctor's score becomes the mean of the evaluations
        server.route("order/evaluation", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.Consult.ConsultOrder order = s.consult.order(req.require("order_sn", "订单不存在"));
                if (order == null || order.user_id != user.user_id) {
                    throw ApiError.badRequest("订单不存在");
                }
                if (!order.status.equals("finished")) {
                    throw ApiError.badRequest("咨询尚未结束，不能评价");
                }
                if (order.is_evaluated == 1) {
                    throw ApiError.badRequest("该订单已评价");
                }
                int score = req.intParam("score", 0);
                if (score < 1 || score > 5) {
                    throw ApiError.badRequest("请打上您的满意度");
                }
                State.Consult.Evaluation e = new State.Consult.Evaluation();
                e.doctor_evaluation_id = s.consult.nextEvaluationId();
                e.order_sn = order.order_sn;
                e.user_id = user.user_id;
                e.doctor_id = order.doctor_id;
                e.score = score;
                e.content = req.require("content", "说点什么吧");
                e.created_time = System.currentTimeMillis() / 1000;
                s.consult.evaluations.add(e);
                order.is_evaluated = 1;
                State.Doctor d = s.doctor(order.doctor_id);
                if (d != null) {
                    int sum = 0;
                    List<State.Consult.Evaluation> all = s.consult.evaluations(d.user_id);
                    for (State.Consult.Evaluation one : all) {
                        sum += one.score;
                    }
                    d.score = new BigDecimal(sum).divide(new BigDecimal(all.size()), 2, RoundingMode.HALF_UP).toPlainString();
                }
                return Json.ok("评价成功");
            }
        });
    }

    /** The user of the api_token header, or null (no 403) when logged out. */
    private static State.User optionalUser(Request req) {
        String token = req.headers.getFirst("api_token");
        return token == null ? null : req.state().tokens.get(token);
    }

    private static State.Doctor requireDoctor(Request req) {
        State.Doctor d = req.state().doctor(req.intParam("doctor_id", 0));
        if (d == null) {
            throw ApiError.badRequest("该医师不存在");
        }
        return d;
    }

    private static State.Consult.Patient requirePatient(Request req, State.User user) {
        State.Consult.Patient p = req.state().consult.patient(user.user_id, req.intParam("patient_id", 0));
        if (p == null) {
            throw ApiError.badRequest("该亲友不存在");
        }
        return p;
    }

    /** Name, sex and age as the forms send them (400 otherwise); a history only when sent (sent empty, it is cleared). */
    private static void fillPatient(Request req, State.Consult.Patient p) {
        String name = req.require("name", "姓名为空");
        String sex = req.require("sex", "请选择性别");
        if (!sex.equals("male") && !sex.equals("female")) {
            throw ApiError.badRequest("请选择性别");
        }
        int age = req.intParam("age", -1);
        if (age < 0 || age > 150) {
            throw ApiError.badRequest("年龄不合理");
        }
        p.name = name;
        p.sex = sex;
        p.age = age;
        if (req.params.containsKey("medical_history")) {
            p.medical_history = req.param("medical_history", "");
        }
        if (req.params.containsKey("allergic_history")) {
            p.allergic_history = req.param("allergic_history", "");
        }
    }

    private static void makeDefault(State.Consult c, State.Consult.Patient p) {
        for (State.Consult.Patient other : c.patients(p.user_id)) {
            other.is_default = 0;
        }
        p.is_default = 1;
    }

    private static JsonObject patientRow(State.Consult.Patient p) {
        JsonObject o = new JsonObject();
        o.addProperty("patient_id", String.valueOf(p.patient_id));
        o.addProperty("user_id", String.valueOf(p.user_id));
        o.addProperty("name", p.name);
        o.addProperty("sex", p.sex);
        o.addProperty("age", String.valueOf(p.age));
        o.addProperty("medical_history", p.medical_history);
        o.addProperty("allergic_history", p.allergic_history);
        o.addProperty("status", "normal");
        o.addProperty("is_default", p.is_default);
        return o;
    }

    private static JsonObject evaluationRow(StubServer server, State.Consult.Evaluation e) {
        State.User writer = server.state.userById(e.user_id);
        JsonObject o = new JsonObject();
        o.addProperty("doctor_evaluation_id", String.valueOf(e.doctor_evaluation_id));
        o.addProperty("order_sn", e.order_sn);
        o.addProperty("user_id", String.valueOf(e.user_id));
        o.addProperty("doctor_id", String.valueOf(e.doctor_id));
        o.addProperty("nickname", writer == null ? "" : writer.nickname);
        o.addProperty("avatar", writer == null ? "" : server.fileUrl(writer.avatar));
        o.addProperty("score", String.valueOf(e.score));
        o.addProperty("created_time", e.created_time);
        o.addProperty("content", e.content);
        return o;
    }

    /** A doctor matches a keyword by name, department, title, skills or area. */
    private static boolean matches(State s, State.Doctor d, String keyword) {
        State.Department dep = s.department(d.department_id);
        return d.realname.contains(keyword) || (dep != null && dep.name.contains(keyword))
                || d.title.contains(keyword) || d.skills.contains(keyword) || d.area.contains(keyword);
    }

    /** "min,max" (min inclusive, max exclusive) or "min" (and up); null for no filter. */
    private static BigDecimal[] priceRange(String price) {
        if (price == null) {
            return null;
        }
        try {
            String[] parts = price.split(",");
            if (parts.length == 1) {
                return new BigDecimal[]{new BigDecimal(parts[0].trim()), null};
            }
            if (parts.length == 2) {
                return new BigDecimal[]{new BigDecimal(parts[0].trim()), new BigDecimal(parts[1].trim())};
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw ApiError.badRequest("参数错误：price");
    }

    private static JsonArray names(List<String> names) {
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            list.add(o);
        }
        return list;
    }
}
