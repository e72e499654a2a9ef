package com.obneren.jinjiadoctor.orders;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.chat.ChatFlow;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.user.order.OrderFirstFragment;
import com.obneren.jinjiadoctor.ui.user.order.OrderFourthFragment;
import com.obneren.jinjiadoctor.ui.user.order.OrderFragment;
import com.obneren.jinjiadoctor.ui.user.order.OrderSecondFragment;
import com.obneren.jinjiadoctor.ui.user.order.OrderThirdFragment;

import java.math.BigDecimal;

import stub.server.State;

/**
 * Fresh data for the order tests on the stand-in server: a consultation with its prescription (as
 * consult/makePrescription stores it), a default buy address, medicine orders in a given state
 * (as order/createMedicineOrder makes them); and the orders screen opened from the user tab.
 */
final class OrdersFlow {

    /**
     * 7 帖 of 酸枣仁 15g, 茯苓 9g, 甘草 6g (7.02 a 帖) and 2 boxes of 逍遥丸 (22.00 each): 93.14;
     * postage 10.00; decoction 5.00 a 帖.
     */
    static final String PRESCRIPTION_PRICE = "93.14";

    private OrdersFlow() {
    }

    /** The user's patient's finished consultation with 周仁和 and its prescription. */
    static State.Consult.ConsultOrder prescribedConsultation(State.User user, String patientName) {
        State.User doctor;
        synchronized (TestServer.SERVER.state) {
            doctor = TestServer.SERVER.state.userByMobile("13800000002");
        }
        State.Consult.ConsultOrder o = ChatFlow.paidConsultation(user, patientName, doctor, 1, 2);
        synchronized (TestServer.SERVER.state) {
            o.status = "finished";
        }
        ChatFlow.prescribe(o);
        return o;
    }

    /** The user's default buy address, as order/addBuyAddress stores a first one. */
    static State.BuyAddress defaultAddress(State.User user) {
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            State.BuyAddress b = new State.BuyAddress();
            for (State.BuyAddress o : s.buyAddresses) {
                b.address_id = Math.max(b.address_id, o.address_id);
            }
            b.address_id++;
            b.user_id = user.user_id;
            b.name = "林晓";
            b.mobile = user.mobile;
            b.province = "浙江省";
            b.city = "杭州市";
            b.area = "西湖区";
            b.address = "文三路90号";
            b.is_default = true;
            s.buyAddresses.add(b);
            return b;
        }
    }

    /** A medicine order of the prescription, not decocted, in this state ("created", "paid", ...). */
    static State.MedicineOrder medicineOrder(State.User user, String patientName, String status) {
        State.Consult.ConsultOrder consult = prescribedConsultation(user, patientName);
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            State.Prescription p = s.pharmacy.prescription(consult.order_sn);
            State.MedicineOrder o = new State.MedicineOrder();
            for (State.MedicineOrder m : s.medicineOrders) {
                o.medicine_order_id = Math.max(o.medicine_order_id, m.medicine_order_id);
            }
            o.medicine_order_id++;
            o.order_sn = "MO" + System.nanoTime();
            o.user_id = user.user_id;
            o.consult_order_sn = consult.order_sn;
            o.title = "周仁和医师处方药品";
            o.materials.addAll(p.materials);
            o.cpmedicines.addAll(p.cpmedicines);
            o.material_num = p.number;
            o.prescription_price = new BigDecimal(PRESCRIPTION_PRICE);
            o.postage_price = new BigDecimal("10.00");
            o.decoction_price = new BigDecimal("5.00");
            o.total_price = new BigDecimal("103.14");
            o.name = "林晓";
            o.mobile = user.mobile;
            o.address = "浙江省杭州市西湖区 文三路90号";
            o.status = status;
            o.created_time = "2024-04-03 09:00";
            s.medicineOrders.add(o);
            return o;
        }
    }

    /** The orders screen from the user tab, on the given tab (0 待付款, 1 待收货, 2 已完成, 3 全部). */
    static OrderFragment openOrders(ChatFlow flow, int tab) {
        MainActivity main = TestServer.startOnTab(3);
        ScreenDriver.click(main, R.id.user_order);
        OrderFragment orders = flow.follow(OrderFragment.class);
        ((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(tab);
        ScreenDriver.idle();
        return orders;
    }

    /** The page of one tab (0 待付款 .. 3 全部): the pager keeps its neighbours laid out too. */
    static View tab(OrderFragment orders, int position) {
        Class<?> cls = new Class<?>[]{OrderFirstFragment.class, OrderSecondFragment.class, OrderThirdFragment.class,
                OrderFourthFragment.class}[position];
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("tab " + position + " not shown");
    }

    static State.MedicineOrder stored(String orderSn) {
        synchronized (TestServer.SERVER.state) {
            return TestServer.SERVER.state.medicineOrder(orderSn);
        }
    }

    static String balance(State.User user) {
        synchronized (TestServer.SERVER.state) {
            return TestServer.SERVER.state.wallet.account(user.user_id).balance.setScale(2).toPlainString();
        }
    }
}
