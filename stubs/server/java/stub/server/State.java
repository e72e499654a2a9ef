// Stand-in for the app's backend server (not the real one): its in-memory data.
package stub.server;

import com.sun.net.httpserver.Headers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the server knows, in memory. The lists are seeded from /stub-data.json (same
 * field names as there); the transient stores start empty. Tests may read and change all of it;
 * to do so while the server runs, hold the lock: {@code synchronized (server.state) {...}}.
 * Pictures are object keys in the OSS stand-in ("images/x.png"), see {@link StubServer#fileUrl}.
 */
public class State {

    public List<User> users = new ArrayList<User>();
    public List<Department> departments = new ArrayList<Department>();
    public List<Doctor> doctors = new ArrayList<Doctor>();
    public List<Banner> banners = new ArrayList<Banner>();
    public List<NewsCategory> newsCategories = new ArrayList<NewsCategory>();

    /** What system/getAndroidVersion answers. */
    public String latestVersion = "1.0.0";
    public int needUpdate;

    /** api_token -> user; a login replaces the user's earlier token. */
    public final transient Map<String, User> tokens = new LinkedHashMap<String, User>();
    /** mobile -> last SMS code sent to it. */
    public final transient Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** mobile -> the type ("signup" | "resetPassword") that last code was sent for. */
    public final transient Map<String, String> smsCodeTypes = new LinkedHashMap<String, String>();
    /** The OSS stand-in and static files: path below the server root ("jinjia/images/a.png") -> bytes. */
    public final transient Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    public static class User {
        public int user_id;
        public String mobile;
        /** As the app sends it: LoginActivity posts the typed password as plain text. */
        public String password;
        public String nickname = "";
        public String avatar = "";
        public String name = "";
        public String sex = "";
        /** 1 = doctor, 0 = normal user. */
        public int is_doctor;
        /** Bound third-party accounts: platform ("weixin" | "qq") -> openid. */
        public Map<String, String> openids = new LinkedHashMap<String, String>();
        public transient String api_token;
        public transient String rcloud_token;
    }

    public static class Department {
        public int department_id;
        public String name;
        public int sort;
    }

    /** A doctor's profile; user_id is the doctor's account, and it is the app's doctor_id. */
    public static class Doctor {
        public int user_id;
        public String realname;
        public String picture = "";
        public int department_id;
        public String title;
        public String hospital = "";
        public String area = "";
        public String skills = "";
        /** 简介 and 公告 of the doctor's profile page. */
        public String skill_detail = "";
        public String notice = "";
        public String price = "0.00";
        public String re_price = "0.00";
        public int buy_num;
        public String score = "5.00";
        /** Shown on the home tab. */
        public boolean recommend;
    }

    public static class Banner {
        public int banner_id;
        public String title;
        public String picture;
        /** Link opened on tap: an OSS key of a page (resolved like pictures) or a full URL. */
        public String url;
    }

    public static class NewsCategory {
        public int category_id;
        public String category_title;
    }

    /** Reads the seed /stub-data.json from the class path. */
    public static State load() {
        InputStream in = State.class.getResourceAsStream("/stub-data.json");
        if (in == null) {
            throw new IllegalStateException("stub-data.json is not on the class path");
        }
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                return Json.GSON.fromJson(reader, State.class);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public User userById(int userId) {
        for (User u : users) {
            if (u.user_id == userId) {
                return u;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The user who bound this platform account, or null. */
    public User userByOpenid(String platform, String openid) {
        for (User u : users) {
            if (openid.equals(u.openids.get(platform))) {
                return u;
            }
        }
        return null;
    }

    public Department department(int departmentId) {
        for (Department d : departments) {
            if (d.department_id == departmentId) {
                return d;
            }
        }
        return null;
    }

    public Doctor doctor(int userId) {
        for (Doctor d : doctors) {
            if (d.user_id == userId) {
                return d;
            }
        }
        return null;
    }

    /** Gives the user a fresh api_token (the old one stops working) and returns it. */
    public String issueToken(User user) {
        if (user.api_token != null) {
            tokens.remove(user.api_token);
        }
        user.api_token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.api_token, user);
        if (user.rcloud_token == null) {
            user.rcloud_token = "rc" + UUID.randomUUID().toString().replace("-", "");
        }
        return user.api_token;
    }

    /** The user whose api_token header this is; 403 "请先登录" when missing or unknown. */
    public User requireUser(Headers headers) {
        String token = headers.getFirst("api_token");
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            throw ApiError.notLoggedIn();
        }
        return user;
    }

    // ---- Profiles (issue 9): doctor titles, qualification approvals, visit addresses and weekly
    // visiting hours of doctors, shipping addresses of users. Seeded from the keys of the same
    // names; regions are the app's own region data (assets/china_city.txt), read on first use.

    public List<DoctorTitle> doctorTitles = new ArrayList<DoctorTitle>();
    public List<Approval> doctorApprovals = new ArrayList<Approval>();
    public List<VisitAddress> visitAddresses = new ArrayList<VisitAddress>();
    public List<Visit> visits = new ArrayList<Visit>();
    public List<BuyAddress> buyAddresses = new ArrayList<BuyAddress>();
    public transient List<Region> regions;

    public static class DoctorTitle {
        public int doctor_title_id;
        public String name;
    }

    /** A doctor's qualification: status unapproved | approving | approve_fail | approved. */
    public static class Approval {
        public int user_id;
        public String status = "unapproved";
        public String realname = "";
        /** OSS keys (or full URLs) of the doctor's photo and the four certificate pictures. */
        public String picture = "";
        public String id_card = "";
        public String sex = "";
        /** doctor_title_id, 0 = none chosen. */
        public int title;
        public String id_card_front = "";
        public String id_card_reverse = "";
        public String certification_certificate = "";
        public String certification_title = "";
    }

    /** Where a doctor sees patients; area parts as in the region data. */
    public static class VisitAddress {
        public int address_id;
        public int doctor_id;
        public String province;
        public String city;
        public String area;
        public String address;
        public boolean is_default;
    }

    /**
     * One slot of a doctor's week: key 0-20 = 7 * period (0 morning, 1 afternoon, 2 evening) +
     * day of week (0 Sunday .. 6 Saturday).
     */
    public static class Visit {
        public int visit_id;
        public int doctor_id;
        public int key;
        public int address_id;
        public String price;
    }

    /** A user's shipping address. */
    public static class BuyAddress {
        public int address_id;
        public int user_id;
        public String name;
        public String mobile;
        public String province;
        public String city;
        public String area;
        public String address;
        public boolean is_default;
    }

    /** A row of the region data: level 1 province, 2 city, 3 district; pid = parent's area_id. */
    public static class Region {
        public String area_id;
        public String pid;
        public String name;
        public String level;
        public String merger_name;
    }
}
