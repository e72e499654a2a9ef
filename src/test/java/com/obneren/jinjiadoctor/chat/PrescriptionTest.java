/*
 * Covers prescribing from a doctor's chat: the 开方 plug-in opens the first step, its editor takes
 * formulas, patent medicines and custom formulas from searches, a review step submits the
 * prescription, and the chat ends with a 处方单 card. Tests check the screens and the server's
 * prescription, archive and custom formula records, read under the lock on
 * TestServer.SERVER.state. Each child screen is started from the Intent its parent fired and its
 * result handed back with deliver once it finishes, so results travel from the editor to the first
 * step to the chat. The ratio stored in SPUtils scales herb doses, e.g. ratio 2 gives 桂枝 6.
 */
package com.obneren.jinjiadoctor.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.home.ConversationActivity;
import com.obneren.jinjiadoctor.ui.main.home.ConversationListActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.AddPrescriptionActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.CustomPrescriptionActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.MakePrescriptionStepFirstActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.MakePrescriptionStepSecondActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.PrescriptionDocotorInfoActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.PrescriptionPatientInfoActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.SearchMedicineActivity;
import com.obneren.jinjiadoctor.ui.rong.CounselMessageContent;
import com.obneren.jinjiadoctor.util.SPUtils;

