/*
 * Covers the later life of a medicine order from the orders screen the user tab opens: an Alipay
 * payment that does not go through, cancelling an unpaid order, confirming receipt of a shipped
 * one, deleting and re-buying a finished one, and a cancel the server refuses because the order
 * changed underneath the screen. Each test seeds an order in the wanted status with OrdersFlow,
 * drives the matching pager tab or detail screen, and then reads the stored order back under the
 * server-state lock. Tab 0 holds unpaid orders, 1 awaiting receipt, 2 finished.
 */
package com.obneren.jinjiadoctor.orders;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.chat.ChatFlow;
import com.obneren.jinjiadoctor.ui.user.order.OrderFirstFragment;
import com.obneren.jinjiadoctor.ui.user.order.OrderFragment;
import com.obneren.jinjiadoctor.ui.user.order.OrderInfoFirstActivity;
import com.obneren.jinjiadoctor.ui.user.order.OrderInfoSecondActivity;
import com.obneren.jinjiadoctor.ui.user.order.ReBuyMedicineActivity;

import greendao.util.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.click;
import static com.obneren.jinjiadoctor.ScreenDriver.dialog;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.chat.ChatFlow.confirm;
import static com.obneren.jinjiadoctor.chat.ChatFlow.waitForFinish;
import static com.obneren.jinjiadoctor.chat.ChatFlow.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Medicine orders from the user tab: paying through Alipay (refused by billing),
 * cancelling, confirming receipt of a shipped order, deleting and buying a finished one again;
 * and a move the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineOrderTest {

    private final ChatFlow flow = new ChatFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.finish();
    }

    @Test
    public void alipayPaymentLeavesTheOrderUnpaid() {
        // The 500.00 balance makes it possible to show that an unsuccessful Alipay payment takes
        // nothing from the wallet.
        State.User user = ChatFlow.newUser(false, "500.00", "246810");
        State.MedicineOrder order = OrdersFlow.medicineOrder(user, "林晓", "created");
        OrderFragment orders = OrdersFlow.openOrders(flow, 0);
        View row = waitForRow(OrdersFlow.tab(orders, 0), "订单号：" + order.order_sn);
        click(row.findViewById(R.id.pay));
        // The payment sheet for a list row is a child fragment of the 待付款 page, not of the orders
        // activity, so it is looked up through firstTab.
        click(dialog(firstTab(orders).getChildFragmentManager(), "order").getView().findViewById(R.id.pay_ali));
        // The test server's Alipay step reports a cancel part way through, so the order must stay
        // created and the row must keep its unpaid label.
        waitForToast("用户中途取消");
        assertEquals("created", OrdersFlow.stored(order.order_sn).status);
        assertEquals("500.00", OrdersFlow.balance(user));
        assertTrue(TestServer.texts(row).contains("未付款"));
    }

    @Test
    public void cancelAnUnpaidOrder() {
        State.User user = ChatFlow.newUser(false, "0.00", null);
        State.MedicineOrder order = OrdersFlow.medicineOrder(user, "林晓", "created");
        OrderFragment orders = OrdersFlow.openOrders(flow, 0);
        click(waitForRow(OrdersFlow.tab(orders, 0), "订单号：" + order.order_sn).findViewById(R.id.cancel));
        confirm();
        // Passing false waits until the row's order number has left the 待付款 page after the cancel.
        ScreenDriver.waitForText(OrdersFlow.tab(orders, 0), "订单号：" + order.order_sn, false);
        assertEquals("cancelled", OrdersFlow.stored(order.order_sn).status);
    }

    @Test
    public void confirmReceiptOfAShippedOrder() {
        State.User user = ChatFlow.newUser(false, "0.00", null);
        State.MedicineOrder order = OrdersFlow.medicineOrder(user, "林晓", "paid");
        // Shipping is written under the same lock OrdersFlow takes on the server state, so the
        // app's requests see either the whole change or none of it.
        synchronized (TestServer.SERVER.state) {
            TestServer.SERVER.state.shipMedicineOrder(order.order_sn, "顺丰速运", "SF1234567890");
        }
        OrderFragment orders = OrdersFlow.openOrders(flow, 1);
        click(waitForRow(OrdersFlow.tab(orders, 1), "订单号：" + order.order_sn));
        OrderInfoSecondActivity info = flow.follow(OrderInfoSecondActivity.class);
        // The detail screen joins courier and tracking number with a colon.
        waitForText(info, "顺丰速运:SF1234567890");
        assertTrue(ScreenDriver.texts(info).contains("已发货"));
        click(info.findViewById(R.id.affirm));
        confirm();
        waitForFinish(info);
        assertEquals("finished", OrdersFlow.stored(order.order_sn).status);
    }

    @Test
    public void deleteAFinishedOrderFromTheList() {
        State.User user = ChatFlow.newUser(false, "0.00", null);
        State.MedicineOrder order = OrdersFlow.medicineOrder(user, "林晓", "finished");
        OrderFragment orders = OrdersFlow.openOrders(flow, 2);
        click(waitForRow(OrdersFlow.tab(orders, 2), "订单号：" + order.order_sn).findViewById(R.id.delete));
        confirm();
        ScreenDriver.waitForText(OrdersFlow.tab(orders, 2), "订单号：" + order.order_sn, false);
        // Deleting from the list only sets the hidden flag; the order stays stored under its
        // order_sn.
        assertTrue(OrdersFlow.stored(order.order_sn).hidden);
    }

    @Test
    public void buyAFinishedOrderAgain() {
        State.User user = ChatFlow.newUser(false, "0.00", null);
        OrdersFlow.defaultAddress(user);
        State.MedicineOrder order = OrdersFlow.medicineOrder(user, "林晓", "finished");
        OrderFragment orders = OrdersFlow.openOrders(flow, 2);
        click(waitForRow(OrdersFlow.tab(orders, 2), "订单号：" + order.order_sn).findViewById(R.id.buy));
        confirm();
        ReBuyMedicineActivity again = flow.follow(ReBuyMedicineActivity.class);
        waitForText(again, "林晓");
        // The re-bought order is not decocted: 93.14 + 10.00 postage = 103.14.
        assertEquals("103.14元", ScreenDriver.text(again, R.id.total_price));
        click(again, R.id.submit);
        waitForToast("下单成功");
        OrderInfoFirstActivity info = flow.follow(OrderInfoFirstActivity.class);
        waitForText(info, "未付款");
        State.MedicineOrder copy = OrdersFlow.stored(info.getIntent().getStringExtra("order_sn"));
        // Buying again makes a new order with its own order_sn, tied to the same consultation and
        // the same medicines, while the old one stays finished.
        assertFalse(copy.order_sn.equals(order.order_sn));
        assertEquals(order.consult_order_sn, copy.consult_order_sn);
        assertEquals("103.14", copy.total_price.toPlainString());
        assertEquals(names(order), names(copy));
        assertEquals("finished", OrdersFlow.stored(order.order_sn).status);
    }

    /** An order paid meanwhile can no longer be cancelled from its stale detail screen. */
    @Test
    public void serverRefusesToCancelAPaidOrder() {
        State.User user = ChatFlow.newUser(false, "0.00", null);
        State.MedicineOrder order = OrdersFlow.medicineOrder(user, "林晓", "created");
        OrderInfoFirstActivity info = flow.start(OrderInfoFirstActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderInfoFirstActivity.class).putExtra("order_sn", order.order_sn));
        waitForText(info, "未付款");
        synchronized (TestServer.SERVER.state) {
            // The status changes on the server after the screen has shown it as unpaid, so the
            // screen still offers cancel.
            OrdersFlow.stored(order.order_sn).status = "paid";
        }
        click(info.findViewById(R.id.cancel));
        confirm();
        waitForToast("订单状态错误");
        // After the refusal the detail screen stays open instead of closing as it would on a
        // successful cancel.
        assertFalse(info.isFinishing());
        assertEquals("paid", OrdersFlow.stored(order.order_sn).status);
    }

    /**
     * Scans the orders activity's fragments for the 待付款 page; an AssertionError fails the test if
     * that page is missing.
     */
    private static Fragment firstTab(OrderFragment orders) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFirstFragment) {
                return f;
            }
        }
        throw new AssertionError("no 待付款 tab");
    }

    /**
     * Builds comparable lines of name plus amount; stripTrailingZeros makes dosages such as 15.0
     * and 15.00 both read 15, so scale differences between the two orders do not matter.
     */
    private static List<String> names(State.MedicineOrder o) {
        List<String> out = new ArrayList<>();
        for (State.HerbDose d : o.materials) {
            out.add(d.name + d.dosage.stripTrailingZeros().toPlainString());
        }
        for (State.Boxes b : o.cpmedicines) {
            // Boxed medicines compare by name and box count, listed after the herbs, so order
            // matters in the comparison.
            out.add(b.name + b.num);
        }
        return out;
    }
}
