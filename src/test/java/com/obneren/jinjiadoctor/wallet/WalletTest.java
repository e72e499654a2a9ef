/*
 * Robolectric tests that drive the wallet screens against TestServer and then check both what the
 * screens show and what the server's wallet state holds. Each test makes its own user with newUser
 * and, where it needs cards, writes them straight into server state with bindCard. A screen
 * started for a result is built from the recorded intent by build, and its result is handed back
 * by deliver, so a chain of screens runs in order within one test. Screens change only after
 * server requests answer, so tests wait on a text, a toast or finishing rather than asserting
 * right after a click. Every read or write of the server state here holds that state's lock.
 */
package com.obneren.jinjiadoctor.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.user.BankCardAddFragment;
import com.obneren.jinjiadoctor.ui.user.BankCardManagerFragment;
import com.obneren.jinjiadoctor.ui.user.BankCardWithdrawFragment;
import com.obneren.jinjiadoctor.ui.user.PayPassword2Activty;
import com.obneren.jinjiadoctor.ui.user.PayPasswordActivty;
import com.obneren.jinjiadoctor.ui.user.RechargeActivity;
import com.obneren.jinjiadoctor.ui.user.ResetPayPasswordActivity;
import com.obneren.jinjiadoctor.ui.user.WalletFragment;

