/*
 * Robolectric tests of booking a consultation from a doctor's profile and of managing the patients
 * it needs. Each test makes a user with DoctorsFlow.newUser, given a balance and a pay password or
 * null, and puts patients and diagnoses straight into the server's State before driving the
 * screens through DoctorsFlow and ScreenDriver. A screen that returns a result is awaited with
 * finished(), and its result is handed back to the screen that started it by hand with
 * receiveResult. Server effects are read back from TestServer.SERVER.state inside synchronized
 * blocks on that object. openOrder and bookFromProfile fill mInfo and mOrderIntent, which the paid
 * booking later uses to return the result to the profile.
 */
package com.obneren.jinjiadoctor.doctors;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.main.home.DoctorInfoActivity;
import com.obneren.jinjiadoctor.ui.main.home.DoctorListActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.CreateConsultOrderActivity;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientAddFragment;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientEditFragment;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientFragment;

import greendao.util.UserHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.click;
import static com.obneren.jinjiadoctor.ScreenDriver.dialog;
import static com.obneren.jinjiadoctor.ScreenDriver.error;
import static com.obneren.jinjiadoctor.ScreenDriver.money;
import static com.obneren.jinjiadoctor.ScreenDriver.row;
import static com.obneren.jinjiadoctor.ScreenDriver.text;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForGone;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.doctors.DoctorsFlow.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking a consultation from a doctor's profile (the patient gate, the form, paying from the
 * balance with the pay password, through Alipay, or nothing for a free doctor) and the patients.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

    /**
     * The whole message the ArchiveDialog must show after a paid booking.
     */
    private static final String PAID = "支付成功！请耐心等待，医师将尽快予以回复。";

    /**
     * JUnit builds a new test instance per test, so each test gets its own DoctorsFlow, and
     * tearDown calls destroyAll on it.
     */
    private final DoctorsFlow flow = new DoctorsFlow();
    private DoctorInfoActivity mInfo;
    private Intent mOrderIntent;

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    // no default patient yet, so the patient list comes first and one is added
    @Test
    public void bookingWithoutDefaultPatientOpensPatientListFirst() throws Exception {
        // The user gets no patient here, so the consult button brings the default-patient prompt
        // instead of the form.
        State.User user = DoctorsFlow.newUser("0.00", null);
        DoctorInfoActivity info = flow.openDoctorFromHome("周仁和");
        click(info, R.id.consult_submit);
        // Polls until the latest dialog is an AlertDialog, then reads its message.
        AlertDialog ask = latestAlert();
        assertEquals("您尚未选择过默认患者，需要立即去选择吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));

        PatientFragment patients = flow.follow(PatientFragment.class);
        waitForText(patients, "暂无内容");
        click(patients, R.id.nav_menu_text);
        // The add screen's intent is captured and started through flow like every other screen.
        Intent adding = ScreenDriver.next(PatientAddFragment.class);
        PatientAddFragment add = flow.start(PatientAddFragment.class, adding);
        fillPatient(add, "王小明", true, "35");
        ((EditText) add.findViewById(R.id.patient_medical_history)).setText("慢性胃炎");
        click(add, R.id.submit);
        finished(add);
        // The add screen's result goes back to the list with the same intent that opened it, after
        // which the list shows the new patient.
        shadowOf(patients).receiveResult(adding, shadowOf(add).getResultCode(), null);
        waitForText(patients, "王小明");
        // The first patient becomes the default on its own: its row's tag is selected and the
        // server stores is_default 1.
        assertTrue(row(patients.getWindow().getDecorView(), "王小明").findViewById(R.id.tag).isSelected());
        List<State.Consult.Patient> stored = patients(user);
        assertEquals(1, stored.size());
        // The male checkbox is stored as "male" and the age text "35" as the number 35.
        assertEquals("male", stored.get(0).sex);
        assertEquals(35, stored.get(0).age);
        assertEquals("慢性胃炎", stored.get(0).medical_history);
        assertEquals(1, stored.get(0).is_default);

        // back on the profile the booking goes on with that patient
        click(info, R.id.consult_submit);
        Intent order = ScreenDriver.next(CreateConsultOrderActivity.class);
        assertEquals("王小明", new JSONObject(order.getStringExtra("patientInfo")).getString("name"));
        assertEquals("2", order.getStringExtra("doctor_id"));
        assertEquals("30.00", order.getStringExtra("price"));
    }

    // make another patient the default, edit one (its history cleared), delete one
    @Test
    public void patientListSetsDefaultEditsAndDeletes() {
        State.User user = DoctorsFlow.newUser("0.00", null);
        // addPatient returns the stored patient, so its history is set directly; 张伟 starts as the
        // default.
        TestServer.addPatient(user, "张伟", "male", 40, true).medical_history = "高血压";
        TestServer.addPatient(user, "李桂芳", "female", 66, false);
        PatientFragment list = flow.start(PatientFragment.class, new Intent(RuntimeEnvironment.getApplication(), PatientFragment.class));
        waitForText(list, "李桂芳");
        View root = list.getWindow().getDecorView();

        // Tapping a non-default row's tag asks for confirmation in a RemindDialog, whose submit
        // sets it.
        click(row(root, "李桂芳").findViewById(R.id.tag));
        click(dialog(list.getSupportFragmentManager(), "RemindDialog").getView().findViewById(R.id.submit));
        waitForToast("设置成功");
        // After the change the list reads 李桂芳 before 张伟.
        assertEquals(Arrays.asList("李桂芳", "张伟"), textsOf(root, R.id.name));
        assertTrue(row(root, "李桂芳").findViewById(R.id.tag).isSelected());
        assertEquals("李桂芳", defaultPatient(user).name);

        // The reset button opens the edit screen filled with the patient's name, age, sex and
        // history.
        click(row(root, "张伟").findViewById(R.id.reset));
        Intent editing = ScreenDriver.next(PatientEditFragment.class);
        PatientEditFragment edit = flow.start(PatientEditFragment.class, editing);
        assertEquals("张伟", text(edit, R.id.patient_name));
        assertEquals("40", text(edit, R.id.patient_age));
        assertTrue(((CheckBox) edit.findViewById(R.id.patient_sex_male)).isChecked());
        ((EditText) edit.findViewById(R.id.patient_name)).setText("张建伟");
        ((EditText) edit.findViewById(R.id.patient_age)).setText("41");
        assertEquals("高血压", text(edit, R.id.patient_medical_history));
        ((EditText) edit.findViewById(R.id.patient_medical_history)).setText("");
        click(edit, R.id.submit);
        finished(edit);
        shadowOf(list).receiveResult(editing, shadowOf(edit).getResultCode(), null);
        waitForText(list, "张建伟");
        State.Consult.Patient edited = patients(user).get(0);
        assertEquals("张建伟", edited.name);
        assertEquals(41, edited.age);
        assertEquals("", edited.medical_history);
        // The edited patient stays non-default, since the default moved to 李桂芳 above.
        assertEquals(0, edited.is_default);

        // A long press asks to delete through the same RemindDialog tag.
        row(root, "张建伟").performLongClick();
        click(dialog(list.getSupportFragmentManager(), "RemindDialog").getView().findViewById(R.id.submit));
        waitForGone(list, "张建伟");
        assertEquals(1, patients(user).size());
        assertEquals("李桂芳", patients(user).get(0).name);
    }

    // the form's checks; nothing is sent until they pass
    @Test
    public void patientFormRefusesMissingNameSexAndBadAge() {
        DoctorsFlow.newUser("0.00", null);
        // The request count is taken first, so the end can prove no addPatient request was sent.
        int adds = TestServer.SERVER.requestCount("selfDiagnosis/addPatient");
        PatientAddFragment add = flow.start(PatientAddFragment.class, new Intent(RuntimeEnvironment.getApplication(), PatientAddFragment.class));
        click(add, R.id.submit);
        // The checks run one at a time in this order: empty name, sex, empty age, an age over
        // range ("200"), then a non-number ("-"); each press stops at the first that fails.
        assertEquals("姓名为空", error(add, R.id.patient_name));
        ((EditText) add.findViewById(R.id.patient_name)).setText("周小花");
        click(add, R.id.submit);
        // A missing sex shows as a toast, while name and age problems show as field errors.
        waitForToast("请选择性别");
        click(add, R.id.patient_sex_female);
        click(add, R.id.submit);
        assertEquals("年龄为空", error(add, R.id.patient_age));
        ((EditText) add.findViewById(R.id.patient_age)).setText("200");
        click(add, R.id.submit);
        assertEquals("年龄不合理", error(add, R.id.patient_age));
        ((EditText) add.findViewById(R.id.patient_age)).setText("-");
        click(add, R.id.submit);
        assertEquals("年龄不正确", error(add, R.id.patient_age));
        // Pending work is run before checking that the form stayed open and the count did not
        // move.
        ScreenDriver.idle();
        assertFalse(add.isFinishing());
        assertEquals(adds, TestServer.SERVER.requestCount("selfDiagnosis/addPatient"));
    }

    // paid from the balance with the pay password
    @Test
    public void bookConsultationPaidFromBalance() {
        // 100.00 covers the 30.00 price, and the pay password is needed at payment.
        State.User user = DoctorsFlow.newUser("100.00", "246810");
        // The ids given after the patient become the symptom choices in order: row 0 here stores
        // major_symptom_id 1, and in the free booking row 0 of (8) stores 8.
        DoctorsFlow.addDiagnosis(TestServer.addPatient(user, "赵敏", "female", 28, true), 1, 6);
        CreateConsultOrderActivity order = openOrder("周仁和");
        assertEquals("周仁和", text(order, R.id.doctor_name));
        assertEquals("赵敏", text(order, R.id.patient_name));
        assertEquals("30.00元", text(order, R.id.patient_price));

        click(order, R.id.patient_symptom_container);
        pick(order, "AddressListDialog", 0);
        assertEquals("失眠", text(order, R.id.patient_symptom));
        click(order, R.id.patient_habit_container);
        DialogFragment habits = dialog(order.getSupportFragmentManager(), "生活习惯");
        ViewGroup boxes = (ViewGroup) habits.getView().findViewById(R.id.list_container);
        // Boxes 0 and 2 are checked, and their names are joined with a comma into the habit field.
        click(boxes.getChildAt(0));
        click(boxes.getChildAt(2));
        click(habits.getView().findViewById(R.id.submit));
        assertEquals("吸烟,熬夜", text(order, R.id.patient_habit));
        click(order, R.id.patient_stage_container);
        pick(order, "生理阶段", 0);
        assertEquals("月经期", text(order, R.id.patient_stage));
        ((EditText) order.findViewById(R.id.patient_time)).setText("3");
        ((EditText) order.findViewById(R.id.patient_disease)).setText("入睡困难两周");
        click(order, R.id.patient_pay_wallet_container);
        click(order, R.id.submit);
        // The right password pays at once; no extra confirm step comes before the ArchiveDialog.
        ScreenDriver.typePassword(dialog(order.getSupportFragmentManager(), "PayPasswordDialog").getView().findViewById(R.id.password_view), "246810");
        DialogFragment done = dialog(order.getSupportFragmentManager(), "ArchiveDialog");
        assertEquals(PAID, ((TextView) done.getView().findViewById(R.id.message)).getText().toString());

        // The server answers on other threads, so its state is read under its own lock. Worked:
        // 100.00 minus the 30.00 price leaves 70.00, with one outflow of 30.00.
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            assertEquals("70.00", money(s.wallet.account(user.user_id).balance));
            State.Flow flow = s.wallet.flows(user.user_id).get(0);
            assertEquals("outflow", flow.type);
            assertEquals("30.00", money(flow.amount));
        }
        List<State.Consult.ConsultOrder> orders = DoctorsFlow.orders(user);
        assertEquals(1, orders.size());
        State.Consult.ConsultOrder o = orders.get(0);
        assertEquals("paid", o.status);
        assertEquals("balance", o.payment);
        assertEquals("30.00", money(o.total_price));
        assertEquals(2, o.doctor_id);
        assertEquals(1, o.major_symptom_id);
        assertEquals("吸烟,熬夜", o.habit);
        assertEquals("月经期", o.stage);
        assertEquals(3, o.duration);
        // No unit was chosen here, so the stored unit is "日", while the Alipay booking picks "月".
        assertEquals("日", o.duration_unit);
        assertEquals("入睡困难两周", o.disease);

        // closing the message returns to the profile, which marks the consultation as booked
        click(done.getView().findViewById(R.id.submit));
        finished(order);
        // The order's result and result intent go back to the profile through the intent that
        // opened the form, and the profile then marks its consult button selected.
        shadowOf(mInfo).receiveResult(mOrderIntent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        assertTrue(mInfo.findViewById(R.id.consult_submit).isSelected());
    }

    // through Alipay the billing stand-in answers unpaid, so the order stays unpaid
    @Test
    public void bookConsultationThroughAlipayStaysUnpaid() {
        State.User user = DoctorsFlow.newUser("100.00", "246810");
        DoctorsFlow.addDiagnosis(TestServer.addPatient(user, "孙强", "male", 50, true), 3, 7);
        CreateConsultOrderActivity order = openOrder("陈若兰");
        // This form has no 生理阶段 row, unlike the first booking.
        assertFalse(order.findViewById(R.id.patient_stage_container).isShown());
        click(order, R.id.patient_symptom_container);
        pick(order, "AddressListDialog", 1);
        assertEquals("头痛", text(order, R.id.patient_symptom));
        ((EditText) order.findViewById(R.id.patient_time)).setText("2");
        click(order, R.id.patient_time_unit_container);
        pick(order, "AddressListDialog", 1);
        assertEquals("月", text(order, R.id.patient_time_unit));
        click(order, R.id.patient_pay_ali_container);
        click(order, R.id.submit);
        // The pay attempt ends in this toast and the form stays open.
        waitForToast("用户中途取消");

        assertFalse(order.isFinishing());
        List<State.Consult.ConsultOrder> orders = DoctorsFlow.orders(user);
        assertEquals(1, orders.size());
        assertEquals("unpaid", orders.get(0).status);
        assertEquals("alipay", orders.get(0).payment);
        // This doctor's price is 50.00; the order is stored unpaid, and the wallet below is
        // untouched at 100.00 with no flows.
        assertEquals("50.00", money(orders.get(0).total_price));
        assertEquals("月", orders.get(0).duration_unit);
        synchronized (TestServer.SERVER.state) {
            assertEquals("100.00", money(TestServer.SERVER.state.wallet.account(user.user_id).balance));
            assertTrue(TestServer.SERVER.state.wallet.flows(user.user_id).isEmpty());
        }
    }

    // the form's checks, a wrong pay password and a balance too small
    @Test
    public void bookingRefusesMissingFieldsWrongPayPasswordAndLowBalance() {
        // A 10.00 balance is below the 30.00 price, so a correct password must still be refused.
        State.User user = DoctorsFlow.newUser("10.00", "246810");
        DoctorsFlow.addDiagnosis(TestServer.addPatient(user, "钱进", "male", 33, true), 4, 5);
        CreateConsultOrderActivity order = openOrder("周仁和");
        // Submit checks in this order: a symptom, a duration, then a payment method, each with its
        // own toast.
        click(order, R.id.submit);
        waitForToast("请选择一项症状");
        click(order, R.id.patient_symptom_container);
        pick(order, "AddressListDialog", 0);
        click(order, R.id.submit);
        waitForToast("请输入症状持续时间");
        ((EditText) order.findViewById(R.id.patient_time)).setText("2");
        click(order, R.id.submit);
        waitForToast("请选择支付方式");

        click(order, R.id.patient_pay_wallet_container);
        click(order, R.id.submit);
        DialogFragment pay = dialog(order.getSupportFragmentManager(), "PayPasswordDialog");
        ScreenDriver.typePassword(pay.getView().findViewById(R.id.password_view), "000000");
        waitForToast("支付密码错误");
        // Cancel closes the password dialog; the next submit opens a new one, so it is looked up
        // again.
        click(pay.getView().findViewById(R.id.cancel));
        click(order, R.id.submit);
        ScreenDriver.typePassword(dialog(order.getSupportFragmentManager(), "PayPasswordDialog").getView().findViewById(R.id.password_view), "246810");
        // The right password passes, but 10.00 is less than 30.00.
        waitForToast("余额不足");

        // A refused payment stores no order and leaves the balance as it was.
        assertTrue(DoctorsFlow.orders(user).isEmpty());
        synchronized (TestServer.SERVER.state) {
            assertEquals("10.00", money(TestServer.SERVER.state.wallet.account(user.user_id).balance));
        }
    }

    // a free doctor needs no payment
    @Test
    public void bookFreeDoctorWithoutPayment() {
        State.User user = DoctorsFlow.newUser("0.00", null);
        DoctorsFlow.addDiagnosis(TestServer.addPatient(user, "冯宁", "female", 61, true), 8);
        click(DoctorsFlow.homeTab(), R.id.home_find_doctor);
        DoctorListActivity list = flow.follow(DoctorListActivity.class);
        waitForText(list, "陈若兰");
        // tab_c opens the department filter; a department is picked and confirmed before the
        // doctor list shows 吴正平.
        click(list, R.id.tab_c);
        waitForText(list, "针灸推拿科");
        click(row(list.findViewById(R.id.department_recycler), "针灸推拿科"));
        click(list, R.id.submit);
        waitForText(list, "吴正平");
        click(row(list.findViewById(R.id.recycler), "吴正平"));
        mInfo = flow.follow(DoctorInfoActivity.class);
        waitForText(mInfo, "患者评价");
        CreateConsultOrderActivity order = bookFromProfile();
        // For a free doctor the payment rows are hidden, and submit goes straight to the
        // ArchiveDialog with no password.
        assertFalse(order.findViewById(R.id.patient_pay_style).isShown());
        assertFalse(order.findViewById(R.id.patient_pay_wallet_container).isShown());
        click(order, R.id.patient_symptom_container);
        pick(order, "AddressListDialog", 0);
        ((EditText) order.findViewById(R.id.patient_time)).setText("5");
        click(order, R.id.submit);
        dialog(order.getSupportFragmentManager(), "ArchiveDialog");

        List<State.Consult.ConsultOrder> orders = DoctorsFlow.orders(user);
        assertEquals(1, orders.size());
        assertEquals("paid", orders.get(0).status);
        // A free booking is stored as paid with payment "none".
        assertEquals("none", orders.get(0).payment);
        assertEquals(8, orders.get(0).major_symptom_id);
    }

    /** A recommended doctor's profile from the home tab, then its consult button: the form. */
    private CreateConsultOrderActivity openOrder(String doctor) {
        mInfo = flow.openDoctorFromHome(doctor);
        return bookFromProfile();
    }

    private CreateConsultOrderActivity bookFromProfile() {
        // The order intent is kept in mOrderIntent so its result can later be handed back to
        // mInfo.
        click(mInfo, R.id.consult_submit);
        mOrderIntent = ScreenDriver.next(CreateConsultOrderActivity.class);
        CreateConsultOrderActivity order = flow.start(CreateConsultOrderActivity.class, mOrderIntent);
        // The form is ready once "主要症状" shows.
        waitForText(order, "主要症状");
        return order;
    }

    /** Picks a row of a single-choice list dialog (AddressListDialog) and confirms. */
    private static void pick(CreateConsultOrderActivity order, String tag, int index) {
        // RadioGroup.check takes a view id, so picking by index works only while each row's id
        // equals its position.
        View dialog = dialog(order.getSupportFragmentManager(), tag).getView();
        ((RadioGroup) dialog.findViewById(R.id.shop_list_container)).check(index);
        click(dialog.findViewById(R.id.submit));
    }

    private static void fillPatient(Activity form, String name, boolean male, String age) {
        ((EditText) form.findViewById(R.id.patient_name)).setText(name);
        ((CheckBox) form.findViewById(male ? R.id.patient_sex_male : R.id.patient_sex_female)).setChecked(true);
        ((EditText) form.findViewById(R.id.patient_age)).setText(age);
    }

    /**
     * Waits until the activity is finishing, then requires RESULT_OK as its result code.
     */
    private static void finished(final Activity activity) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Polls until the latest shown dialog is an AlertDialog, so a dialog that opens late is still
     * found.
     */
    private static AlertDialog latestAlert() {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the user's patients from the server state under the same lock the server state is read
     * under elsewhere.
     */
    private static List<State.Consult.Patient> patients(State.User user) {
        synchronized (TestServer.SERVER.state) {
            return TestServer.SERVER.state.consult.patients(user.user_id);
        }
    }

    /**
     * Reads the user's default patient from the server state under the same lock.
     */
    private static State.Consult.Patient defaultPatient(State.User user) {
        synchronized (TestServer.SERVER.state) {
            return TestServer.SERVER.state.consult.defaultPatient(user.user_id);
        }
    }
}