import greendao.util.UserHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.math.BigDecimal;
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
import static com.obneren.jinjiadoctor.ScreenDriver.text;
import static com.obneren.jinjiadoctor.ScreenDriver.texts;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.chat.ChatFlow.deliver;
import static com.obneren.jinjiadoctor.chat.ChatFlow.waitForFinish;
import static com.obneren.jinjiadoctor.chat.ChatFlow.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Writing a prescription in the chat through the 开方 plug-in, and the card it sends,
 * opened by the doctor and by the patient.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {

    /**
     * A new ChatFlow for each test instance; tearDown calls its finish().
     */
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

    // herbs of a searched formula at the doctor's ratio, a patent medicine, 帖 and diagnosis
    @Test
    public void writeAPrescriptionAndSendItsCard() {
        // Ratio 2 here against 3 in CustomFormulaTest: the same 桂枝汤 gives count_material 6.0 here
        // and 9.0 there.
        SPUtils.put(RuntimeEnvironment.getApplication(), "ratio", "2");
        State.User patient = ChatFlow.newUser(false, "0.00", null);
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        State.Consult.ConsultOrder order = ChatFlow.paidConsultation(patient, "林晓", doctor, 1, 2);
        ConversationActivity chat = ChatTest.openChat(flow, "林晓");
        ScreenDriver.tap(ScreenDriver.root(chat), "开方");
        Intent writing = ScreenDriver.next(MakePrescriptionStepFirstActivity.class);
        // The Intent to the first step carries the order's order_sn as a string extra.
        assertEquals(order.order_sn, writing.getStringExtra("order_sn"));
        MakePrescriptionStepFirstActivity first = flow.start(MakePrescriptionStepFirstActivity.class, writing);
        // The patient's details load into the first step; 失眠、多梦 is waited for before the rest are
        // checked.
        waitForText(first, "失眠、多梦");
        assertTrue(texts(first).containsAll(Arrays.asList("林晓", "36岁", "女", "慢性胃炎", "失眠", "熬夜")));

        // the editor opens the search at once; a formula brings its herbs, then a patent medicine
        // (both taken at the ratio: 2 boxes)
        click(first.findViewById(R.id.add_prescription));
        Intent editing = ScreenDriver.next(AddPrescriptionActivity.class);
        AddPrescriptionActivity editor = flow.start(AddPrescriptionActivity.class, editing);
        // exchange shows the stored ratio as text.
        assertEquals("2", text(editor, R.id.exchange));
        // The first search is the one the editor fired on opening; the second is fired by
        // medicine_edit before pick takes it.
        pick(editor, "桂枝汤", "桂枝汤");
        waitForText(editor, "汤方(5味药)");
        assertEquals("6.0", text(editor, R.id.count_material));
        click(editor, R.id.medicine_edit);
        pick(editor, "逍遥", "逍遥丸");
        waitForText(editor, "逍遥丸");
        // Confirming finishes the editor at once; its result goes back to the first step through
        // editing.
        click(editor, R.id.nav_menu_text);
        assertTrue(editor.isFinishing());
        deliver(first, editing, editor);
        waitForText(first, "汤方(5味药)");

        click(first, R.id.nav_menu_text);
        // Submitting with no count of 帖 is refused with 帖数为零; the fields are then filled and
        // submitted again.
        waitForToast("帖数为零");
        ((EditText) first.findViewById(R.id.count_em)).setText("5");
        ((EditText) first.findViewById(R.id.discriminate_description)).setText("营卫不和");
        ((EditText) first.findViewById(R.id.treatment_description)).setText("调和营卫");
        ((EditText) first.findViewById(R.id.doctor_advice)).setText("温服，避风寒");
        click(first, R.id.nav_menu_text);
        Intent reviewing = ScreenDriver.next(MakePrescriptionStepSecondActivity.class);
        MakePrescriptionStepSecondActivity second = flow.start(MakePrescriptionStepSecondActivity.class, reviewing);
        waitForText(second, "逍遥丸");
        // The review shows 桂枝 at 6.0g and 逍遥丸 at 2盒; the texts list doubles as the failure
        // message.
        assertTrue(texts(second).toString(), texts(second).containsAll(Arrays.asList("5帖", "营卫不和", "桂枝", "6.0g", "逍遥丸", "2盒")));
        click(second, R.id.submit);
        waitForToast("开方成功");
        waitForFinish(second);

        // The stored prescription has 5 帖, the typed syndrome, 5 herbs with 桂枝 first at 6 grams,
        // and 逍遥丸 with num 2.
        State.Prescription stored;
        synchronized (TestServer.SERVER.state) {
            stored = TestServer.SERVER.state.pharmacy.prescription(order.order_sn);
        }
        assertEquals(5, stored.number);
        assertEquals("营卫不和", stored.syndrome);
        assertEquals("桂枝", stored.materials.get(0).name);
        assertEquals("6", stored.materials.get(0).dosage.stripTrailingZeros().toPlainString());
        assertEquals(5, stored.materials.size());
        assertEquals("逍遥丸", stored.cpmedicines.get(0).name);
        assertEquals(2, stored.cpmedicines.get(0).num);
        // the patient's health archive keeps it as a consultation
        State.PrescriptionArchive archived = null;
        synchronized (TestServer.SERVER.state) {
            // Scans every archive and keeps the last one whose order_sn matches the order.
            for (State.PrescriptionArchive a : TestServer.SERVER.state.archives.prescriptionArchives) {
                if (a.order_sn.equals(order.order_sn)) {
                    archived = a;
                }
            }
        }
        assertEquals(order.patient_id, archived.patient_id);
        assertEquals(5, archived.number);
        assertEquals("桂枝", archived.materials.get(0).name);

        // the steps close and the plug-in sends the card with the order's number
        deliver(first, reviewing, second);
        assertTrue(first.isFinishing());
        deliver(chat, writing, first);
        waitForText(chat, "处方单");
        // The newest message in the patient's private conversation is the card, holding the order
        // number and the doctor's nickname as content.
        List<Message> messages = RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE,
                String.valueOf(patient.user_id));
        CounselMessageContent card = (CounselMessageContent) messages.get(messages.size() - 1).getContent();
        assertEquals(order.order_sn, card.getOrder_sn());
        assertEquals(doctor.nickname, card.getContent());
    }

    // a patent medicine taken out again in the editor is not prescribed
    @Test
    public void aPatentMedicineRemovedInTheEditorIsNotPrescribed() {
        State.User patient = ChatFlow.newUser(false, "0.00", null);
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        State.Consult.ConsultOrder order = ChatFlow.paidConsultation(patient, "林晓", doctor, 1, 2);
        ConversationActivity chat = ChatTest.openChat(flow, "林晓");
        ScreenDriver.tap(ScreenDriver.root(chat), "开方");
        // The first step's Intent is taken and started in one step since this test does not use it
        // again.
        MakePrescriptionStepFirstActivity first = flow.start(MakePrescriptionStepFirstActivity.class,
                ScreenDriver.next(MakePrescriptionStepFirstActivity.class));
        waitForText(first, "失眠、多梦");
        click(first.findViewById(R.id.add_prescription));
        Intent editing = ScreenDriver.next(AddPrescriptionActivity.class);
        AddPrescriptionActivity editor = flow.start(AddPrescriptionActivity.class, editing);
        pick(editor, "桂枝汤", "桂枝汤");
        click(editor, R.id.medicine_edit);
        pick(editor, "逍遥", "逍遥丸");
        click(editor, R.id.nav_menu_text);
        deliver(first, editing, editor);
        waitForText(first, "逍遥丸");

        // recipe_edit reopens the editor on the current list; the row's remove_material button and
        // confirm() take 逍遥丸 out.
        click(first.findViewById(R.id.recipe_edit));
        editing = ScreenDriver.next(AddPrescriptionActivity.class);
        editor = flow.start(AddPrescriptionActivity.class, editing);
        click(ScreenDriver.row(editor.findViewById(R.id.cpmedicine_recycler), "逍遥丸").findViewById(R.id.remove_material));
        ChatFlow.confirm();
        // the list's next layout: the add row goes with the last medicine
        final ViewGroup list = (ViewGroup) editor.findViewById(R.id.cpmedicine_recycler);
        // Measures at the list's own width with unbounded height, then lays it out at the measured
        // height, one layout pass run by hand before waiting for the list to hold no child.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
        TestServer.waitUntil(100, new TestServer.Condition() {
            @Override
            public boolean ok() {
                return list.getChildCount() == 0;
            }
        });
        // The editor's result now holds only the formula herbs; the first step needs a count of 帖
        // before it moves on.
        click(editor, R.id.nav_menu_text);
        deliver(first, editing, editor);
        ((EditText) first.findViewById(R.id.count_em)).setText("5");
        click(first, R.id.nav_menu_text);
        MakePrescriptionStepSecondActivity second = flow.start(MakePrescriptionStepSecondActivity.class,
                ScreenDriver.next(MakePrescriptionStepSecondActivity.class));
        waitForText(second, "桂枝");
        // Neither the review screen nor the stored prescription holds 逍遥丸.
        assertFalse(texts(second).contains("逍遥丸"));
        click(second, R.id.submit);
        waitForToast("开方成功");
        synchronized (TestServer.SERVER.state) {
            assertTrue(TestServer.SERVER.state.pharmacy.prescription(order.order_sn).cpmedicines.isEmpty());
        }
    }

    // in the editor, a custom formula (its herbs per unit, at the ratio) and saving the herbs as one
    @Test
    public void theEditorTakesACustomFormulaAndSavesOne() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "ratio", "2");
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        // Seeds two formulas at ratio 3: 旧方 with material 5 at 6 g, deleted below, and 安神方 with
        // material 6 at 15 g and material 13 at 9 g.
        customFormula(doctor, "旧方", 3, 5, "6");
        customFormula(doctor, "安神方", 3, 6, "15", 13, "9");
        AddPrescriptionActivity editor = flow.start(AddPrescriptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddPrescriptionActivity.class).putExtra("medicineList", "[]"));
        // The editor still fires its search Intent on opening; it is taken and dropped so the next
        // Intent read is the custom formula screen's.
        ScreenDriver.next(SearchMedicineActivity.class);
        click(editor, R.id.medicine_custom);
        Intent picking = ScreenDriver.next(CustomPrescriptionActivity.class);
        CustomPrescriptionActivity custom = flow.start(CustomPrescriptionActivity.class, picking);
        // Long clicking 旧方 and confirming deletes it; a plain click on 安神方 then picks it for the
        // editor.
        waitForRow(custom, "旧方").performLongClick();
        ChatFlow.confirm();
        ScreenDriver.waitForGone(custom, "旧方");
        click(waitForRow(custom, "安神方"));
        deliver(editor, picking, custom);
        waitForText(editor, "汤方(2味药)");
        // The saved record below shows the per-unit conversion: 15 g at ratio 3 times ratio 2 is
        // 10, and 9 g becomes 6; count_material reads 10.0.
        assertEquals("10.0", text(editor, R.id.count_material));

        // save_container asks for the herbs to be kept as a custom formula under the typed name
        // when the editor is confirmed.
        click(editor, R.id.save_container);
        ((EditText) editor.findViewById(R.id.medicine_name_edit)).setText("安神二号");
        click(editor, R.id.nav_menu_text);
        waitForFinish(editor);
        List<State.CustomFormula> saved;
        synchronized (TestServer.SERVER.state) {
            saved = TestServer.SERVER.state.pharmacy.customFormulas(doctor.user_id);
        }
        // The new formula is listed before 安神方 with the editor's ratio 2; its 10 is compared after
        // stripping, since 10.0 strips to 1E+1 and toPlainString prints 10.
        assertEquals(Arrays.asList("安神二号", "安神方"), Arrays.asList(saved.get(0).name, saved.get(1).name));
        assertEquals(2, saved.get(0).ratio);
        assertEquals("10", saved.get(0).materials.get(0).dosage.stripTrailingZeros().toPlainString());
        assertEquals("6", saved.get(0).materials.get(1).dosage.stripTrailingZeros().toPlainString());
    }

    /** A doctor's custom formula as consult/addUserMedicine stores it: (material id, grams) pairs. */
    private static void customFormula(State.User doctor, String name, int ratio, Object... herbs) {
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            State.CustomFormula f = new State.CustomFormula();
            // The new id is one more than the highest id among all stored formulas, whichever
            // doctor owns them, so it differs from each of them.
            for (State.CustomFormula o : s.pharmacy.customFormulas) {
                f.user_medicine_id = Math.max(f.user_medicine_id, o.user_medicine_id);
            }
            f.user_medicine_id++;
            f.doctor_id = doctor.user_id;
            f.name = name;
            f.ratio = ratio;
            // herbs alternates an Integer material id and a gram string, so its length must be
            // even or herbs[i + 1] throws; each name is looked up by id and each string becomes an
            // exact BigDecimal.
            for (int i = 0; i < herbs.length; i += 2) {
                State.HerbDose d = new State.HerbDose();
                d.material_id = (Integer) herbs[i];
                d.name = s.pharmacy.herb(d.material_id).name;
                d.dosage = new BigDecimal((String) herbs[i + 1]);
                f.materials.add(d);
            }
            s.pharmacy.customFormulas.add(f);
        }
    }

    // the doctor opens the card sent; the patient the card received
    @Test
    public void theCardShowsThePrescriptionToDoctorAndPatient() {
        State.User patient = ChatFlow.newUser(false, "0.00", null);
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        State.Consult.ConsultOrder order = ChatFlow.paidConsultation(patient, "林晓", doctor, 1, 2);
        ConversationActivity chat = ChatTest.openChat(flow, "林晓");
        // The order is prescribed on the server directly, and the card is built and sent by hand
        // with the doctor's nickname and order number, the same fields the first test checks on
        // the plug-in's card.
        ChatFlow.prescribe(order);
        CounselMessageContent card = new CounselMessageContent();
        card.setContent(doctor.nickname);
        card.setOrder_sn(order.order_sn);
        Message sent = Message.obtain(String.valueOf(patient.user_id), Conversation.ConversationType.PRIVATE, card);
        RongIM.getInstance().sendMessage(sent, null, null, null);
        waitForText(chat, "处方单");
        ScreenDriver.tap(ScreenDriver.root(chat), "处方单");
        PrescriptionDocotorInfoActivity doctorView = flow.follow(PrescriptionDocotorInfoActivity.class);
        // The doctor's view is checked once 心脾两虚 appears, then for the patient, herbs, medicine, 帖
        // and advice.
        waitForText(doctorView, "心脾两虚");
        assertTrue(texts(doctorView).containsAll(Arrays.asList("林晓", "汤方(3味药)", "酸枣仁", "15.0g", "逍遥丸",
                "2盒", "7帖", "养心安神", "复诊时带上舌苔照片")));

        // the patient gets it from the chat service and opens it from the conversation list
        ChatFlow.login(patient);
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, String.valueOf(doctor.user_id),
                String.valueOf(doctor.user_id), card);
        MainActivity main = TestServer.startOnTab(0);
        click(main, R.id.home_conversations);
        ConversationListActivity list = flow.follow(ConversationListActivity.class);
        // ChatFlow.clickRow taps the list row; the implicit Intent it fires is started as the
        // patient's chat.
        ChatFlow.clickRow(waitForRow(list, "处方单"));
        ConversationActivity patientChat = flow.start(ConversationActivity.class, ChatFlow.nextImplicit());
        waitForText(patientChat, "处方单");
        ScreenDriver.tap(ScreenDriver.root(patientChat), "处方单");
        PrescriptionPatientInfoActivity patientView = flow.follow(PrescriptionPatientInfoActivity.class);
        waitForText(patientView, "心脾两虚");
        // The patient's view shows entries the doctor's does not, such as 无以上情况 and 购买药品.
        assertTrue(texts(patientView).containsAll(Arrays.asList("熬夜", "无以上情况", "酸枣仁", "逍遥丸", "7帖", "购买药品")));
    }

    /** In the search the editor opened: the keyword searched and a result row tapped. */
    private void pick(AddPrescriptionActivity editor, String keyword, String row) {
        // The search Intent must already be fired, by the editor opening or by medicine_edit,
        // before pick is called.
        Intent searching = ScreenDriver.next(SearchMedicineActivity.class);
        SearchMedicineActivity search = flow.start(SearchMedicineActivity.class, searching);
        ((EditText) search.findViewById(R.id.keyword_input)).setText(keyword);
        click(search, R.id.nav_menu_text);
        click(waitForRow(search, row));
        // Tapping a row finishes the search at once; deliver then hands its result to the editor
        // with the Intent that started it.
        assertTrue(search.isFinishing());
        deliver(editor, searching, search);
    }
}
