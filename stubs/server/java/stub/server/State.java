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
            // The chat service connects as the user id that follows "rc" (io.rong stand-in).
            user.rcloud_token = "rc" + user.user_id;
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

    // ---- Wallet: balances, account flow, recharge orders, withdrawals, bank cards, pay passwords ----

    /** Seeded from the "wallet" key. */
    public Wallet wallet = new Wallet();

    public static class Wallet {
        /** The banks a card can be opened at; bank_id 1..5 in the app's order (its C.BANK_* tables). */
        public List<Bank> banks = new ArrayList<Bank>();
        /** Balance and pay password per user; a user without one has 0.00 and no pay password. */
        public List<Account> accounts = new ArrayList<Account>();
        /** Account flow entries of all users, oldest first. */
        public List<Flow> flows = new ArrayList<Flow>();
        public List<BankCard> bankcards = new ArrayList<BankCard>();
        public List<Recharge> recharges = new ArrayList<Recharge>();
        public List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();

        /** The user's account, made (0.00, no pay password) on first use. */
        public Account account(int userId) {
            for (Account a : accounts) {
                if (a.user_id == userId) {
                    return a;
                }
            }
            Account a = new Account();
            a.user_id = userId;
            accounts.add(a);
            return a;
        }

        public Bank bank(int bankId) {
            for (Bank b : banks) {
                if (b.bank_id == bankId) {
                    return b;
                }
            }
            return null;
        }

        /** The user's cards, the default one first, then newest first. */
        public List<BankCard> cards(int userId) {
            List<BankCard> out = new ArrayList<BankCard>();
            for (BankCard c : bankcards) {
                if (c.user_id == userId) {
                    out.add(0, c);
                }
            }
            for (int i = 0; i < out.size(); i++) {
                if (out.get(i).is_default == 1) {
                    out.add(0, out.remove(i));
                    break;
                }
            }
            return out;
        }

        /** The user's card with this id, or null. */
        public BankCard card(int userId, int bankcardId) {
            for (BankCard c : bankcards) {
                if (c.user_id == userId && c.bankcard_id == bankcardId) {
                    return c;
                }
            }
            return null;
        }

        /** The user's flow entries, newest first. */
        public List<Flow> flows(int userId) {
            List<Flow> out = new ArrayList<Flow>();
            for (Flow f : flows) {
                if (f.user_id == userId) {
                    out.add(0, f);
                }
            }
            return out;
        }

        public int nextBankcardId() {
            int id = 0;
            for (BankCard c : bankcards) {
                id = Math.max(id, c.bankcard_id);
            }
            return id + 1;
        }
    }

    public static class Bank {
        public int bank_id;
        public String name;
    }

    public static class Account {
        public int user_id;
        public java.math.BigDecimal balance = java.math.BigDecimal.ZERO;
        /** Six digits as the app sends them; null until the user sets one. */
        public String pay_password;
    }

    public static class Flow {
        public int user_id;
        public String sn;
        public String name;
        /** "inflow" or "outflow" (the app shows outflow as -, everything else as +). */
        public String type;
        public java.math.BigDecimal amount;
        /** "consult" | "recharge" | "withdraw" ... */
        public String category;
        /** As shown: "yyyy-MM-dd HH:mm". */
        public String created_time;
    }

    public static class BankCard {
        public int bankcard_id;
        public int user_id;
        public int bank_id;
        /** The holder's name. */
        public String name;
        public String idcard;
        public String number;
        public String mobile = "";
        /** 1 = the user's default card. */
        public int is_default;
    }

    /** A recharge order: "created" until the payment service reports it paid. */
    public static class Recharge {
        public String sn;
        public int user_id;
        public String payment;
        public java.math.BigDecimal amount;
        public String status = "created";
        public String created_time;
    }

    /** A withdrawal to a bank card: "applied" until it is paid out. */
    public static class Withdrawal {
        public String sn;
        public int user_id;
        public int bankcard_id;
        public java.math.BigDecimal amount;
        public String status = "applied";
        public String created_time;
    }

    // Settings area (user/sendFeedBack, help, message/*): seeded help topics and system messages.
    public List<Help> helps = new ArrayList<Help>();
    /** System messages of every user, oldest first; each belongs to one user_id. */
    public List<Message> messages = new ArrayList<Message>();
    /** Feedback sent by users, oldest first. */
    public final transient List<Feedback> feedbacks = new ArrayList<Feedback>();

    public static class Help {
        public int id;
        public String title;
        public String content;
    }

    public static class Message {
        public int message_id;
        public int user_id;
        public String content;
        public String created_time;
        public boolean is_read;
    }

    public static class Feedback {
        public int feedback_id;
        public int user_id;
        public String content;
        public String created_time;
    }

    public Message message(int messageId) {
        for (Message m : messages) {
            if (m.message_id == messageId) {
                return m;
            }
        }
        return null;
    }

    // ---- 经典 (classic library): books, encyclopedia, formulas, materials, diet, pulse, tongue,
    // symptoms, physicians and medical cases; seeded from the data file's "classic" key.

    public Classic classic = new Classic();

    public static class Classic {
        public List<Book> books = new ArrayList<Book>();
        public List<Encyclopedia> encyclopedia = new ArrayList<Encyclopedia>();
        /** Formulas (class "medicine") and patent medicines (class "cpmedicine"). */
        public List<Medicine> medicines = new ArrayList<Medicine>();
        /** Formula categories: pid 0 = first level of a class (symptom | disease | sickness). */
        public List<MedicineCategory> medicineCategories = new ArrayList<MedicineCategory>();
        public List<MaterialEffect> materialEffects = new ArrayList<MaterialEffect>();
        public List<Material> materials = new ArrayList<Material>();
        /** Diet categories of class "ingredients" (品类), "diet" (形态) and "effect" (功效). */
        public List<DietCategory> dietCategories = new ArrayList<DietCategory>();
        /** Food ingredients (class "ingredients") and medicinal diets (class "diet"). */
        public List<Diet> diets = new ArrayList<Diet>();
        public List<Pulse> pulses = new ArrayList<Pulse>();
        public List<Tongue> tongues = new ArrayList<Tongue>();
        /** The one symptom table: the classic list, the self-diagnosis and the home search share its ids. */
        public List<Symptom> symptoms = new ArrayList<Symptom>();
        public List<Physician> physicians = new ArrayList<Physician>();
        public List<MedicineRecord> medicineRecords = new ArrayList<MedicineRecord>();

        public Symptom symptom(int symptomId) {
            for (Symptom s : symptoms) {
                if (s.symptom_id == symptomId) {
                    return s;
                }
            }
            return null;
        }
    }

    public static class Book {
        public int book_id;
        public String name;
        public String cover = "";
        /** In reading order. */
        public List<BookChapter> chapters = new ArrayList<BookChapter>();
    }

    public static class BookChapter {
        public int book_chapter_id;
        public String volume = "";
        public String title;
        public String content = "";
    }

    public static class Encyclopedia {
        public int encyclopedia_id;
        public String name;
        public String pinyin = "";
        /** HTML body. */
        public String content = "";
    }

    public static class Medicine {
        public int medicine_id;
        public String name;
        /** "medicine" (方剂) or "cpmedicine" (中成药). */
        public String classes;
        /** Second-level MedicineCategory ids the formula is listed under. */
        public List<Integer> categories = new ArrayList<Integer>();
        public String content = "";
    }

    public static class MedicineCategory {
        public int category_id;
        public String category_title;
        public String classes;
        public int pid;
    }

    public static class MaterialEffect {
        public int effect_id;
        public String effect_title;
    }

    public static class Material {
        public int material_id;
        public String name;
        public String cover = "";
        /** One of 寒 凉 平 温 热. */
        public String property;
        /** Tastes, e.g. ["甘", "苦"]. */
        public List<String> flavor = new ArrayList<String>();
        public List<Integer> effects = new ArrayList<Integer>();
        public String content = "";
    }

    public static class DietCategory {
        public int category_id;
        public String category_title;
        public String classes;
    }

    public static class Diet {
        public int diet_id;
        public String name;
        public String cover = "";
        /** "ingredients" (食材) or "diet" (药膳). */
        public String classes;
        /** DietCategory id of the same class (品类 / 形态). */
        public int category;
        /** Ingredients only: one of 寒 凉 平 温 热, and the tastes. */
        public String property = "";
        public List<String> flavor = new ArrayList<String>();
        /** Diets only: DietCategory ids of class "effect". */
        public List<Integer> effects = new ArrayList<Integer>();
        public String content = "";
    }

    public static class Pulse {
        public int pulse_id;
        public String name;
        /** 脉位 / 脉数 / 脉形 / 脉势 */
        public String classes;
        public String content = "";
    }

    public static class Tongue {
        public int tongue_id;
        public String name;
        public String picture = "";
        /** 舌体 / 舌苔 */
        public String classes;
        public String content = "";
    }

    public static class Symptom {
        public int symptom_id;
        public String name;
        public String content = "";
    }

    public static class Physician {
        public int physician_id;
        public String name;
        public String cover = "";
        public String content = "";
    }

    public static class MedicineRecord {
        public int medicine_record_id;
        public String name;
        public String tags = "";
        public String doctor;
        public String summary = "";
        /** The formula the case used; 0 = none. */
        public int medicine_id;
        public String content = "";
    }

    // ---- News: articles seeded under "news"; likes, collections, comments per user ----

    public List<News> news = new ArrayList<News>();
    public final transient List<NewsMark> newsFavors = new ArrayList<NewsMark>();
    public final transient List<NewsMark> newsCollections = new ArrayList<NewsMark>();
    public final transient List<NewsComment> newsComments = new ArrayList<NewsComment>();
    /** Last id given to a collection (news_collection_id) or a comment (comment_id). */
    public transient int lastNewsMarkId;

    /** An article of a news category; banner_picture set: shown in its category's banner. */
    public static class News {
        public int news_id;
        public int category_id;
        public String title;
        public String summary = "";
        public String cover = "";
        public String banner_picture = "";
        /** The article body as HTML. */
        public String content = "";
        public String created_time;
    }

    /** A user's like or collection of an article; id is the news_collection_id of a collection. */
    public static class NewsMark {
        public int id;
        public int news_id;
        public int user_id;
        public String created_time;
    }

    /** A comment as the app sends it: "$$reply-nickname$$reply-user_id$$text". */
    public static class NewsComment {
        public int comment_id;
        public int news_id;
        public int user_id;
        public String comment;
        public String created_time;
    }

    // ---- Profiles: doctor titles, qualification approvals, visit addresses and weekly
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

    // ---- Doctors: patients, followed doctors, evaluations, consultation orders ----

    /** Seeded from the "consult" key. */
    public Consult consult = new Consult();

    public static class Consult {
        /** Patients (family members) of all users; one of a user's may be the default. */
        public List<Patient> patients = new ArrayList<Patient>();
        /** Followed doctors, oldest first. */
        public List<Favor> favors = new ArrayList<Favor>();
        /** Evaluations of doctors, oldest first. */
        public List<Evaluation> evaluations = new ArrayList<Evaluation>();
        public List<ConsultOrder> orders = new ArrayList<ConsultOrder>();
        /** Self-diagnosis results kept per patient; a booking names its major symptom from the latest. */
        public List<Diagnosis> diagnoses = new ArrayList<Diagnosis>();
        /** The answers of consult/getHabitList and consult/getStageList. */
        public List<String> habits = new ArrayList<String>();
        public List<String> stages = new ArrayList<String>();

        /** The user's patients in the order they were added. */
        public List<Patient> patients(int userId) {
            List<Patient> out = new ArrayList<Patient>();
            for (Patient p : patients) {
                if (p.user_id == userId) {
                    out.add(p);
                }
            }
            return out;
        }

        public Patient patient(int userId, int patientId) {
            for (Patient p : patients) {
                if (p.user_id == userId && p.patient_id == patientId) {
                    return p;
                }
            }
            return null;
        }

        public Patient defaultPatient(int userId) {
            for (Patient p : patients) {
                if (p.user_id == userId && p.is_default == 1) {
                    return p;
                }
            }
            return null;
        }

        public int nextPatientId() {
            int id = 0;
            for (Patient p : patients) {
                id = Math.max(id, p.patient_id);
            }
            return id + 1;
        }

        public Favor favor(int userId, int doctorId) {
            for (Favor f : favors) {
                if (f.user_id == userId && f.doctor_id == doctorId) {
                    return f;
                }
            }
            return null;
        }

        /** The doctor's evaluations, newest first. */
        public List<Evaluation> evaluations(int doctorId) {
            List<Evaluation> out = new ArrayList<Evaluation>();
            for (Evaluation e : evaluations) {
                if (e.doctor_id == doctorId) {
                    out.add(0, e);
                }
            }
            return out;
        }

        public ConsultOrder order(String orderSn) {
            for (ConsultOrder o : orders) {
                if (o.order_sn.equals(orderSn)) {
                    return o;
                }
            }
            return null;
        }

        /** The user's orders with this doctor in one of the given states. */
        public List<ConsultOrder> orders(int userId, int doctorId, String... statuses) {
            List<ConsultOrder> out = new ArrayList<ConsultOrder>();
            for (ConsultOrder o : orders) {
                if (o.user_id == userId && o.doctor_id == doctorId && java.util.Arrays.asList(statuses).contains(o.status)) {
                    out.add(o);
                }
            }
            return out;
        }

        /** The patient's latest self-diagnosis, or null. */
        public Diagnosis latestDiagnosis(int patientId) {
            Diagnosis latest = null;
            for (Diagnosis d : diagnoses) {
                if (d.patient_id == patientId) {
                    latest = d;
                }
            }
            return latest;
        }

        public int nextEvaluationId() {
            int id = 0;
            for (Evaluation e : evaluations) {
                id = Math.max(id, e.doctor_evaluation_id);
            }
            return id + 1;
        }

        public static class Patient {
            public int patient_id;
            public int user_id;
            public String name;
            /** "male" | "female" */
            public String sex;
            public int age;
            public String medical_history = "";
            public String allergic_history = "";
            /** 1 = the user's default patient (at most one). */
            public int is_default;
        }

        /** A user follows a doctor (user_id of the doctor's account). */
        public static class Favor {
            public int user_id;
            public int doctor_id;
        }

        public static class Evaluation {
            public int doctor_evaluation_id;
            public String order_sn;
            /** Who wrote it. */
            public int user_id;
            public int doctor_id;
            /** 1..5 stars. */
            public int score;
            public String content;
            /** Unix seconds. */
            public long created_time;
        }

        /**
         * A consultation: "unpaid" until its payment is made (alipay / wxpay orders stay so, the
         * billing stand-ins never pay), "paid" (waiting for the doctor), "consulting", "finished".
         */
        public static class ConsultOrder {
            public String order_sn;
            public int user_id;
            public int doctor_id;
            public int patient_id;
            public int archive_id;
            public int major_symptom_id;
            public String habit = "";
            public String stage = "";
            public int duration;
            public String duration_unit;
            public String disease = "";
            public java.math.BigDecimal total_price;
            /** "none" | "balance" | "alipay" | "wxpay" */
            public String payment;
            public String status;
            /** 1 = a follow-up consultation (charged the doctor's re_price). */
            public int is_reconsult;
            /** 1 once the user has evaluated the doctor for it. */
            public int is_evaluated;
            public String created_time;
        }

        /** A self-diagnosis of a patient: the symptoms chosen (symptom ids). */
        public static class Diagnosis {
            public int archive_id;
            public int user_id;
            public int patient_id;
            public List<Integer> symptoms = new ArrayList<Integer>();
            public String created_time;
        }
    }

    // ---- Archives: self-diagnosis choices, the constitution test, health archives.
    // Seeded from the "archives" key. A self-diagnosis archive is a consult.diagnoses entry; the
    // constitution tests and the prescriptions of consultations are kept here. archive_ids are
    // shared by all three kinds.

    public Archives archives = new Archives();

    public static class Archives {
        public List<BodyPart> bodyParts = new ArrayList<BodyPart>();
        /** The classic.symptoms a body part offers, in the order shown. */
        public List<BodySymptom> bodySymptoms = new ArrayList<BodySymptom>();
        /** Tongue and pulse choices of the self-diagnosis. */
        public List<Sign> signs = new ArrayList<Sign>();
        /** The symptoms and signs each classic formula treats. */
        public List<Indication> indications = new ArrayList<Indication>();
        public List<Constitution> constitutions = new ArrayList<Constitution>();
        public List<OptionCategory> optionCategories = new ArrayList<OptionCategory>();
        /** The constitution test's choices, in the order shown. */
        public List<Option> options = new ArrayList<Option>();
        public List<ConstitutionArchive> constitutionArchives = new ArrayList<ConstitutionArchive>();
        public List<PrescriptionArchive> prescriptionArchives = new ArrayList<PrescriptionArchive>();

        public Sign sign(int symptomId) {
            for (Sign s : signs) {
                if (s.symptom_id == symptomId) {
                    return s;
                }
            }
            return null;
        }

        public Constitution constitution(int constitutionId) {
            for (Constitution c : constitutions) {
                if (c.constitution_id == constitutionId) {
                    return c;
                }
            }
            return null;
        }

        public Option option(int optionId) {
            for (Option o : options) {
                if (o.option_id == optionId) {
                    return o;
                }
            }
            return null;
        }
    }

    public static class BodyPart {
        public int body_part_id;
        public String name;
    }

    public static class BodySymptom {
        public int symptom_id;
        public int body_part_id;
        /** Non-empty: one item of the group of this name. */
        public String group_name = "";
        /** 1 = marked as a key symptom. */
        public int is_significant;
        /** "male" | "female": only for patients of that sex; empty for all. */
        public String sex = "";
        public String description = "";
    }

    /** A tongue (classic.tongues, kind "tongue") or pulse (classic.pulses, kind "pulse") choice. */
    public static class Sign {
        public int symptom_id;
        public String kind;
        public int related_id;
    }

    public static class Indication {
        public int medicine_id;
        public List<Integer> symptoms = new ArrayList<Integer>();
    }

    public static class Constitution {
        public int constitution_id;
        public String name;
        /** HTML body of its detail page. */
        public String content = "";
    }

    public static class OptionCategory {
        public int category_id;
        public String name;
    }

    /** A choice of the constitution test: the constitutions and 六经 it points to. */
    public static class Option {
        public int option_id;
        public int category_id;
        public String name;
        /** A classic.symptoms id it stands for, 0 = none. */
        public int symptom_id;
        public List<Integer> constitutions = new ArrayList<Integer>();
        public List<String> channels = new ArrayList<String>();
    }

    /** A constitution test of a patient: the options chosen. */
    public static class ConstitutionArchive {
        public int archive_id;
        public int user_id;
        public int patient_id;
        public List<Integer> options = new ArrayList<Integer>();
        public String created_time;
    }

    /** The prescription a doctor wrote in a consultation, kept in the patient's archive. */
    public static class PrescriptionArchive {
        public int archive_id;
        public int user_id;
        public int patient_id;
        public String order_sn;
        public int doctor_id;
        public String syndrome = "";
        public String pathogeny = "";
        public String treatment = "";
        /** 帖数 */
        public int number;
        public String prescribed = "";
        public List<Dose> materials = new ArrayList<Dose>();
        public List<Dose> cpmedicines = new ArrayList<Dose>();
        public String created_time;
    }

    /** A herb (material_id) or patent medicine (medicine_id) of a prescription with its dosage. */
    public static class Dose {
        public int material_id;
        public int medicine_id;
        public String name;
        public String dosage;
    }

    // ---- Chat and prescriptions: quick replies, the pharmacy (herbs with their prices,
    // the formulas' herbs, patent medicine prices), doctors' custom formulas, prescriptions ----

    /** Seeded from the "pharmacy" key. */
    public Pharmacy pharmacy = new Pharmacy();

    public static class Pharmacy {
        /** The herbs a prescription may hold (material ids as in the classic library). */
        public List<Herb> herbs = new ArrayList<Herb>();
        /** The herbs of the classic formulas (class "medicine"), by medicine_id. */
        public List<Formula> formulas = new ArrayList<Formula>();
        /** The prices of the classic patent medicines (class "cpmedicine"), by medicine_id. */
        public List<PatentMedicine> patentMedicines = new ArrayList<PatentMedicine>();
        /** Postage of a medicine order, and the fee for decocting one 帖. */
        public java.math.BigDecimal postage = java.math.BigDecimal.ZERO;
        public java.math.BigDecimal decoction = java.math.BigDecimal.ZERO;
        public List<QuickReply> quickReplies = new ArrayList<QuickReply>();
        public List<CustomFormula> customFormulas = new ArrayList<CustomFormula>();
        /** At most one per consultation order. */
        public List<Prescription> prescriptions = new ArrayList<Prescription>();

        public Herb herb(int materialId) {
            for (Herb h : herbs) {
                if (h.material_id == materialId) {
                    return h;
                }
            }
            return null;
        }

        public Formula formula(int medicineId) {
            for (Formula f : formulas) {
                if (f.medicine_id == medicineId) {
                    return f;
                }
            }
            return null;
        }

        public PatentMedicine patentMedicine(int medicineId) {
            for (PatentMedicine m : patentMedicines) {
                if (m.medicine_id == medicineId) {
                    return m;
                }
            }
            return null;
        }

        /** The doctor's quick replies in their order. */
        public List<QuickReply> quickReplies(int doctorId) {
            List<QuickReply> out = new ArrayList<QuickReply>();
            for (QuickReply r : quickReplies) {
                if (r.doctor_id == doctorId) {
                    out.add(r);
                }
            }
            java.util.Collections.sort(out, new java.util.Comparator<QuickReply>() {
                @Override
                public int compare(QuickReply a, QuickReply b) {
                    return a.sort - b.sort;
                }
            });
            return out;
        }

        /** The doctor's custom formulas, newest first. */
        public List<CustomFormula> customFormulas(int doctorId) {
            List<CustomFormula> out = new ArrayList<CustomFormula>();
            for (CustomFormula f : customFormulas) {
                if (f.doctor_id == doctorId) {
                    out.add(0, f);
                }
            }
            return out;
        }

        public Prescription prescription(String orderSn) {
            for (Prescription p : prescriptions) {
                if (p.order_sn.equals(orderSn)) {
                    return p;
                }
            }
            return null;
        }
    }

    /** A herb; price in yuan per gram. */
    public static class Herb {
        public int material_id;
        public String name;
        public java.math.BigDecimal price;
    }

    /** One herb of a formula or a prescription; dosage in grams (a formula's per unit of ratio). */
    public static class HerbDose {
        public int material_id;
        public String name;
        public java.math.BigDecimal dosage;
    }

    public static class Formula {
        public int medicine_id;
        public List<HerbDose> materials = new ArrayList<HerbDose>();
    }

    /** A patent medicine; price in yuan per box. */
    public static class PatentMedicine {
        public int medicine_id;
        public java.math.BigDecimal price;
    }

    /** Boxes of a patent medicine in a prescription. */
    public static class Boxes {
        public int medicine_id;
        public String name;
        public int num;
    }

    public static class QuickReply {
        public int quick_reply_id;
        public int doctor_id;
        public String content;
        public int sort;
    }

    /** A doctor's custom formula (自定方): the grams as written, and the ratio they were written at. */
    public static class CustomFormula {
        public int user_medicine_id;
        public int doctor_id;
        /** The classic formula it was made from, 0 when none. */
        public int medicine_id;
        public String name;
        public List<HerbDose> materials = new ArrayList<HerbDose>();
        public int ratio = 1;
        public String created_time;
    }

    /** The doctor's prescription for a consultation order: number 帖 of the herbs, and patent medicines. */
    public static class Prescription {
        public String order_sn;
        public String syndrome = "";
        public String pathogeny = "";
        public String treatment = "";
        public String prescribed = "";
        public String remarks = "";
        public int number;
        public List<HerbDose> materials = new ArrayList<HerbDose>();
        public List<Boxes> cpmedicines = new ArrayList<Boxes>();
        public String created_time;
    }

    // ---- Medicine orders: a prescription's medicines bought and sent to an address ----

    public List<MedicineOrder> medicineOrders = new ArrayList<MedicineOrder>();

    /**
     * "created" (unpaid; the billing stand-ins never pay) -> "paid" -> "shipped" -> "finished",
     * or "created" -> "cancelled". Finished and cancelled orders may be hidden (deleted by the user).
     */
    public static class MedicineOrder {
        public int medicine_order_id;
        public String order_sn;
        public int user_id;
        /** The consultation whose prescription is bought. */
        public String consult_order_sn;
        public String title;
        public List<HerbDose> materials = new ArrayList<HerbDose>();
        public List<Boxes> cpmedicines = new ArrayList<Boxes>();
        /** 帖 of the herbs, 0 when there are none. */
        public int material_num;
        public int is_decoction;
        public java.math.BigDecimal prescription_price;
        public java.math.BigDecimal postage_price;
        /** The fee for decocting one 帖. */
        public java.math.BigDecimal decoction_price;
        public java.math.BigDecimal total_price;
        /** Where it goes: the buy address at the time of ordering. */
        public String name;
        public String mobile;
        public String address;
        public String status = "created";
        public String payment = "";
        public String express = "";
        public String express_no = "";
        public boolean hidden;
        public String created_time;
    }

    public MedicineOrder medicineOrder(String orderSn) {
        for (MedicineOrder o : medicineOrders) {
            if (o.order_sn.equals(orderSn)) {
                return o;
            }
        }
        return null;
    }

    /** The shop sends a paid order with the given courier (paid -> shipped). */
    public MedicineOrder shipMedicineOrder(String orderSn, String express, String expressNo) {
        MedicineOrder o = medicineOrder(orderSn);
        if (o == null || !o.status.equals("paid")) {
            throw new IllegalStateException("only a paid order can be shipped: " + orderSn);
        }
        o.status = "shipped";
        o.express = express;
        o.express_no = expressNo;
        return o;
    }
}
