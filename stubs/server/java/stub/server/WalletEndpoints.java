// Stand-in for the app's backend server (not the real one): wallet endpoints.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The wallet: account/getMyBalance, account/getAccountFlowList, order/recharge, account/withdraw;
 * bank cards (order/getBankcardList, bindingBankcard, deleteBankcard, setDefaultBankcard,
 * getDefaultBankcard, getBankList); the pay password (user/judgePayPassword, setPayPassword,
 * order/verPayPassword, user/resetPayPassword). All need a logged-in user. A recharge only makes
 * an unpaid order: its payment is made with the payment services, and nothing here reports it
 * paid, so the balance changes only by a withdrawal.
 */
public final class WalletEndpoints {

    /** The app's WeChat app id (R.string.wx_app_id), which WeChat Pay orders are made for. */
    public static final String WX_APP_ID = "wx0000000000000000";
    /** The merchant number of the WeChat Pay orders (a placeholder). */
    public static final String WX_PARTNER_ID = "1900000000";
    /** The app id of the Alipay orders (a placeholder). */
    public static final String ALIPAY_APP_ID = "2021000000000000";

    private WalletEndpoints() {
    }

    public static void register(StubServer server) {
        // GET -> balance ("0.00")
        server.route("account/getMyBalance", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                JsonObject a = Json.ok("获取成功");
                a.addProperty("balance", money(req.state().wallet.account(user.user_id).balance));
                return a;
            }
        });

        // POST curpage -> afList [{amount, user_id, type, name, sn, created_time, category}], newest first
        server.route("account/getAccountFlowList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Flow f : Paging.page(req, req.state().wallet.flows(user.user_id), a)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("amount", money(f.amount));
                    o.addProperty("user_id", String.valueOf(f.user_id));
                    o.addProperty("type", f.type);
                    o.addProperty("name", f.name);
                    o.addProperty("sn", f.sn);
                    o.addProperty("created_time", f.created_time);
                    o.addProperty("category", f.category);
                    list.add(o);
                }
                a.add("afList", list);
                return a;
            }
        });

        // POST payment (alipay | wxpay), amount -> an unpaid recharge order; alipay: info (the order
        // string for the cashier); wxpay: appid, partnerid, prepayid, noncestr, timestamp, sign, package
        server.route("order/recharge", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                String payment = req.require("payment", "请选择一种支付方式");
                if (!payment.equals("alipay") && !payment.equals("wxpay")) {
                    throw ApiError.badRequest("不支持的支付方式");
                }
                BigDecimal amount = requireAmount(req, "amount", "请正确输入充值金额");
                State.Recharge order = new State.Recharge();
                order.sn = newSn("RC");
                order.user_id = user.user_id;
                order.payment = payment;
                order.amount = amount;
                order.created_time = now();
                req.state().wallet.recharges.add(order);
                JsonObject a = Json.ok("下单成功");
                if (payment.equals("alipay")) {
                    // The sign here is random hex, not an RSA2 signature over the order parameters
                    // as Alipay requires, so Alipay's cashier cannot verify this order string.
                    a.addProperty("info", "app_id=" + ALIPAY_APP_ID + "&method=alipay.trade.app.pay&charset=utf-8"
                            + "&out_trade_no=" + order.sn + "&total_amount=" + money(amount)
                            + "&subject=" + "账户充值" + "&sign_type=RSA2&sign=" + randomHex());
                } else {
                    a.addProperty("appid", WX_APP_ID);
                    a.addProperty("partnerid", WX_PARTNER_ID);
                    // WeChat Pay issues a prepay id from its unified order call; here it is just
                    // "wx" plus the order number, and no WeChat server knows it.
                    a.addProperty("prepayid", "wx" + order.sn);
                    a.addProperty("noncestr", randomHex());
                    a.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    // WeChat Pay expects this sign to be computed with the merchant key over
                    // appid, noncestr, package, partnerid, prepayid and timestamp; here it is
                    // random uppercase hex, so the WeChat SDK's payment cannot succeed with it.
                    a.addProperty("sign", randomHex().toUpperCase(Locale.ROOT));
                    a.addProperty("package", "Sign=WXPay");
                }
                return a;
            }
        });

        // POST bankcard_id, amount, payPassword -> the balance falls, an outflow entry is written
        server.route("account/withdraw", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Wallet w = req.state().wallet;
                State.Account account = w.account(user.user_id);
                checkPayPassword(account, req.param("payPassword"));
                State.BankCard card = w.card(user.user_id, req.intParam("bankcard_id", 0));
                if (card == null) {
                    throw ApiError.badRequest("请选择提现的银行卡");
                }
                BigDecimal amount = requireAmount(req, "amount", "请正确输入提现金额");
                if (amount.compareTo(account.balance) > 0) {
                    throw ApiError.badRequest("余额不足");
                }
                account.balance = account.balance.subtract(amount);
                State.Withdrawal withdrawal = new State.Withdrawal();
                withdrawal.sn = newSn("WD");
                withdrawal.user_id = user.user_id;
                withdrawal.bankcard_id = card.bankcard_id;
                withdrawal.amount = amount;
                withdrawal.created_time = now();
                w.withdrawals.add(withdrawal);
                State.Flow flow = new State.Flow();
                flow.user_id = user.user_id;
                flow.sn = withdrawal.sn;
                flow.name = "提现到" + w.bank(card.bank_id).name + "（尾号" + card.number.substring(card.number.length() - 4) + "）";
                flow.type = "outflow";
                flow.amount = amount;
                flow.category = "withdraw";
                flow.created_time = withdrawal.created_time;
                w.flows.add(flow);
                JsonObject a = Json.ok("提现申请已提交");
                a.addProperty("balance", money(account.balance));
                return a;
            }
        });

        // GET -> bankcardList [{bankcard_id, bank_id, name, number, mobile, bankName, is_default}]
        server.route("order/getBankcardList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                JsonArray list = new JsonArray();
                for (State.BankCard c : req.state().wallet.cards(user.user_id)) {
                    list.add(card(req.state().wallet, c));
                }
                JsonObject a = Json.ok("获取成功");
                a.add("bankcardList", list);
                return a;
            }
        });

        // POST bank_id, name, idcard, number -> bankcard_id; the first card becomes the default
        server.route("order/bindingBankcard", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Wallet w = req.state().wallet;
                State.Bank bank = w.bank(req.intParam("bank_id", 0));
                if (bank == null) {
                    throw ApiError.badRequest("请选择开户银行");
                }
                String name = req.require("name", "请输入持卡人姓名");
                String idcard = req.require("idcard", "请正确填写身份证号码");
                if (!idcard.matches("\\d{17}[\\dXx]")) {
                    throw ApiError.badRequest("请正确填写身份证号码");
                }
                String number = req.require("number", "请输入银行卡号");
                if (!number.matches("\\d{12,19}")) {
                    throw ApiError.badRequest("请正确输入银行卡号");
                }
                boolean hasDefault = false;
                for (State.BankCard c : w.cards(user.user_id)) {
                    if (c.number.equals(number)) {
                        throw ApiError.badRequest("该银行卡已绑定");
                    }
                    hasDefault |= c.is_default == 1;
                }
                State.BankCard card = new State.BankCard();
                card.bankcard_id = w.nextBankcardId();
                card.user_id = user.user_id;
                card.bank_id = bank.bank_id;
                card.name = name;
                card.idcard = idcard.toUpperCase(Locale.ROOT);
                card.number = number;
                card.mobile = user.mobile;
                card.is_default = hasDefault ? 0 : 1;
                w.bankcards.add(card);
                JsonObject a = Json.ok("绑定成功");
                a.addProperty("bankcard_id", String.valueOf(card.bankcard_id));
                return a;
            }
        });

        // POST bankcard_id
        server.route("order/deleteBankcard", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.BankCard card = requireCard(req, user);
                req.state().wallet.bankcards.remove(card);
                return Json.ok("解绑成功");
            }
        });

        // POST bankcard_id
        server.route("order/setDefaultBankcard", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.BankCard card = requireCard(req, user);
                for (State.BankCard c : req.state().wallet.cards(user.user_id)) {
                    c.is_default = c == card ? 1 : 0;
                }
                return Json.ok("设置成功");
            }
        });

        // GET -> the default card's fields (as in getBankcardList); none: info (a message)
        server.route("order/getDefaultBankcard", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                JsonObject a = Json.ok("获取成功");
                for (State.BankCard c : req.state().wallet.cards(user.user_id)) {
                    if (c.is_default == 1) {
                        JsonObject o = card(req.state().wallet, c);
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                            a.add(e.getKey(), e.getValue());
                        }
                        return a;
                    }
                }
                a.addProperty("info", "暂无默认银行卡");
                return a;
            }
        });

        // GET -> bankList [{bank_id, name}]
        server.route("order/getBankList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                req.user();
                JsonArray list = new JsonArray();
                for (State.Bank b : req.state().wallet.banks) {
                    JsonObject o = new JsonObject();
                    o.addProperty("bank_id", String.valueOf(b.bank_id));
                    o.addProperty("name", b.name);
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("bankList", list);
                return a;
            }
        });

        // GET -> status 1 (a pay password is set) | 0
        server.route("user/judgePayPassword", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                JsonObject a = Json.ok("获取成功");
                a.addProperty("status", req.state().wallet.account(user.user_id).pay_password == null ? 0 : 1);
                return a;
            }
        });

        // POST payPassword: only the first time; a set one is changed with the SMS code (resetPayPassword)
        server.route("user/setPayPassword", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State.Account account = req.state().wallet.account(user.user_id);
                if (account.pay_password != null) {
                    throw ApiError.badRequest("已设置支付密码，请用短信验证码修改");
                }
                account.pay_password = requirePayPassword(req, "payPassword");
                return Json.ok("设置成功");
            }
        });

        // POST total_price, payPassword: checks the pay password before a balance payment or a withdrawal
        server.route("order/verPayPassword", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                checkPayPassword(req.state().wallet.account(user.user_id), req.param("payPassword"));
                requireAmount(req, "total_price", "金额错误");
                return Json.ok("验证成功");
            }
        });

        // POST text_code (sent to the user's mobile with type resetPassword), newPassword
        server.route("user/resetPayPassword", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                UserEndpoints.checkSmsCode(req, user.mobile, UserEndpoints.TYPE_RESET_PASSWORD);
                String password = requirePayPassword(req, "newPassword");
                req.state().wallet.account(user.user_id).pay_password = password;
                UserEndpoints.useSmsCode(req, user.mobile);
                return Json.ok("修改成功");
            }
        });
    }

    private static JsonObject card(State.Wallet w, State.BankCard c) {
        JsonObject o = new JsonObject();
        o.addProperty("bankcard_id", String.valueOf(c.bankcard_id));
        o.addProperty("bank_id", String.valueOf(c.bank_id));
        o.addProperty("name", c.name);
        o.addProperty("number", c.number);
        o.addProperty("mobile", c.mobile);
        o.addProperty("bankName", w.bank(c.bank_id).name);
        o.addProperty("is_default", String.valueOf(c.is_default));
        return o;
    }

    /** The user's card named by bankcard_id, else 400. */
    private static State.BankCard requireCard(Request req, State.User user) {
        State.BankCard card = req.state().wallet.card(user.user_id, req.intParam("bankcard_id", 0));
        if (card == null) {
            throw ApiError.badRequest("银行卡不存在");
        }
        return card;
    }

    /** 400 unless a pay password is set and this is it. */
    static void checkPayPassword(State.Account account, String password) {
        if (account.pay_password == null) {
            throw ApiError.badRequest("请先设置支付密码");
        }
        if (!account.pay_password.equals(password)) {
            throw ApiError.badRequest("支付密码错误");
        }
    }

    /** Six digits, else 400. */
    private static String requirePayPassword(Request req, String name) {
        String password = req.require(name, "请输入6位支付密码");
        if (!password.matches("\\d{6}")) {
            throw ApiError.badRequest("请输入6位支付密码");
        }
        return password;
    }

    /** A positive amount of yuan with at most two decimals, else 400 with the message. */
    static BigDecimal requireAmount(Request req, String name, String message) {
        String v = req.require(name, message);
        BigDecimal amount;
        try {
            amount = new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(message);
        }
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) {
            throw ApiError.badRequest(message);
        }
        return amount;
    }

    /** "12.50" */
    public static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    static String newSn(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%06d", (UUID.randomUUID().hashCode() & 0x7fffffff) % 1000000);
    }

    static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
