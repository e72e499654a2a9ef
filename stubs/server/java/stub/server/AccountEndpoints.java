// Stand-in for the app's backend server (not the real one): sign-up, passwords, third-party accounts.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * user/signup, user/resetPassword, user/platformLogin, user/platformBindInfo, user/bindPlatform,
 * user/cancellPlatform, user/logout, page/index/useragreement, page/index/aboutus, and WeChat's
 * sign-in exchange /sns/oauth2/access_token (answered in WeChat's format, not {code,message}).
 */
public final class AccountEndpoints {

    /** platformLogin's answer for an unbound account; must equal the app's R.string.wx_app_register. */
    public static final String REGISTER_FIRST = "请先注册";
    /** The WeChat user signed in when the code does not name one ("wxcode-<user>-..."). */
    public static final String DEFAULT_WEIXIN_USER = "test";

    private static final String[] PLATFORMS = {"weixin", "qq"};

    private static final String AGREEMENT = "<h3>用户协议</h3>"
            + "<p>欢迎使用本平台。注册或使用本平台服务，即表示您已阅读并同意本协议。</p>"
            + "<p>一、您应提供真实、准确的注册信息，并妥善保管账号和密码。</p>"
            + "<p>二、平台提供的中医资讯、问诊及处方服务仅供参考，不能代替线下面诊；急重症请立即就医。</p>"
            + "<p>三、我们依法保护您的个人信息，未经您同意不会向第三方提供。</p>"
            + "<p>四、您不得利用本平台发布违法、虚假或侵害他人权益的内容。</p>"
            + "<p>五、本协议的修改将在平台内公布，继续使用即视为接受修改后的协议。</p>";
    private static final String ABOUT_US = "<h3>关于我们</h3>"
            + "<p>本平台为中医师与患者提供在线问诊、开方、购药及中医经典查阅服务，"
            + "致力于让传统中医药更方便地服务每一个人。</p>";

    private AccountEndpoints() {
    }

    public static void register(StubServer server) {
        // POST mobile, text_code (sent with type signup), password, sex, dev_*; optional openid +
        // platform (binds that account) -> mobile, nickname, user_id, avatar, api_token (ResiterFragment)
        server.route("user/signup", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                String mobile = UserEndpoints.requireMobile(req);
                if (s.userByMobile(mobile) != null) {
                    throw ApiError.badRequest("该手机号已注册");
                }
                UserEndpoints.checkSmsCode(req, mobile, UserEndpoints.TYPE_SIGNUP);
                String password = requirePassword(req, "password");
                String sex = req.param("sex", "");
                if (!sex.equals("male") && !sex.equals("female")) {
                    throw ApiError.badRequest("请选择性别");
                }
                String openid = req.param("openid");
                String platform = openid == null ? null : requirePlatform(req);
                if (openid != null && s.userByOpenid(platform, openid) != null) {
                    throw ApiError.badRequest("该" + platformName(platform) + "已绑定其他账号");
                }
                UserEndpoints.useSmsCode(req, mobile);
                State.User user = new State.User();
                for (State.User u : s.users) {
                    user.user_id = Math.max(user.user_id, u.user_id);
                }
                user.user_id++;
                user.mobile = mobile;
                user.password = password;
                user.nickname = "用户" + mobile.substring(mobile.length() - 4);
                user.sex = sex;
                if (openid != null) {
                    user.openids.put(platform, openid);
                }
                s.users.add(user);
                s.issueToken(user);
                return UserEndpoints.loginAnswer(req, user, "注册成功");
            }
        });

        // POST mobile, text_code (sent with type resetPassword), newPassword, dev_*
        server.route("user/resetPassword", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String mobile = UserEndpoints.requireMobile(req);
                State.User user = req.state().userByMobile(mobile);
                if (user == null) {
                    throw ApiError.badRequest("该手机号未注册");
                }
                UserEndpoints.checkSmsCode(req, mobile, UserEndpoints.TYPE_RESET_PASSWORD);
                user.password = requirePassword(req, "newPassword");
                UserEndpoints.useSmsCode(req, mobile);
                return Json.ok("密码修改成功");
            }
        });

        // POST platform (weixin | qq), openid, dev_* -> the bound account logs in, as user/login;
        // an unbound account: 400 REGISTER_FIRST (LoginActivity then opens the sign-up screen)
        server.route("user/platformLogin", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String platform = requirePlatform(req);
                State.User user = req.state().userByOpenid(platform, req.require("openid"));
                if (user == null) {
                    throw ApiError.badRequest(REGISTER_FIRST);
                }
                req.state().issueToken(user);
                return UserEndpoints.loginAnswer(req, user, "登录成功");
            }
        });

        // GET, needs login -> bindInfo [{platform, isBind 1|0}] for weixin and qq (BindFragment)
        server.route("user/platformBindInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                JsonArray list = new JsonArray();
                for (String platform : PLATFORMS) {
                    JsonObject o = new JsonObject();
                    o.addProperty("platform", platform);
                    o.addProperty("isBind", user.openids.containsKey(platform) ? 1 : 0);
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("bindInfo", list);
                return a;
            }
        });

        // POST platform, openid, needs login
        server.route("user/bindPlatform", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                String platform = requirePlatform(req);
                String openid = req.require("openid");
                State.User owner = req.state().userByOpenid(platform, openid);
                if (owner != null && owner != user) {
                    throw ApiError.badRequest("该" + platformName(platform) + "已绑定其他账号");
                }
                if (owner == null && user.openids.containsKey(platform)) {
                    throw ApiError.badRequest("已绑定" + platformName(platform) + "，请先解绑");
                }
                user.openids.put(platform, openid);
                return Json.ok("绑定成功");
            }
        });

        // POST platform, needs login
        server.route("user/cancellPlatform", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                String platform = requirePlatform(req);
                if (user.openids.remove(platform) == null) {
                    throw ApiError.badRequest("未绑定" + platformName(platform));
                }
                return Json.ok("解绑成功");
            }
        });

        // GET, needs login: the api_token stops working
        server.route("user/logout", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                req.state().tokens.remove(user.api_token);
                user.api_token = null;
                return Json.ok("退出成功");
            }
        });

        // GET -> content (HTML shown by RisaUserAgreementActivity / RisaAboutUsActivity)
        server.route("page/index/useragreement", page(AGREEMENT));
        server.route("page/index/aboutus", page(ABOUT_US));

        // WeChat: GET appid, secret, code, grant_type=authorization_code
        // -> access_token, expires_in, refresh_token, openid, scope; or errcode, errmsg
        server.routeAt("/sns/oauth2/access_token", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                // Only the presence of appid and secret is checked here, so any values pass;
                // WeChat itself answers with an errcode when the appid or secret is not one it
                // issued.
                if (req.param("appid") == null) {
                    return weixinError(41002, "appid missing");
                }
                if (req.param("secret") == null) {
                    return weixinError(41004, "appsecret missing");
                }
                String code = req.param("code");
                if (code == null) {
                    return weixinError(40029, "invalid code");
                }
                if (!"authorization_code".equals(req.param("grant_type"))) {
                    return weixinError(40002, "invalid grant_type");
                }
                // Any non-null code is accepted and only names the user. "wxcode-alice-1" gives
                // alice's openid, and any other code, including "wxcode--1", gives
                // DEFAULT_WEIXIN_USER's. WeChat instead accepts only a code it issued after a user
                // signed in, once, and answers errcode 40029 for any other code.
                String wxUser = DEFAULT_WEIXIN_USER;
                String[] parts = code.split("-", 3);
                if (parts.length >= 3 && parts[0].equals("wxcode") && !parts[1].isEmpty()) {
                    wxUser = parts[1];
                }
                JsonObject a = new JsonObject();
                a.addProperty("access_token", randomToken());
                a.addProperty("expires_in", 7200);
                a.addProperty("refresh_token", randomToken());
                a.addProperty("openid", weixinOpenid(wxUser));
                a.addProperty("scope", "snsapi_userinfo");
                return a;
            }
        });
    }

    /** The stable openid of a WeChat user of the stand-in (e.g. "test", or "alice" for "wxcode-alice-1"). */
    public static String weixinOpenid(String wxUser) {
        try {
            // WeChat gives each user of an app an opaque openid of its own choosing. Here the
            // openid is derived from the MD5 of "weixin:" plus the user's name: "oWx" followed by
            // hex digits, cut to 28 characters. The same name therefore always yields the same
            // openid across runs.
            byte[] digest = MessageDigest.getInstance("MD5").digest(("weixin:" + wxUser).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder("oWx");
            for (int i = 0; sb.length() < 28; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Handler page(final String html) {
        return new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject a = Json.ok("获取成功");
                a.addProperty("content", html);
                return a;
            }
        };
    }

    /** "weixin" or "qq", else 400. */
    private static String requirePlatform(Request req) {
        String platform = req.require("platform");
        for (String p : PLATFORMS) {
            if (p.equals(platform)) {
                return p;
            }
        }
        throw ApiError.badRequest("不支持的平台：" + platform);
    }

    private static String platformName(String platform) {
        return "weixin".equals(platform) ? "微信" : "QQ";
    }

    /** A password of 6 to 15 characters, else 400 (the app's rule). */
    private static String requirePassword(Request req, String name) {
        String password = req.require(name, "请输入密码");
        if (password.length() < 6 || password.length() > 15) {
            throw ApiError.badRequest("请输入6~15位密码");
        }
        return password;
    }

    private static JsonObject weixinError(int errcode, String errmsg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", errcode);
        o.addProperty("errmsg", errmsg);
        return o;
    }

    private static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
