// Stand-in for the app's backend server (not the real one): account endpoints.
package stub.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Random;

/** user/sendTextCode (the SMS gateway), user/login, user/getUserBasicInfo; the rest is in AccountEndpoints. */
public final class UserEndpoints {

    public static final String TYPE_SIGNUP = "signup";
    public static final String TYPE_RESET_PASSWORD = "resetPassword";

    private static final Random RANDOM = new SecureRandom();

    private UserEndpoints() {
    }

    public static void register(StubServer server) {
        // POST mobile, type (signup | resetPassword) -> stores a 6-digit code, logs it
        server.route("user/sendTextCode", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String mobile = requireMobile(req);
                String type = req.require("type");
                boolean known = req.state().userByMobile(mobile) != null;
                if (TYPE_SIGNUP.equals(type)) {
                    if (known) {
                        throw ApiError.badRequest("该手机号已注册");
                    }
                } else if (TYPE_RESET_PASSWORD.equals(type)) {
                    if (!known) {
                        throw ApiError.badRequest("该手机号未注册");
                    }
                } else {
                    throw ApiError.badRequest("验证码类型错误");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                req.state().smsCodes.put(mobile, code);
                req.state().smsCodeTypes.put(mobile, type);
                StubServer.log("SMS to " + mobile + " (" + type + "): code " + code);
                return Json.ok("验证码已发送");
            }
        });

        // POST mobile, password (plain, as typed), dev_token, dev_type, dev_os
        // -> mobile, nickname, user_id, api_token, rcloud_token, avatar, is_doctor (LoginActivity)
        server.route("user/login", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String mobile = req.require("mobile", "请输入手机号");
                String password = req.require("password", "请输入密码");
                State.User user = req.state().userByMobile(mobile);
                if (user == null) {
                    throw ApiError.badRequest("该手机号未注册");
                }
                if (!user.password.equals(password)) {
                    throw ApiError.badRequest("密码错误");
                }
                req.state().issueToken(user);
                return loginAnswer(req, user, "登录成功");
            }
        });

        // GET, needs login -> user_id, nickname, mobile, avatar, is_doctor
        server.route("user/getUserBasicInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                JsonObject a = Json.ok("获取成功");
                a.addProperty("user_id", user.user_id);
                a.addProperty("nickname", user.nickname);
                a.addProperty("mobile", user.mobile);
                a.addProperty("avatar", req.server.fileUrl(user.avatar));
                a.addProperty("is_doctor", String.valueOf(user.is_doctor));
                return a;
            }
        });
    }

    /** The answer of a login: mobile, nickname, user_id, api_token, rcloud_token, avatar, is_doctor. */
    public static JsonObject loginAnswer(Request req, State.User user, String message) {
        JsonObject a = Json.ok(message);
        a.addProperty("mobile", user.mobile);
        a.addProperty("nickname", user.nickname);
        a.addProperty("user_id", user.user_id);
        a.addProperty("api_token", user.api_token);
        a.addProperty("rcloud_token", user.rcloud_token);
        a.addProperty("avatar", req.server.fileUrl(user.avatar));
        a.addProperty("is_doctor", String.valueOf(user.is_doctor));
        return a;
    }

    /** 400 "验证码错误" unless text_code is the last code sent to mobile for this type. */
    public static void checkSmsCode(Request req, String mobile, String type) {
        String code = req.param("text_code");
        if (code == null || !code.equals(req.state().smsCodes.get(mobile))
                || !type.equals(req.state().smsCodeTypes.get(mobile))) {
            throw ApiError.badRequest("验证码错误");
        }
    }

    /** Forgets the mobile's SMS code once it has been used. */
    public static void useSmsCode(Request req, String mobile) {
        req.state().smsCodes.remove(mobile);
        req.state().smsCodeTypes.remove(mobile);
    }

    /** The "mobile" field: 11 digits starting with 1, else 400. */
    public static String requireMobile(Request req) {
        String mobile = req.require("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw ApiError.badRequest("手机号格式不正确");
        }
        return mobile;
    }
}