import greendao.util.UserHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.click;
import static com.obneren.jinjiadoctor.ScreenDriver.dialog;
import static com.obneren.jinjiadoctor.ScreenDriver.error;
import static com.obneren.jinjiadoctor.ScreenDriver.idle;
import static com.obneren.jinjiadoctor.ScreenDriver.money;
import static com.obneren.jinjiadoctor.ScreenDriver.longPress;
import static com.obneren.jinjiadoctor.ScreenDriver.start;
import static com.obneren.jinjiadoctor.ScreenDriver.started;
import static com.obneren.jinjiadoctor.ScreenDriver.tap;
import static com.obneren.jinjiadoctor.ScreenDriver.text;
import static com.obneren.jinjiadoctor.ScreenDriver.typePassword;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForGone;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet, opened from the user tab: balance and account flow, recharge (refused by the
 * billing stand-in), bank cards, withdrawal and the pay password.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Used both as the default card for withdrawal and as the number the server must refuse to
     * bind a second time.
     */
    private static final String CARD_ICBC = "6222600260001072444";
    private static final String CARD_CCB = "6217000010001234569";

    /**
     * Set by openWithdraw, together with mWithdrawRequest, so a test can hand the withdraw
     * screen's result back to the wallet that started it.
     */
    private WalletFragment mWallet;
    /**
     * The request the wallet made to open the withdraw screen; deliver needs this intent to route
     * the result to the wallet.
     */
    private ShadowActivity.IntentForResult mWithdrawRequest;

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @Test
    public void walletShowsBalanceAndAccountFlow() {
        // The balance is read from server state before login, and the wallet must then show that
        // same value formatted by money.
        State.Account account;
        synchronized (TestServer.SERVER.state) {
            account = TestServer.SERVER.state.wallet.account(2);
        }
        TestServer.loginAs("13800000002");
        WalletFragment wallet = openWallet();
        assertEquals(money(account.balance), text(wallet, R.id.money));

        // The menu label reads 设置 (set) rather than 修改 (change), which the other tests tie to
        // whether the account already has a pay password.
        DialogFragment menu = openMenu(wallet);
        assertEquals("设置支付密码", text(menu.getView(), R.id.set_pay_password));
        menu.getView().findViewById(R.id.check_breakdown).performClick();
        // The breakdown screen lists the account's flows; the first wait makes sure the list has
        // loaded before all its texts are collected.
        BaseFragmentActivity flow = start(started(BaseFragmentActivity.class));
        waitForText(flow, "提现到中国工商银行（尾号2444）");
        List<String> texts = TestServer.texts(flow.getWindow().getDecorView());
        assertTrue(texts.contains("-200.00"));
        assertTrue(texts.contains("+980.50"));
        assertTrue(texts.contains("2024-03-15 14:30"));
    }

    @Test
    public void rechargeIsRefusedByBillingAndBalanceStays() {
        State.User user = newUser("88.00", null);
        WalletFragment wallet = openWallet();
        click(wallet, R.id.recharge);
        RechargeActivity recharge = start(started(RechargeActivity.class));

        ((EditText) recharge.findViewById(R.id.amount_input)).setText("50");
        // The Alipay choice is answered with the memo PayTask.pay gives any non-empty order
        // (status 6001, 用户中途取消), and the WeChat choice with a failure toast.
        recharge.findViewById(R.id.patient_pay_ali_container).performClick();
        click(recharge, R.id.next);
        waitForToast("用户中途取消");
        recharge.findViewById(R.id.patient_pay_wx_container).performClick();
        click(recharge, R.id.next);
        waitForToast("充值失败!");

        // Neither refusal closes the screen or changes the balance, in the view or on the server.
        assertFalse(recharge.isFinishing());
        assertEquals("88.00", text(wallet, R.id.money));
        synchronized (TestServer.SERVER.state) {
            State.Wallet w = TestServer.SERVER.state.wallet;
            assertEquals("88.00", money(w.account(user.user_id).balance));
            // Each of the two attempts is expected to leave one order in state created for 50.00,
            // giving 2, while no flow is written.
            int orders = 0;
            for (State.Recharge r : w.recharges) {
                if (r.user_id == user.user_id) {
                    orders++;
                    assertEquals("created", r.status);
                    assertEquals("50.00", money(r.amount));
                }
            }
            assertEquals(2, orders);
            assertTrue(w.flows(user.user_id).isEmpty());
        }
    }


    @Test
    public void withdrawToDefaultCardLowersBalanceAndWritesFlow() {
        State.User user = newUser("300.00", "246810");
        bindCard(user, 4, CARD_ICBC, true);
        BankCardWithdrawFragment withdraw = openWithdraw();
        // The withdraw screen receives the balance as the string extra Money, and shows it as the
        // withdrawable amount.
        assertEquals("300.00", mWithdrawRequest.intent.getStringExtra("Money"));
        assertEquals("可提现金额 ¥ 300.00", text(withdraw, R.id.bank_card_total));

        ((EditText) withdraw.findViewById(R.id.bank_card_money)).setText("120.5");
        click(withdraw, R.id.submit);
        View password = dialog(withdraw, "PayPasswordDialog").getView().findViewById(R.id.password_view);
        typePassword(password, "246810");
        // the keyboard's enter key after the sixth digit pays nothing more
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The accepted withdrawal shows a plain AlertDialog, so the wait ends once the latest
        // dialog is of that type.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已受理，请耐心等待", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work run, so the finish triggered by the confirm button has
        // happened before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withdraw.isFinishing());

        // No result data is passed, only the result code, yet the wallet is expected to reload and
        // show 179.50.
        deliver(mWallet, mWithdrawRequest.intent, shadowOf(withdraw).getResultCode(), null);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return text(mWallet, R.id.money).equals("179.50");
            }
        });
        TestServer.settle();
        synchronized (TestServer.SERVER.state) {
            State.Wallet w = TestServer.SERVER.state.wallet;
            assertEquals("179.50", money(w.account(user.user_id).balance));
            // Exactly one flow: an outflow of 120.50 named after the card's bank and last four
            // digits.
            assertEquals(1, w.flows(user.user_id).size());
            State.Flow flow = w.flows(user.user_id).get(0);
            assertEquals("outflow", flow.type);
            assertEquals("120.50", money(flow.amount));
            assertEquals("提现到中国工商银行（尾号2444）", flow.name);
        }
    }

    @Test
    public void withdrawRefusesWrongPayPasswordAndAmountAboveBalance() {
        State.User user = newUser("50.00", "246810");
        bindCard(user, 4, CARD_ICBC, true);
        BankCardWithdrawFragment withdraw = openWithdraw();
        EditText amount = (EditText) withdraw.findViewById(R.id.bank_card_money);

        // With no amount typed, submitting is refused before the pay password dialog is shown.
        click(withdraw, R.id.submit);
        waitForToast("请输入提现金额");

        amount.setText("20");
        click(withdraw, R.id.submit);
        DialogFragment pay = dialog(withdraw, "PayPasswordDialog");
        // 000000 differs from the stored 246810, so the server answers with the wrong-password
        // toast.
        typePassword(pay.getView().findViewById(R.id.password_view), "000000");
        waitForToast("支付密码错误");
        // The dialog is cancelled so the next submit opens a fresh one with an empty password.
        pay.getView().findViewById(R.id.cancel).performClick();
        TestServer.settle();

        // 60 is above the 50.00 balance, so the right password is refused with 余额不足 (insufficient
        // balance).
        amount.setText("60");
        click(withdraw, R.id.submit);
        typePassword(dialog(withdraw, "PayPasswordDialog").getView().findViewById(R.id.password_view), "246810");
        waitForToast("余额不足");

        assertFalse(withdraw.isFinishing());
        synchronized (TestServer.SERVER.state) {
            State.Wallet w = TestServer.SERVER.state.wallet;
            // After both refusals the balance is still 50.00 and no flow was written.
            assertEquals("50.00", money(w.account(user.user_id).balance));
            assertTrue(w.flows(user.user_id).isEmpty());
        }
    }

    @Test
    public void addBankCardMakeItDefaultAndUnbindTheOther() {
        State.User user = newUser("0.00", null);
        bindCard(user, 4, CARD_ICBC, true);
        BankCardWithdrawFragment withdraw = openWithdraw();
        // Tapping the card area starts the card manager for a result; pick keeps that request so
        // the chosen card can be returned later.
        click(withdraw, R.id.bank_card_container);
        ShadowActivity.IntentForResult pick = shadowOf(withdraw).getNextStartedActivityForResult();
        BankCardManagerFragment cards = (BankCardManagerFragment) build(pick.intent, BankCardManagerFragment.class);
        waitForText(cards, "**** **** **** 2444");

        click(cards, R.id.nav_menu_icon);
        ShadowActivity.IntentForResult adding = shadowOf(cards).getNextStartedActivityForResult();
        BankCardAddFragment add = (BankCardAddFragment) build(adding.intent, BankCardAddFragment.class);
        // Row 0 of the bank list is picked; the last assertion expects it to show as 中国建设银行.
        fillCardForm(add, "张三", "11010519491231002X", 0, CARD_CCB);
        click(add, R.id.submit);
        TestServer.waitUntil(finished(add));
        // The add screen's result and data go back to the manager, which is then expected to list
        // the new card's masked number.
        deliver(cards, adding.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitForText(cards, "**** **** **** 4569");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Tapping a row's tag and confirming the RemindDialog makes that card the default.
        row(cards, "4569").findViewById(R.id.tag).performClick();
        dialog(cards, "RemindDialog").getView().findViewById(R.id.submit).performClick();
        waitForToast("设置成功");
        synchronized (TestServer.SERVER.state) {
            List<State.BankCard> stored = TestServer.SERVER.state.wallet.cards(user.user_id);
            // The assertions expect the server's list for the user to hold the new card first and
            // the old one second, with only the new one marked default.
            assertEquals(CARD_CCB, stored.get(0).number);
            assertEquals(1, stored.get(0).is_default);
            assertEquals(0, stored.get(1).is_default);
        }

        // A long press must not pick the card (the screen stays open); it asks for confirmation,
        // and the positive button unbinds the card.
        longPress(row(cards, "2444"));
        assertFalse(cards.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForGone(cards, "**** **** **** 2444");
        synchronized (TestServer.SERVER.state) {
            assertEquals(1, TestServer.SERVER.state.wallet.cards(user.user_id).size());
        }

        // A plain tap picks the card and closes the manager; its result, delivered to the withdraw
        // screen, replaces the shown card.
        row(cards, "4569").performClick();
        assertTrue(cards.isFinishing());
        deliver(withdraw, pick.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("中国建设银行\n\n**** **** **** 4569", text(withdraw, R.id.name));
    }

    @Test
    public void setPayPasswordFromWalletMenu() {
        State.User user = newUser("0.00", null);
        WalletFragment wallet = openWallet();
        openMenu(wallet).getView().findViewById(R.id.set_pay_password).performClick();
        // The user has no pay password, so the menu item opens the set-password screen.
        PayPasswordActivty first = start(started(PayPasswordActivty.class));
        assertEquals("设置支付密码", text(first, R.id.nav_title));
        typePassword(first.findViewById(R.id.passwordView), "135246");
        click(first, R.id.next);

        // The first screen starts the confirmation screen for a result; both must receive the same
        // six digits.
        ShadowActivity.IntentForResult confirm = shadowOf(first).getNextStartedActivityForResult();
        PayPassword2Activty second = (PayPassword2Activty) build(confirm.intent, PayPassword2Activty.class);
        typePassword(second.findViewById(R.id.passwordView), "135246");
        click(second, R.id.next);
        waitForToast("设置成功");
        assertTrue(second.isFinishing());
        // When the confirmation screen's result comes back, the first screen is expected to close
        // too.
        deliver(first, confirm.intent, shadowOf(second).getResultCode(), null);
        assertTrue(first.isFinishing());
        synchronized (TestServer.SERVER.state) {
            assertEquals("135246", TestServer.SERVER.state.wallet.account(user.user_id).pay_password);
        }
        // Once a password is stored, the menu offers 修改 (change) in place of 设置 (set).
        assertEquals("修改支付密码", text(openMenu(wallet).getView(), R.id.set_pay_password));
    }

    @Test
    public void payPasswordMustBeSixDigitsEnteredTwiceAlike() {
        State.User user = newUser("0.00", null);
        PayPasswordActivty first = (PayPasswordActivty) build(
                new Intent(RuntimeEnvironment.getApplication(), PayPasswordActivty.class), PayPasswordActivty.class);
        // The checks run in this order: no digits, then fewer than six.
        click(first, R.id.next);
        waitForToast("请正确输入支付密码");
        typePassword(first.findViewById(R.id.passwordView), "123");
        click(first, R.id.next);
        waitForToast("请输入6位支付密码");
        // Typing 456 after 123 is expected to make six digits, since the confirmation screen opens
        // next; 654321 then differs from them.
        typePassword(first.findViewById(R.id.passwordView), "456");
        click(first, R.id.next);

        PayPassword2Activty second = start(started(PayPassword2Activty.class));
        typePassword(second.findViewById(R.id.passwordView), "654321");
        click(second, R.id.next);
        waitForToast("与上一个支付密码不一致");
        assertFalse(second.isFinishing());
        synchronized (TestServer.SERVER.state) {
            // A mismatch stores nothing, so the account's pay password stays null.
            assertNull(TestServer.SERVER.state.wallet.account(user.user_id).pay_password);
        }
    }

    // change it with the SMS code
    @Test
    public void resetPayPasswordWithSmsCode() {
        // With a pay password already set, the menu leads to the reset screen rather than the set
        // screen.
        final State.User user = newUser("0.00", "111111");
        WalletFragment wallet = openWallet();
        DialogFragment menu = openMenu(wallet);
        assertEquals("修改支付密码", text(menu.getView(), R.id.set_pay_password));
        menu.getView().findViewById(R.id.set_pay_password).performClick();
        final ResetPayPasswordActivity reset = start(started(ResetPayPasswordActivity.class));

        click(reset, R.id.code_send);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                // Waits until the server has issued a code for this mobile and the send button is
                // disabled.
                return TestServer.SERVER.smsCode(user.mobile) != null && !reset.findViewById(R.id.code_send).isEnabled();
            }
        });
        String code = TestServer.SERVER.smsCode(user.mobile);
        ((EditText) reset.findViewById(R.id.code_input)).setText(code.equals("000000") ? "999999" : "000000");
        ((EditText) reset.findViewById(R.id.password_input)).setText("222222");
        click(reset, R.id.submit);
        waitForToast("验证码错误");
        synchronized (TestServer.SERVER.state) {
            // A wrong code leaves the old password in place.
            assertEquals("111111", TestServer.SERVER.state.wallet.account(user.user_id).pay_password);
        }

        ((EditText) reset.findViewById(R.id.code_input)).setText(code);
        click(reset, R.id.submit);
        waitForToast("修改成功");
        assertTrue(reset.isFinishing());
        synchronized (TestServer.SERVER.state) {
            assertEquals("222222", TestServer.SERVER.state.wallet.account(user.user_id).pay_password);
        }
    }

    @Test
    public void rechargeChecksAmountAndPaymentBeforeOrdering() {
        newUser("0.00", null);
        // The order request count is taken first, so the final check can prove that no invalid
        // input reached the server.
        int orders = TestServer.SERVER.requestCount("order/recharge");
        RechargeActivity recharge = (RechargeActivity) build(
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class), RechargeActivity.class);
        EditText amount = (EditText) recharge.findViewById(R.id.amount_input);
        click(recharge, R.id.next);
        waitForToast("金额为空");
        // 0, then a lone point, are each refused with their own toast.
        amount.setText("0");
        click(recharge, R.id.next);
        waitForToast("请正确输入");
        amount.setText(".");
        click(recharge, R.id.next);
        waitForToast("金额输入错误");
        amount.setText("10");
        // Two taps on the Alipay choice select it and then clear it, leaving no payment method
        // chosen.
        recharge.findViewById(R.id.patient_pay_ali_container).performClick();
        recharge.findViewById(R.id.patient_pay_ali_container).performClick();
        assertFalse(recharge.findViewById(R.id.patient_pay_ali).isSelected());
        click(recharge, R.id.next);
        waitForToast("请选择一种支付方式");
        TestServer.settle();
        assertEquals(orders, TestServer.SERVER.requestCount("order/recharge"));
    }

    @Test
    public void bankCardFormRefusesBadFieldsAndServerRefusesACardTwice() {
        State.User user = newUser("0.00", null);
        bindCard(user, 4, CARD_ICBC, true);
        BankCardAddFragment add = (BankCardAddFragment) build(
                new Intent(RuntimeEnvironment.getApplication(), BankCardAddFragment.class), BankCardAddFragment.class);
        click(add, R.id.submit);
        // The fields are checked in form order, and each case fixes the earlier field before
        // breaking the next one.
        assertEquals("请输入持卡人姓名", error(add, R.id.name));
        // This ID number differs from the accepted one only in its last character.
        fillCardForm(add, "张三", "110105194912310021", -1, "");
        click(add, R.id.submit);
        assertEquals("请正确填写身份证号码", error(add, R.id.id_card));
        fillCardForm(add, "张三", "11010519491231002X", -1, "");
        click(add, R.id.submit);
        assertEquals("请选择开户银行", error(add, R.id.bank_card_name));
        // This number differs from CARD_ICBC only in its last digit and is refused on the form.
        fillCardForm(add, "张三", "11010519491231002X", 3, "6222600260001072445");
        click(add, R.id.submit);
        assertEquals("请正确输入银行卡号", error(add, R.id.bank_card_number));

        // -1 leaves the bank picked before in place, so the form is complete and the refusal of an
        // already bound card must come from the server.
        fillCardForm(add, "张三", "11010519491231002X", -1, CARD_ICBC);
        click(add, R.id.submit);
        waitForToast("该银行卡已绑定");
        assertFalse(add.isFinishing());
        synchronized (TestServer.SERVER.state) {
            assertEquals(1, TestServer.SERVER.state.wallet.cards(user.user_id).size());
        }
    }

    /** A fresh account of its own (so tests do not share wallet state), logged in. */
    private static State.User newUser(String balance, String payPassword) {
        return TestServer.newUser("139%08d", "钱包%d", balance, payPassword);
    }

    /** A card of the user's, stored on the server as bindingBankcard stores it. */
    private static void bindCard(State.User user, int bankId, String number, boolean isDefault) {
        // Writes straight into server state under its lock, taking the id from nextBankcardId, so
        // no screen is needed to set up a card.
        synchronized (TestServer.SERVER.state) {
            State.Wallet w = TestServer.SERVER.state.wallet;
            State.BankCard card = new State.BankCard();
            card.bankcard_id = w.nextBankcardId();
            card.user_id = user.user_id;
            card.bank_id = bankId;
            card.name = "张三";
            card.idcard = "11010519491231002X";
            card.number = number;
            card.mobile = user.mobile;
            card.is_default = isDefault ? 1 : 0;
            w.bankcards.add(card);
        }
    }

    /** The wallet's withdraw entry, tapped; the withdraw screen once the default card is shown. */
    private BankCardWithdrawFragment openWithdraw() {
        // The wallet and its request are kept in fields so a test can later deliver the withdraw
        // result to this wallet.
        mWallet = openWallet();
        click(mWallet, R.id.bank_card_withdraw);
        mWithdrawRequest = shadowOf(mWallet).getNextStartedActivityForResult();
        final BankCardWithdrawFragment withdraw = (BankCardWithdrawFragment) build(mWithdrawRequest.intent, BankCardWithdrawFragment.class);
        // The card name field is empty until the default card has loaded, so a non-empty text
        // marks the screen as ready.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return !text(withdraw, R.id.name).isEmpty();
            }
        });
        return withdraw;
    }

    /** Fills the add-card form; bank is the row of the bank list to pick (-1: leave it). */
    private static void fillCardForm(BankCardAddFragment add, String name, String idCard, int bank, String number) {
        ((EditText) add.findViewById(R.id.name)).setText(name);
        ((EditText) add.findViewById(R.id.id_card)).setText(idCard);
        ((EditText) add.findViewById(R.id.bank_card_number)).setText(number);
        if (bank >= 0) {
            click(add, R.id.bank_card_name_container);
            View banks = dialog(add, "bankList").getView();
            ((RadioGroup) banks.findViewById(R.id.shop_list_container)).check(bank);
            tap(banks.findViewById(R.id.submit));
        }
    }

    /** The list row (of a bank card list) whose card number ends with these digits. */
    private static View row(Activity activity, String lastDigits) {
        // Only rows that have a card number view are checked; the first one whose number ends with
        // the digits is returned.
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView number = (TextView) row.findViewById(R.id.bank_card_number);
            if (number != null && number.getText().toString().endsWith(lastDigits)) {
                return row;
            }
        }
        // Listing every text of the list in the message shows which cards were there when none
        // matched.
        throw new AssertionError("no card ending " + lastDigits + " in " + TestServer.texts(list));
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void deliver(Activity to, Intent request, int resultCode, Intent data) {
        // The request must be the intent the screen was started with, so the result reaches the
        // matching request.
        shadowOf(to).receiveResult(request, resultCode, data);
        idle();
    }

    private static Activity build(Intent intent, Class<? extends Activity> cls) {
        // Checks that the intent targets the expected class before starting it, so a wrong target
        // fails here and not as a bad cast at the caller.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    private static TestServer.Condition finished(final Activity activity) {
        return new TestServer.Condition() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        };
    }

    /** The user tab's wallet entry, tapped; the wallet once its balance has arrived. */
    private static WalletFragment openWallet() {
        // Tab 3 is expected to hold the user fragment tagged 我的, whose wallet entry opens the
        // wallet.
        MainActivity main = TestServer.startOnTab(3);
        Fragment user = main.getSupportFragmentManager().findFragmentByTag("我的");
        user.getView().findViewById(R.id.user_wallet).performClick();
        final WalletFragment wallet = start(started(WalletFragment.class));
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                // The balance request must have been made and its value shown; either alone could
                // pass before the balance has arrived.
                return TestServer.SERVER.requestCount("account/getMyBalance") > 0
                        && !text(wallet, R.id.money).isEmpty();
            }
        });
        return wallet;
    }

    /** The wallet's menu (WalletDialog) after user/judgePayPassword has answered. */
    private static DialogFragment openMenu(final WalletFragment wallet) {
        click(wallet, R.id.nav_menu_icon);
        // The menu is looked up as a dialog fragment with the tag menu.
        return dialog(wallet, "menu");
    }

    private static void waitForToast(final String text) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                // Only the latest toast is compared, so it matches at once if that text is already
                // showing; two waits in a row for the same text would not tell the toasts apart.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
