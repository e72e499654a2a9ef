/*
 * Drives the patient's medicine-buying path end to end against the test server: open the
 * prescription card from a finished consultation, order its medicine with decoction, check what
 * the server stored, then pay from the wallet balance with the pay password. A second test checks
 * the failure branches: no order without a shipping address, and a wrong pay password leaves the
 * order and balance as they were. Each test builds its own user, address and consultation through
 * ChatFlow and OrdersFlow. The shared ChatFlow follows the screens each step starts and is
 * finished after every test.
 */
package com.obneren.jinjiadoctor.orders;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.chat.ChatFlow;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.UserFragment;
import com.obneren.jinjiadoctor.ui.main.home.consult.PrescriptionPatientInfoActivity;
import com.obneren.jinjiadoctor.ui.user.ShippingAddressManagerActivity;
import com.obneren.jinjiadoctor.ui.user.order.BuyMedicineActivity;
import com.obneren.jinjiadoctor.ui.user.order.OrderFragment;
import com.obneren.jinjiadoctor.ui.user.order.OrderInfoFirstActivity;

import greendao.util.UserHelper;

import java.util.Arrays;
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
import static com.obneren.jinjiadoctor.ScreenDriver.text;
import static com.obneren.jinjiadoctor.ScreenDriver.texts;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.chat.ChatFlow.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Buying the medicine of a prescription from the patient's view of the card, and paying
 * the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyMedicineTest {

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

    // buying the medicine, then paying the new order from the balance
    @Test
    public void buyToDefaultAddressDecoctedAndPayFromBalance() {
        // The user starts with a balance of 200.00 and pay password 246810; both figures are
        // checked again after paying.
        State.User user = ChatFlow.newUser(false, "200.00", "246810");
        // With a default address stored, the buy screen fills name and address itself; the second
        // test leaves it out to reach the empty-address refusal.
        OrdersFlow.defaultAddress(user);
        State.Consult.ConsultOrder consult = OrdersFlow.prescribedConsultation(user, "林晓");
        MainActivity main = TestServer.startOnTab(0);

        PrescriptionPatientInfoActivity card = openCard(consult);
        waitForText(card, "心脾两虚");
        // The card lists the decoction with its herb count and the boxed medicine with its count,
        // plus 7 帖, which later multiplies the decoction fee.
        assertTrue(texts(card).containsAll(Arrays.asList("汤方(3味药)", "酸枣仁", "15.0g", "逍遥丸", "2盒", "7帖")));
        click(card, R.id.submit);

        BuyMedicineActivity buy = flow.follow(BuyMedicineActivity.class);
        // Waiting for the prescription price means the server's answer has arrived, so the
        // assertions below read loaded fields.
        waitForText(buy, OrdersFlow.PRESCRIPTION_PRICE + "元");
        assertEquals("林晓", text(buy, R.id.name));
        assertEquals("文三路90号\t浙江省,杭州市,西湖区", text(buy, R.id.address));
        // 93.14 for the prescription plus 10.00 postage gives 103.14 before decoction is chosen.
        assertEquals("103.14元", text(buy, R.id.total_price));
        click(buy, R.id.decoction_icon);
        // Decoction costs 5.00 per 帖, shown as 7 x 5.00; 7 × 5.00 = 35.00 is added to the total.
        assertEquals("7 x 5.00元", text(buy, R.id.decoction_price));
        // 103.14 + 35.00 = 138.14.
        assertEquals("138.14元", text(buy, R.id.total_price));
        click(buy, R.id.submit);
        waitForToast("下单成功");
        // A successful order closes the buy screen and returns to the main activity, whose user
        // tab must then be visible.
        assertTrue(buy.isFinishing());
        ScreenDriver.idle();
        assertFalse(userTab(main).isHidden());

        // the order's detail on top of the orders list
        OrderInfoFirstActivity order = flow.follow(OrderInfoFirstActivity.class);
        ScreenDriver.next(OrderFragment.class);
        waitForText(order, "未付款");
        // The detail screen's order_sn extra is the key into the server's stored orders.
        String sn = order.getIntent().getStringExtra("order_sn");
        State.MedicineOrder stored = OrdersFlow.stored(sn);
        assertEquals("138.14", stored.total_price.toPlainString());
        assertEquals(1, stored.is_decoction);
        assertEquals(consult.order_sn, stored.consult_order_sn);
        // The server stores the address as province, city and area run together, then a space and
        // the street, unlike the tab-and-comma form the buy screen shows.
        assertEquals("浙江省杭州市西湖区 文三路90号", stored.address);

        // pay from the balance with the pay password
        click(order.findViewById(R.id.pay));
        // The payment sheet, password dialog and success dialog are found by their fragment tags,
        // in this order, on the detail screen's fragment manager.
        click(dialog(order.getSupportFragmentManager(), "order").getView().findViewById(R.id.pay_balance));
        ScreenDriver.typePassword(dialog(order.getSupportFragmentManager(), "PayPasswordDialog").getView().findViewById(R.id.password_view), "246810");
        waitForText(dialog(order.getSupportFragmentManager(), "ArchiveDialog").getView(), "支付成功", true);
        assertEquals("paid", OrdersFlow.stored(sn).status);
        // 200.00 − 138.14 = 61.86 left in the wallet.
        assertEquals("61.86", OrdersFlow.balance(user));

        // it shows under 待收货 as paid
        OrderFragment orders = flow.start(OrderFragment.class, new Intent(RuntimeEnvironment.getApplication(), OrderFragment.class));
        ((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(1);
        waitForRow(OrdersFlow.tab(orders, 1), "订单号：" + sn);
        assertTrue(texts(orders).contains("已付款"));
    }

    @Test
    public void orderNeedsAnAddressAndTheRightPayPassword() {
        State.User user = ChatFlow.newUser(false, "200.00", "246810");
        State.Consult.ConsultOrder consult = OrdersFlow.prescribedConsultation(user, "林晓");
        // Taking the request count first lets the test prove that no create-order call was sent.
        int orders = TestServer.SERVER.requestCount("order/createMedicineOrder");
        BuyMedicineActivity buy = flow.start(BuyMedicineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuyMedicineActivity.class).putExtra("order_sn", consult.order_sn));
        waitForText(buy, OrdersFlow.PRESCRIPTION_PRICE + "元");
        // without an address the picker opens a second later; without one chosen nothing is ordered
        ScreenDriver.later(1000);
        ScreenDriver.next(ShippingAddressManagerActivity.class);
        click(buy, R.id.submit);
        waitForToast("收货地址为空");
        assertEquals(orders, TestServer.SERVER.requestCount("order/createMedicineOrder"));

        // This order is made directly on the server as created and not decocted, so it costs
        // 103.14.
        State.MedicineOrder unpaid = OrdersFlow.medicineOrder(user, "林晓", "created");
        OrderInfoFirstActivity order = flow.start(OrderInfoFirstActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderInfoFirstActivity.class).putExtra("order_sn", unpaid.order_sn));
        waitForText(order, "103.14元");
        click(order.findViewById(R.id.pay));
        click(dialog(order.getSupportFragmentManager(), "order").getView().findViewById(R.id.pay_balance));
        // 135790 differs from the stored password 246810, so the balance payment is refused.
        ScreenDriver.typePassword(dialog(order.getSupportFragmentManager(), "PayPasswordDialog").getView().findViewById(R.id.password_view), "135790");
        waitForToast("支付密码错误");
        assertEquals("created", OrdersFlow.stored(unpaid.order_sn).status);
        // The refused payment must not touch the 200.00 balance.
        assertEquals("200.00", OrdersFlow.balance(user));
    }

    /** The patient taps the prescription card in the chat: CounselProvider's intent. */
    private PrescriptionPatientInfoActivity openCard(State.Consult.ConsultOrder consult) {
        // The same extras the chat card sends: the consultation's order_sn and the doctor title
        // shown on the card screen.
        return flow.start(PrescriptionPatientInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrescriptionPatientInfoActivity.class)
                        .putExtra("order_sn", consult.order_sn).putExtra("title", "周医生"));
    }

    /**
     * Scans the main activity's fragments for the user tab; throwing AssertionError makes a
     * missing tab fail the test instead of returning null.
     */
    private static Fragment userTab(MainActivity main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof UserFragment) {
                return f;
            }
        }
        throw new AssertionError("no user tab");
    }
}
