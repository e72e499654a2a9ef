// Stand-in for the app's backend server (not the real one): profiles, qualification, addresses.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * user/updateUserInfo; a doctor's profile (doctor/getDoctorHomepageInfo, getDepartmentList,
 * getDoctorTitleList, updateDoctorInfo); qualification (doctor/getDoctorApprovalStatus,
 * getDoctorApprovalInfo, approve); visit addresses and weekly visiting hours (doctor/...VisitAddress...,
 * getVisitList, setVisit); shipping addresses (order/...BuyAddress...). Pictures are OSS keys
 * that must have been uploaded (PUT /jinjia/KEY) before a call names them.
 */
public final class ProfileEndpoints {

    public static final String UNAPPROVED = "unapproved";
    public static final String APPROVING = "approving";
    public static final String APPROVE_FAIL = "approve_fail";
    public static final String APPROVED = "approved";

    /** Where the app keeps its region data, on the class path. */
    static final String REGIONS = "/assets/china_city.txt";

    private ProfileEndpoints() {
    }

    public static void register(final StubServer server) {
        seedPictures(server);

        // POST, needs login: avatar (an uploaded OSS key) | nickname | name -> stored on the account
        server.route("user/updateUserInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                String avatar = req.param("avatar");
                String nickname = req.param("nickname");
                String name = req.param("name");
                if (avatar == null && nickname == null && name == null) {
                    throw ApiError.badRequest("没有要修改的内容");
                }
                if (nickname != null && nickname.length() > 20) {
                    throw ApiError.badRequest("昵称不能超过20个字");
                }
                if (avatar != null) {
                    avatar = requireUploaded(req, avatar, "头像图片不存在，请重新上传");
                    user.avatar = avatar;
                    // a doctor's avatar is the picture of the doctor's profile
                    State.Doctor doctor = req.state().doctor(user.user_id);
                    if (doctor != null) {
                        doctor.picture = avatar;
                    }
                }
                if (nickname != null) {
                    user.nickname = nickname;
                }
                if (name != null) {
                    user.name = name;
                }
                return Json.ok("修改成功");
            }
        });

        // GET, doctors -> picture, realname (when filled in), nickname, sex, mobile, department,
        // department_id, area, title, skills, skill_detail, notice, price, re_price (DoctorDataActivity)
        server.route("doctor/getDoctorHomepageInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State.Doctor d = profile(req.state(), user);
                State.Department dep = req.state().department(d.department_id);
                JsonObject a = Json.ok("获取成功");
                a.addProperty("picture", server.fileUrl(d.picture));
                if (d.realname != null && !d.realname.isEmpty()) {
                    a.addProperty("realname", d.realname);
                }
                a.addProperty("nickname", user.nickname);
                a.addProperty("sex", user.sex);
                a.addProperty("mobile", user.mobile);
                a.addProperty("department", dep == null ? "" : dep.name);
                a.addProperty("department_id", dep == null ? "" : String.valueOf(dep.department_id));
                a.addProperty("area", d.area);
                a.addProperty("title", d.title);
                a.addProperty("skills", d.skills);
                a.addProperty("skill_detail", d.skill_detail);
                a.addProperty("notice", d.notice);
                a.addProperty("price", d.price);
                a.addProperty("re_price", d.re_price);
                return a;
            }
        });

        // GET -> departmentList[{name, department_id, sort}] by sort (data/DepartmentBeen)
        server.route("doctor/getDepartmentList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<State.Department> departments = new ArrayList<State.Department>(req.state().departments);
                Collections.sort(departments, new Comparator<State.Department>() {
                    @Override
                    public int compare(State.Department a, State.Department b) {
                        return a.sort - b.sort;
                    }
                });
                JsonArray list = new JsonArray();
                for (State.Department d : departments) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", d.name);
                    o.addProperty("department_id", String.valueOf(d.department_id));
                    o.addProperty("sort", String.valueOf(d.sort));
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("departmentList", list);
                return a;
            }
        });

        // GET -> titleList[{doctor_title_id, name}] (data/DoctorTitleBeen)
        server.route("doctor/getDoctorTitleList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonArray list = new JsonArray();
                for (State.DoctorTitle t : req.state().doctorTitles) {
                    JsonObject o = new JsonObject();
                    o.addProperty("doctor_title_id", String.valueOf(t.doctor_title_id));
                    o.addProperty("name", t.name);
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("titleList", list);
                return a;
            }
        });

        // POST, doctors: any of department_id, area ("省,市,区"), skills, skill_detail, notice,
        // price, re_price (yuan, two decimals)
        server.route("doctor/updateDoctorInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State.Doctor d = profile(req.state(), user);
                boolean changed = false;
                if (req.params.containsKey("department_id")) {
                    int id = req.intParam("department_id", 0);
                    if (req.state().department(id) == null) {
                        throw ApiError.badRequest("科室不存在");
                    }
                    d.department_id = id;
                    changed = true;
                }
                if (req.params.containsKey("area")) {
                    d.area = req.require("area", "请选择地区");
                    changed = true;
                }
                if (req.params.containsKey("skills")) {
                    d.skills = text(req, "skills", 120, "擅长");
                    changed = true;
                }
                if (req.params.containsKey("skill_detail")) {
                    d.skill_detail = text(req, "skill_detail", 120, "简介");
                    changed = true;
                }
                if (req.params.containsKey("notice")) {
                    d.notice = text(req, "notice", 250, "公告");
                    changed = true;
                }
                if (req.params.containsKey("price")) {
                    d.price = money(req, "price", "诊费");
                    changed = true;
                }
                if (req.params.containsKey("re_price")) {
                    d.re_price = money(req, "re_price", "复诊费");
                    changed = true;
                }
                if (!changed) {
                    throw ApiError.badRequest("没有要修改的内容");
                }
                return Json.ok("修改成功");
            }
        });

        // GET, doctors -> status (unapproved | approving | approve_fail | approved)
        server.route("doctor/getDoctorApprovalStatus", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State.Approval approval = approval(req.state(), user.user_id);
                JsonObject a = Json.ok("获取成功");
                a.addProperty("status", approval == null ? UNAPPROVED : approval.status);
                return a;
            }
        });

        // GET, doctors -> status, realname, picture, id_card, sex, title, title_name,
        // id_card_pictures ("front,reverse"), certification_pictures ("certificate,title")
        server.route("doctor/getDoctorApprovalInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State.Approval ap = approval(req.state(), user.user_id);
                if (ap == null) {
                    ap = new State.Approval();
                }
                State.DoctorTitle title = doctorTitle(req.state(), ap.title);
                JsonObject a = Json.ok("获取成功");
                a.addProperty("status", ap.status);
                a.addProperty("realname", ap.realname);
                a.addProperty("picture", server.fileUrl(ap.picture));
                a.addProperty("id_card", ap.id_card);
                a.addProperty("sex", ap.sex);
                a.addProperty("title", ap.title == 0 ? "" : String.valueOf(ap.title));
                a.addProperty("title_name", title == null ? "" : title.name);
                a.addProperty("id_card_pictures", pair(server, ap.id_card_front, ap.id_card_reverse));
                a.addProperty("certification_pictures", pair(server, ap.certification_certificate, ap.certification_title));
                return a;
            }
        });

        // POST, doctors: realname, sex, id_card, picture, title (optional doctor_title_id),
        // id_card_pictures, certification_pictures ("a,b" each) -> stored, status approving
        server.route("doctor/approve", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State s = req.state();
                State.Approval ap = approval(s, user.user_id);
                if (ap != null && APPROVING.equals(ap.status)) {
                    throw ApiError.badRequest("资质正在审核中，请耐心等待");
                }
                String realname = req.require("realname", "姓名为空");
                String sex = req.require("sex", "性别为空");
                if (!sex.equals("male") && !sex.equals("female")) {
                    throw ApiError.badRequest("性别不正确");
                }
                String idCard = req.require("id_card", "身份证为空").toUpperCase(Locale.ROOT);
                if (!idCard.matches("\\d{17}[\\dX]|\\d{15}")) {
                    throw ApiError.badRequest("身份证号格式不正确");
                }
                int title = ap == null ? 0 : ap.title;
                if (req.param("title") != null) {
                    title = req.intParam("title", 0);
                    if (doctorTitle(s, title) == null) {
                        throw ApiError.badRequest("职称不存在");
                    }
                }
                String picture = requireUploaded(req, req.require("picture", "医师照片为空"), "医师照片不存在，请重新上传");
                String[] idCards = pictures(req, "id_card_pictures", "身份证照片");
                String[] certificates = pictures(req, "certification_pictures", "资格证书照片");
                if (ap == null) {
                    ap = new State.Approval();
                    ap.user_id = user.user_id;
                    s.doctorApprovals.add(ap);
                }
                ap.realname = realname;
                ap.sex = sex;
                ap.id_card = idCard;
                ap.title = title;
                ap.picture = picture;
                ap.id_card_front = idCards[0];
                ap.id_card_reverse = idCards[1];
                ap.certification_certificate = certificates[0];
                ap.certification_title = certificates[1];
                ap.status = APPROVING;
                return Json.ok("提交成功，请等待审核");
            }
        });

        // GET, doctors -> addressList[{address_id, area "省,市,区", address, is_default "1"|"0"}]
        server.route("doctor/getVisitAddressList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                JsonArray list = new JsonArray();
                for (State.VisitAddress v : req.state().visitAddresses) {
                    if (v.doctor_id == user.user_id) {
                        list.add(visitAddressRow(v));
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("addressList", list);
                return a;
            }
        });

        // POST, doctors: city, area (names from the region data), address; the first one is the default
        server.route("doctor/addVisitAddress", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State s = req.state();
                String[] region = region(req);
                String address = req.require("address", "详细地址为空");
                State.VisitAddress v = new State.VisitAddress();
                for (State.VisitAddress o : s.visitAddresses) {
                    v.address_id = Math.max(v.address_id, o.address_id);
                }
                v.address_id++;
                v.doctor_id = user.user_id;
                v.province = region[0];
                v.city = region[1];
                v.area = region[2];
                v.address = address;
                v.is_default = defaultVisitAddress(s, user.user_id) == null;
                s.visitAddresses.add(v);
                JsonObject a = Json.ok("添加成功");
                a.addProperty("address_id", String.valueOf(v.address_id));
                return a;
            }
        });

        // POST, doctors: address_id, city, area, address
        server.route("doctor/updateVisitAddress", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State.VisitAddress v = visitAddress(req, user);
                String[] region = region(req);
                v.address = req.require("address", "详细地址为空");
                v.province = region[0];
                v.city = region[1];
                v.area = region[2];
                return Json.ok("修改成功");
            }
        });

        // POST, doctors: address_id; refused while visiting hours use it
        server.route("doctor/deleteVisitAddress", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State s = req.state();
                State.VisitAddress v = visitAddress(req, user);
                for (State.Visit visit : s.visits) {
                    if (visit.address_id == v.address_id) {
                        throw ApiError.badRequest("该地址已安排出诊，请先修改出诊时间");
                    }
                }
                s.visitAddresses.remove(v);
                if (v.is_default) {
                    for (State.VisitAddress o : s.visitAddresses) {
                        if (o.doctor_id == user.user_id) {
                            o.is_default = true;
                            break;
                        }
                    }
                }
                return Json.ok("删除成功");
            }
        });

        // POST, doctors: address_id -> the only default one
        server.route("doctor/setVisitAddressDefault", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State.VisitAddress v = visitAddress(req, user);
                for (State.VisitAddress o : req.state().visitAddresses) {
                    if (o.doctor_id == user.user_id) {
                        o.is_default = o == v;
                    }
                }
                return Json.ok("设置成功");
            }
        });

        // GET, doctors -> address, address_id, area of the default visit address; none: no fields
        server.route("doctor/getDefaultVisitAddress", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State.VisitAddress v = defaultVisitAddress(req.state(), user.user_id);
                if (v == null) {
                    return Json.ok("暂无默认出诊地址");
                }
                JsonObject a = Json.ok("获取成功");
                a.addProperty("address", v.address);
                a.addProperty("address_id", String.valueOf(v.address_id));
                a.addProperty("area", area(v.province, v.city, v.area));
                return a;
            }
        });

        // GET, doctors -> doctorVisitList{"key": {visit_id, doctor_id, address_id, address, price,
        // area}}, or [] when the doctor has no visiting hours
        server.route("doctor/getVisitList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                JsonObject a = Json.ok("获取成功");
                a.add("doctorVisitList", visitList(req.state(), user.user_id));
                return a;
            }
        });

        // POST, doctors: visitListJson = {"key": {address_id, price, ...}} -> replaces the week
        server.route("doctor/setVisit", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = requireDoctor(req);
                State s = req.state();
                JsonObject week;
                try {
                    JsonElement e = new JsonParser().parse(req.require("visitListJson", "出诊时间为空"));
                    if (!e.isJsonObject()) {
                        throw ApiError.badRequest("出诊时间格式不正确");
                    }
                    week = e.getAsJsonObject();
                } catch (JsonParseException e) {
                    throw ApiError.badRequest("出诊时间格式不正确");
                }
                Map<Integer, State.Visit> old = new HashMap<Integer, State.Visit>();
                int lastId = 0;
                for (State.Visit v : s.visits) {
                    lastId = Math.max(lastId, v.visit_id);
                    if (v.doctor_id == user.user_id) {
                        old.put(v.key, v);
                    }
                }
                List<State.Visit> next = new ArrayList<State.Visit>();
                for (Map.Entry<String, JsonElement> slot : week.entrySet()) {
                    int key;
                    try {
                        key = Integer.parseInt(slot.getKey());
                    } catch (NumberFormatException e) {
                        throw ApiError.badRequest("出诊时间格式不正确");
                    }
                    if (key < 0 || key > 20 || !slot.getValue().isJsonObject()) {
                        throw ApiError.badRequest("出诊时间格式不正确");
                    }
                    JsonObject o = slot.getValue().getAsJsonObject();
                    State.VisitAddress address = null;
                    String addressId = string(o, "address_id");
                    for (State.VisitAddress v : s.visitAddresses) {
                        if (v.doctor_id == user.user_id && String.valueOf(v.address_id).equals(addressId)) {
                            address = v;
                        }
                    }
                    if (address == null) {
                        throw ApiError.badRequest("出诊地址不存在");
                    }
                    State.Visit visit = old.get(key);
                    if (visit == null) {
                        visit = new State.Visit();
                        visit.visit_id = ++lastId;
                        visit.doctor_id = user.user_id;
                        visit.key = key;
                    }
                    visit.address_id = address.address_id;
                    visit.price = money(string(o, "price"), "挂号费用");
                    next.add(visit);
                }
                for (Iterator<State.Visit> it = s.visits.iterator(); it.hasNext(); ) {
                    if (it.next().doctor_id == user.user_id) {
                        it.remove();
                    }
                }
                s.visits.addAll(next);
                return Json.ok("保存成功");
            }
        });

        // POST, needs login: curpage -> addressList[{address_id, name, mobile, area, address,
        // is_default}], curpage, pagecount
        server.route("order/getBuyAddressList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                List<State.BuyAddress> mine = new ArrayList<State.BuyAddress>();
                for (State.BuyAddress b : req.state().buyAddresses) {
                    if (b.user_id == user.user_id) {
                        mine.add(b);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.BuyAddress b : Paging.page(req, mine, a)) {
                    list.add(buyAddressRow(b));
                }
                a.add("addressList", list);
                return a;
            }
        });

        // POST, needs login: name, mobile, city, area, address; the first one is the default
        server.route("order/addBuyAddress", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.BuyAddress b = new State.BuyAddress();
                fillBuyAddress(req, b);
                for (State.BuyAddress o : s.buyAddresses) {
                    b.address_id = Math.max(b.address_id, o.address_id);
                }
                b.address_id++;
                b.user_id = user.user_id;
                b.is_default = defaultBuyAddress(s, user.user_id) == null;
                s.buyAddresses.add(b);
                JsonObject a = Json.ok("添加成功");
                a.addProperty("address_id", String.valueOf(b.address_id));
                return a;
            }
        });

        // POST, needs login: address_id, name, mobile, city, area, address
        server.route("order/updateBuyAddress", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.BuyAddress b = buyAddress(req, req.user());
                State.BuyAddress changed = new State.BuyAddress();
                fillBuyAddress(req, changed);
                b.name = changed.name;
                b.mobile = changed.mobile;
                b.province = changed.province;
                b.city = changed.city;
                b.area = changed.area;
                b.address = changed.address;
                return Json.ok("修改成功");
            }
        });

        // POST, needs login: address_id
        server.route("order/deleteBuyAddress", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.BuyAddress b = buyAddress(req, user);
                s.buyAddresses.remove(b);
                if (b.is_default) {
                    for (State.BuyAddress o : s.buyAddresses) {
                        if (o.user_id == user.user_id) {
                            o.is_default = true;
                            break;
                        }
                    }
                }
                return Json.ok("删除成功");
            }
        });

        // POST, needs login: address_id -> the only default one
        server.route("order/setBuyAddressDefault", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.BuyAddress b = buyAddress(req, user);
                for (State.BuyAddress o : req.state().buyAddresses) {
                    if (o.user_id == user.user_id) {
                        o.is_default = o == b;
                    }
                }
                return Json.ok("设置成功");
            }
        });

        // GET, needs login -> address_id, name, mobile, area, address of the default address;
        // none: no fields
        server.route("order/getBuyAddressDefault", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.BuyAddress b = defaultBuyAddress(req.state(), user.user_id);
                if (b == null) {
                    return Json.ok("暂无默认收货地址");
                }
                JsonObject a = Json.ok("获取成功");
                for (Map.Entry<String, JsonElement> e : buyAddressRow(b).entrySet()) {
                    a.add(e.getKey(), e.getValue());
                }
                return a;
            }
        });
    }

    /** The logged-in user, who must be a doctor (else 400). */
    static State.User requireDoctor(Request req) {
        State.User user = req.user();
        if (user.is_doctor != 1) {
            throw ApiError.badRequest("您还不是医生");
        }
        return user;
    }

    /** The doctor's profile; a doctor who has none yet gets an empty one. */
    static State.Doctor profile(State s, State.User user) {
        State.Doctor d = s.doctor(user.user_id);
        if (d == null) {
            d = new State.Doctor();
            d.user_id = user.user_id;
            d.realname = user.name;
            d.picture = user.avatar;
            d.title = "";
            s.doctors.add(d);
        }
        return d;
    }

    static State.Approval approval(State s, int userId) {
        for (State.Approval a : s.doctorApprovals) {
            if (a.user_id == userId) {
                return a;
            }
        }
        return null;
    }

    static State.DoctorTitle doctorTitle(State s, int id) {
        for (State.DoctorTitle t : s.doctorTitles) {
            if (t.doctor_title_id == id) {
                return t;
            }
        }
        return null;
    }

    /** A text parameter (may be empty, to clear it); 400 past maxLength. */
    private static String text(Request req, String name, int maxLength, String label) {
        String value = req.params.get(name).trim();
        if (value.length() > maxLength) {
            throw ApiError.badRequest(String.format(Locale.CHINA, "%s不能超过%d字", label, maxLength));
        }
        return value;
    }

    /** A non-negative amount of yuan as "0.00"; 400 otherwise. */
    private static String money(Request req, String name, String label) {
        return money(req.param(name), label);
    }

    private static String money(String value, String label) {
        if (value == null || value.trim().isEmpty()) {
            throw ApiError.badRequest(label + "为空");
        }
        double amount;
        try {
            amount = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(label + "不正确");
        }
        if (amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
            throw ApiError.badRequest(label + "不正确");
        }
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** A JSON member as a string ("" when missing or null). */
    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * The OSS key a picture parameter names (our own URLs are turned back into keys); 400 with
     * the message unless it has been uploaded. Other full URLs are taken as they are.
     */
    static String requireUploaded(Request req, String value, String message) {
        String prefix = req.server.rootUrl() + "/" + StubServer.BUCKET + "/";
        String key = value.startsWith(prefix) ? value.substring(prefix.length()) : value;
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        if (!req.state().files.containsKey(StubServer.BUCKET + "/" + key)) {
            throw ApiError.badRequest(message);
        }
        return key;
    }

    /** Two uploaded pictures sent as "a,b". */
    private static String[] pictures(Request req, String name, String label) {
        String[] parts = req.require(name, label + "为空").split(",", -1);
        if (parts.length != 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()) {
            throw ApiError.badRequest(label + "需要两张");
        }
        return new String[]{
                requireUploaded(req, parts[0].trim(), label + "不存在，请重新上传"),
                requireUploaded(req, parts[1].trim(), label + "不存在，请重新上传")};
    }

    private static String pair(StubServer server, String a, String b) {
        if (a.isEmpty() && b.isEmpty()) {
            return "";
        }
        return server.fileUrl(a) + "," + server.fileUrl(b);
    }

    static String area(String province, String city, String area) {
        return province + "," + city + "," + area;
    }

    /**
     * The request's city and area (names as the region data has them) with their province:
     * {province, city, area}; 400 when missing or not a district of that city.
     */
    static String[] region(Request req) {
        String city = req.require("city", "请选择所在地区");
        String area = req.require("area", "请选择所在地区");
        List<State.Region> regions = regions(req.state());
        for (State.Region c : regions) {
            if (!"2".equals(c.level) || !c.name.equals(city)) {
                continue;
            }
            for (State.Region d : regions) {
                if ("3".equals(d.level) && d.name.equals(area) && d.pid.equals(c.area_id)) {
                    for (State.Region p : regions) {
                        if ("1".equals(p.level) && p.area_id.equals(c.pid)) {
                            return new String[]{p.name, city, area};
                        }
                    }
                }
            }
        }
        throw ApiError.badRequest("地区不正确");
    }

    /** The app's region rows, read from the class path once (none when it is not there). */
    static List<State.Region> regions(State s) {
        if (s.regions == null) {
            List<State.Region> rows = new ArrayList<State.Region>();
            InputStream in = ProfileEndpoints.class.getResourceAsStream(REGIONS);
            if (in != null) {
                try {
                    Reader reader = new InputStreamReader(in, "UTF-8");
                    try {
                        List<State.Region> read = Json.GSON.fromJson(reader, new TypeToken<List<State.Region>>() {
                        }.getType());
                        if (read != null) {
                            rows.addAll(read);
                        }
                    } finally {
                        reader.close();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            s.regions = rows;
        }
        return s.regions;
    }

    private static JsonObject visitAddressRow(State.VisitAddress v) {
        JsonObject o = new JsonObject();
        o.addProperty("address_id", String.valueOf(v.address_id));
        o.addProperty("area", area(v.province, v.city, v.area));
        o.addProperty("address", v.address);
        o.addProperty("is_default", v.is_default ? "1" : "0");
        return o;
    }

    static State.VisitAddress defaultVisitAddress(State s, int doctorId) {
        for (State.VisitAddress v : s.visitAddresses) {
            if (v.doctor_id == doctorId && v.is_default) {
                return v;
            }
        }
        return null;
    }

    /** The doctor's visit address named by address_id; 400 "地址不存在" otherwise. */
    private static State.VisitAddress visitAddress(Request req, State.User user) {
        String id = req.require("address_id");
        for (State.VisitAddress v : req.state().visitAddresses) {
            if (v.doctor_id == user.user_id && String.valueOf(v.address_id).equals(id)) {
                return v;
            }
        }
        throw ApiError.badRequest("地址不存在");
    }

    /**
     * A doctor's week as the app reads it: {"key": {visit_id, doctor_id, address_id, address,
     * price, area}}, or an empty array when there are no visiting hours.
     */
    public static JsonElement visitList(State s, int doctorId) {
        JsonObject week = new JsonObject();
        List<State.Visit> visits = new ArrayList<State.Visit>();
        for (State.Visit v : s.visits) {
            if (v.doctor_id == doctorId) {
                visits.add(v);
            }
        }
        Collections.sort(visits, new Comparator<State.Visit>() {
            @Override
            public int compare(State.Visit a, State.Visit b) {
                return a.key - b.key;
            }
        });
        for (State.Visit v : visits) {
            State.VisitAddress address = null;
            for (State.VisitAddress a : s.visitAddresses) {
                if (a.address_id == v.address_id) {
                    address = a;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("visit_id", String.valueOf(v.visit_id));
            o.addProperty("doctor_id", String.valueOf(v.doctor_id));
            o.addProperty("address_id", String.valueOf(v.address_id));
            o.addProperty("address", address == null ? "" : address.address);
            o.addProperty("price", v.price);
            o.addProperty("area", address == null ? "" : area(address.province, address.city, address.area));
            week.add(String.valueOf(v.key), o);
        }
        if (week.size() == 0) {
            return new JsonArray();
        }
        return week;
    }

    private static JsonObject buyAddressRow(State.BuyAddress b) {
        JsonObject o = new JsonObject();
        o.addProperty("address_id", String.valueOf(b.address_id));
        o.addProperty("name", b.name);
        o.addProperty("mobile", b.mobile);
        o.addProperty("area", area(b.province, b.city, b.area));
        o.addProperty("address", b.address);
        o.addProperty("is_default", b.is_default ? "1" : "0");
        return o;
    }

    /** name, mobile, city, area, address of the request into b; 400 on a missing or wrong one. */
    private static void fillBuyAddress(Request req, State.BuyAddress b) {
        b.name = req.require("name", "收货人姓名为空");
        b.mobile = req.require("mobile", "手机号为空");
        if (!b.mobile.matches("1\\d{10}")) {
            throw ApiError.badRequest("手机号格式不正确");
        }
        String[] region = region(req);
        b.province = region[0];
        b.city = region[1];
        b.area = region[2];
        b.address = req.require("address", "详细地址为空");
    }

    static State.BuyAddress defaultBuyAddress(State s, int userId) {
        for (State.BuyAddress b : s.buyAddresses) {
            if (b.user_id == userId && b.is_default) {
                return b;
            }
        }
        return null;
    }

    /** The user's shipping address named by address_id; 400 "地址不存在" otherwise. */
    private static State.BuyAddress buyAddress(Request req, State.User user) {
        String id = req.require("address_id");
        for (State.BuyAddress b : req.state().buyAddresses) {
            if (b.user_id == user.user_id && String.valueOf(b.address_id).equals(id)) {
                return b;
            }
        }
        throw ApiError.badRequest("地址不存在");
    }

    /** Placeholder pictures for the seeded qualifications, so the screens show them. */
    private static void seedPictures(StubServer server) {
        for (State.Approval a : server.state.doctorApprovals) {
            for (String key : new String[]{a.picture, a.id_card_front, a.id_card_reverse,
                    a.certification_certificate, a.certification_title}) {
                server.placeholderPicture(key, 96, 64, 0.3f, 0.9f);
            }
        }
    }
}
