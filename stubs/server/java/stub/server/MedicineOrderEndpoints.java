// Stand-in for the app's backend server (not the real one): buying the prescribed medicine.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Medicine orders: the patient's view of a prescription for buying (order/getOrderInfo), ordering
 * it to a buy address (order/createMedicineOrder, also again from an earlier medicine order),
 * the order lists by status, payment (balance with the pay password; Alipay and WeChat Pay only
 * make the payment request, which the billing stand-ins never complete), cancelling, confirming
 * receipt and deleting. Prices come from the pharmacy: the herbs' prices per gram for each 帖,
 * the patent medicines' per box, postage, and the decoction fee per 帖 when decocted. Shipping is
 * the shop's: {@link State#shipMedicineOrder}.
 */
public final class MedicineOrderEndpoints {

    private MedicineOrderEndpoints() {
    }

    public static void register(StubServer server) {
        // POST order_sn (a consultation) -> materials [{material_id, name, dosage}], cpmedicines
        // [{medicine_id, name, num}], number, prescription_price, postage, decoction (per 帖),
        // addressInfo {address_id, name, mobile, area, address} of the default buy address, [] when none
        server.route("order/getOrderInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.Consult.ConsultOrder o = s.consult.order(req.require("order_sn", "订单不存在"));
                if (o == null || o.user_id != user.user_id) {
                    throw ApiError.badRequest("订单不存在");
                }
                State.Prescription p = prescription(s, o.order_sn);
                JsonObject a = Json.ok("获取成功");
                a.add("materials", PrescribingEndpoints.doses(p.materials, 1));
                a.add("cpmedicines", PrescribingEndpoints.boxes(p.cpmedicines));
                a.addProperty("number", String.valueOf(p.number));
                a.addProperty("prescription_price", WalletEndpoints.money(prescriptionPrice(s, p)));
                a.addProperty("postage", WalletEndpoints.money(s.pharmacy.postage));
                a.addProperty("decoction", WalletEndpoints.money(s.pharmacy.decoction));
                State.BuyAddress b = ProfileEndpoints.defaultBuyAddress(s, user.user_id);
                if (b == null) {
                    a.add("addressInfo", new JsonArray());
                } else {
                    JsonObject address = new JsonObject();
                    address.addProperty("address_id", String.valueOf(b.address_id));
                    address.addProperty("name", b.name);
                    address.addProperty("mobile", b.mobile);
                    address.addProperty("area", ProfileEndpoints.area(b.province, b.city, b.area));
                    address.addProperty("address", b.address);
                    a.add("addressInfo", address);
                }
                return a;
            }
        });

        // POST order_sn (a consultation, or an earlier medicine order to buy again), address_id,
        // is_decoction (1 | 0); the app also sends the items, material_num: the order is made from
        // the prescription -> order_sn
        server.route("order/createMedicineOrder", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                String sn = req.require("order_sn", "订单不存在");
                State.MedicineOrder earlier = s.medicineOrder(sn);
                if (earlier != null) {
                    if (earlier.user_id != user.user_id || earlier.hidden) {
                        throw ApiError.badRequest("订单不存在");
                    }
                    sn = earlier.consult_order_sn;
                }
                State.Consult.ConsultOrder consult = s.consult.order(sn);
                if (consult == null || consult.user_id != user.user_id) {
                    throw ApiError.badRequest("订单不存在");
                }
                State.Prescription p = prescription(s, consult.order_sn);
                State.BuyAddress address = null;
                int addressId = req.intParam("address_id", 0);
                for (State.BuyAddress b : s.buyAddresses) {
                    if (b.user_id == user.user_id && b.address_id == addressId) {
                        address = b;
                    }
                }
                if (address == null) {
                    throw ApiError.badRequest("收货地址为空");
                }
                String decoction = req.param("is_decoction", "0");
                if (!decoction.equals("0") && !decoction.equals("1")) {
                    throw ApiError.badRequest("参数错误：is_decoction");
                }

                State.MedicineOrder o = new State.MedicineOrder();
                for (State.MedicineOrder m : s.medicineOrders) {
                    o.medicine_order_id = Math.max(o.medicine_order_id, m.medicine_order_id);
                }
                o.medicine_order_id++;
                o.order_sn = WalletEndpoints.newSn("MO");
                o.user_id = user.user_id;
                o.consult_order_sn = consult.order_sn;
                State.Doctor doctor = s.doctor(consult.doctor_id);
                o.title = (doctor == null ? "" : doctor.realname + "医师") + "处方药品";
                o.materials = new ArrayList<State.HerbDose>(p.materials);
                o.cpmedicines = new ArrayList<State.Boxes>(p.cpmedicines);
                o.material_num = p.materials.isEmpty() ? 0 : p.number;
                o.is_decoction = o.material_num > 0 && decoction.equals("1") ? 1 : 0;
                o.prescription_price = prescriptionPrice(s, p);
                o.postage_price = s.pharmacy.postage;
                o.decoction_price = s.pharmacy.decoction;
                o.total_price = o.prescription_price.add(o.postage_price)
                        .add(o.decoction_price.multiply(BigDecimal.valueOf(o.is_decoction * o.material_num)));
                o.name = address.name;
                o.mobile = address.mobile;
                o.address = address.province + address.city + address.area + " " + address.address;
                o.created_time = WalletEndpoints.now();
                s.medicineOrders.add(o);
                JsonObject a = Json.ok("下单成功");
                a.addProperty("order_sn", o.order_sn);
                return a;
            }
        });

        // POST curpage, status (created | wait = paid or shipped | finished | "" = all) ->
        // medicineOrderList [{medicine_order_id, order_sn, created_time, total_price, status (未付款 |
        // 已付款 | 已发货 | 已完成 | 已取消), material_num, title}], newest first
        server.route("order/getMedicineOrderList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                String status = req.param("status", "");
                List<String> wanted;
                if (status.isEmpty()) {
                    wanted = Arrays.asList("created", "paid", "shipped", "finished", "cancelled");
                } else if (status.equals("wait")) {
                    wanted = Arrays.asList("paid", "shipped");
                } else if (status.equals("created") || status.equals("finished")) {
                    wanted = Arrays.asList(status);
                } else {
                    throw ApiError.badRequest("参数错误：status");
                }
                List<State.MedicineOrder> orders = new ArrayList<State.MedicineOrder>();
                for (State.MedicineOrder o : req.state().medicineOrders) {
                    if (o.user_id == user.user_id && !o.hidden && wanted.contains(o.status)) {
                        orders.add(0, o);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.MedicineOrder o : Paging.page(req, orders, a)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("medicine_order_id", String.valueOf(o.medicine_order_id));
                    row.addProperty("order_sn", o.order_sn);
                    row.addProperty("created_time", o.created_time);
                    row.addProperty("total_price", WalletEndpoints.money(o.total_price));
                    row.addProperty("status", statusText(o.status));
                    row.addProperty("material_num", String.valueOf(o.material_num));
                    row.addProperty("title", o.title);
                    list.add(row);
                }
                a.add("medicineOrderList", list);
                return a;
            }
        });

        // POST order_sn -> order_sn, status, express, express_no, name, mobile, address,
        // material_num, is_decoction, prescription_price, postage_price, decoction_price,
        // total_price, materials, cpmedicines
        server.route("order/getMedicineOrderInfo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.MedicineOrder o = ownOrder(req);
                JsonObject a = Json.ok("获取成功");
                a.addProperty("order_sn", o.order_sn);
                a.addProperty("status", statusText(o.status));
                a.addProperty("express", o.express);
                a.addProperty("express_no", o.express_no);
                a.addProperty("name", o.name);
                a.addProperty("mobile", o.mobile);
                a.addProperty("address", o.address);
                a.addProperty("material_num", String.valueOf(o.material_num));
                a.addProperty("is_decoction", String.valueOf(o.is_decoction));
                a.addProperty("prescription_price", WalletEndpoints.money(o.prescription_price));
                a.addProperty("postage_price", WalletEndpoints.money(o.postage_price));
                a.addProperty("decoction_price", WalletEndpoints.money(o.decoction_price));
                a.addProperty("total_price", WalletEndpoints.money(o.total_price));
                a.add("materials", PrescribingEndpoints.doses(o.materials, 1));
                a.add("cpmedicines", PrescribingEndpoints.boxes(o.cpmedicines));
                return a;
            }
        });

        // POST order_sn, payment (balance | alipay | wxpay), payPassword (balance): balance pays at
        // once (the balance falls, an outflow is written); alipay -> info, wxpay -> appid, partnerid,
        // prepayid, noncestr, timestamp, sign, package, and the order stays unpaid
        server.route("order/medicineOrderPayment", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                State s = req.state();
                State.MedicineOrder o = ownOrder(req);
                if (!o.status.equals("created")) {
                    throw ApiError.badRequest("订单状态错误");
                }
                String payment = req.require("payment", "请选择支付方式");
                JsonObject a;
                if (payment.equals("balance")) {
                    State.Account account = s.wallet.account(user.user_id);
                    WalletEndpoints.checkPayPassword(account, req.param("payPassword"));
                    if (o.total_price.compareTo(account.balance) > 0) {
                        throw ApiError.badRequest("余额不足");
                    }
                    account.balance = account.balance.subtract(o.total_price);
                    State.Flow flow = new State.Flow();
                    flow.user_id = user.user_id;
                    flow.sn = o.order_sn;
                    flow.name = "购买药品（" + o.title + "）";
                    flow.type = "outflow";
                    flow.amount = o.total_price;
                    flow.category = "medicine";
                    flow.created_time = WalletEndpoints.now();
                    s.wallet.flows.add(flow);
                    o.status = "paid";
                    o.payment = payment;
                    a = Json.ok("支付成功");
                } else if (payment.equals("alipay")) {
                    a = Json.ok("下单成功");
                    // The sign here is random hex, unlike Alipay, where sign is an RSA2 signature
                    // computed over the other request parameters with the merchant's private key.
                    a.addProperty("info", "app_id=" + WalletEndpoints.ALIPAY_APP_ID
                            + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.order_sn
                            + "&total_amount=" + WalletEndpoints.money(o.total_price) + "&subject=" + "购买药品"
                            + "&sign_type=RSA2&sign=" + WalletEndpoints.randomHex());
                } else if (payment.equals("wxpay")) {
                    a = Json.ok("下单成功");
                    a.addProperty("appid", WalletEndpoints.WX_APP_ID);
                    a.addProperty("partnerid", WalletEndpoints.WX_PARTNER_ID);
                    // prepayid here is built from the order number, unlike WeChat Pay, where the
                    // prepay id is issued by WeChat's own order API.
                    a.addProperty("prepayid", "wx" + o.order_sn);
                    a.addProperty("noncestr", WalletEndpoints.randomHex());
                    a.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    // sign here is random hex, unlike WeChat Pay, where sign is computed from
                    // appid, partnerid, prepayid, noncestr, timestamp and package.
                    a.addProperty("sign", WalletEndpoints.randomHex().toUpperCase(Locale.ROOT));
                    a.addProperty("package", "Sign=WXPay");
                } else {
                    throw ApiError.badRequest("不支持的支付方式");
                }
                return a;
            }
        });

        // POST order_sn: an unpaid order is cancelled
        server.route("order/cancellMedicineOrder", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.MedicineOrder o = ownOrder(req);
                if (!o.status.equals("created")) {
                    throw ApiError.badRequest("订单状态错误");
                }
                o.status = "cancelled";
                return Json.ok("已取消订单");
            }
        });

        // POST order_sn: a shipped order is received (-> finished)
        server.route("order/confirmMedicineOrder", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.MedicineOrder o = ownOrder(req);
                if (o.status.equals("paid")) {
                    throw ApiError.badRequest("订单尚未发货");
                }
                if (!o.status.equals("shipped")) {
                    throw ApiError.badRequest("订单状态错误");
                }
                o.status = "finished";
                return Json.ok("已确认收货");
            }
        });

        // POST order_sn: a finished or cancelled order is deleted from the user's lists
        server.route("order/hideMedicineOrder", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.MedicineOrder o = ownOrder(req);
                if (!o.status.equals("finished") && !o.status.equals("cancelled")) {
                    throw ApiError.badRequest("订单状态错误");
                }
                o.hidden = true;
                return Json.ok("已删除订单");
            }
        });
    }

    /** The logged-in user's (not deleted) medicine order named by order_sn. */
    private static State.MedicineOrder ownOrder(Request req) {
        State.User user = req.user();
        State.MedicineOrder o = req.state().medicineOrder(req.require("order_sn", "订单不存在"));
        if (o == null || o.user_id != user.user_id || o.hidden) {
            throw ApiError.badRequest("订单不存在");
        }
        return o;
    }

    private static State.Prescription prescription(State s, String consultOrderSn) {
        State.Prescription p = s.pharmacy.prescription(consultOrderSn);
        if (p == null) {
            throw ApiError.badRequest("医生尚未开方");
        }
        return p;
    }

    /** number 帖 of the herbs at their prices per gram, and the patent medicines' boxes; to the fen. */
    private static BigDecimal prescriptionPrice(State s, State.Prescription p) {
        BigDecimal herbs = BigDecimal.ZERO;
        for (State.HerbDose d : p.materials) {
            herbs = herbs.add(d.dosage.multiply(s.pharmacy.herb(d.material_id).price));
        }
        BigDecimal total = herbs.multiply(BigDecimal.valueOf(p.number));
        for (State.Boxes b : p.cpmedicines) {
            total = total.add(s.pharmacy.patentMedicine(b.medicine_id).price.multiply(BigDecimal.valueOf(b.num)));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    private static String statusText(String status) {
        if (status.equals("created")) {
            return "未付款";
        } else if (status.equals("paid")) {
            return "已付款";
        } else if (status.equals("shipped")) {
            return "已发货";
        } else if (status.equals("finished")) {
            return "已完成";
        }
        return "已取消";
    }
}
