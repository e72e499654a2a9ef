/*
 * Walks a doctor's custom formulas (自定方) through the user tab against the TestServer state. One
 * test adds a formula from a searched one, renames it, searches it and deletes it, checking the
 * stored record after each step; the other seeds a formula straight into the server and checks
 * what the add screen refuses. setUp stores the ratio 3 in SPUtils, and the saved doses follow it.
 * Each child screen is started from the Intent its parent fired and its result handed back with
 * deliver, and server records are read under the lock on TestServer.SERVER.state.
 */
package com.obneren.jinjiadoctor.chat;

import android.content.Intent;
import android.widget.EditText;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.user.UserMedicineAddActivity;
import com.obneren.jinjiadoctor.ui.user.UserMedicineEditActivity;
import com.obneren.jinjiadoctor.ui.user.UserMedicineManagerActivity;
import com.obneren.jinjiadoctor.ui.user.UserMedicineSearchActivity;
import com.obneren.jinjiadoctor.ui.user.UserSearchMedicineActivity;
import com.obneren.jinjiadoctor.util.SPUtils;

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
import static com.obneren.jinjiadoctor.ScreenDriver.row;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForGone;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.chat.ChatFlow.confirm;
import static com.obneren.jinjiadoctor.chat.ChatFlow.deliver;
import static com.obneren.jinjiadoctor.chat.ChatFlow.waitForFinish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A doctor's custom formulas (自定方), from the user tab: add one from a searched formula, edit
 * it, find it, delete it; and what saving refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFormulaTest {

    /**
     * A new ChatFlow for each test instance; tearDown calls its finish().
     */
    private final ChatFlow flow = new ChatFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
        // The ratio is stored as the string 3 before any screen starts; PrescriptionTest sets 2,
        // and the same 桂枝汤 shows count_material 6.0 there against 9.0 here.
        SPUtils.put(RuntimeEnvironment.getApplication(), "ratio", "3");
    }

    @After
    public void tearDown() {
        flow.finish();
    }

    @Test
    public void addEditSearchAndDeleteACustomFormula() {
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        // Tab 3 holds 我的自定方, waited for before user_medicine is clicked.
        MainActivity main = TestServer.startOnTab(3);
        waitForText(main, "我的自定方");
        click(main, R.id.user_medicine);
        UserMedicineManagerActivity manager = flow.follow(UserMedicineManagerActivity.class);
        waitForText(manager, "暂无数据");

        // add: the formula's herbs at the ratio (3), under a name of its own
        click(manager, R.id.nav_menu_icon);
        Intent adding = ScreenDriver.next(UserMedicineAddActivity.class);
        UserMedicineAddActivity add = flow.start(UserMedicineAddActivity.class, adding);
        click(add, R.id.medicine_edit);
        Intent searching = ScreenDriver.next(UserSearchMedicineActivity.class);
        UserSearchMedicineActivity search = flow.start(UserSearchMedicineActivity.class, searching);
        ((EditText) search.findViewById(R.id.keyword_input)).setText("桂枝汤");
        click(search, R.id.nav_menu_text);
        // waitForRow returns the result row, and clicking it finishes the search at once, as the
        // next assertion requires.
        click(ChatFlow.waitForRow(search, "桂枝汤"));
        assertTrue(search.isFinishing());
        deliver(add, searching, search);
        waitForText(add, "汤方(5味药)");
        // Five herbs at ratio 3, so count_material reads 9.0.
        assertEquals("9.0", ScreenDriver.text(add, R.id.count_material));
        ((EditText) add.findViewById(R.id.medicine_name_edit)).setText("桂枝加减方");
        click(add, R.id.nav_menu_text);
        waitForFinish(add);
        deliver(manager, adding, add);
        waitForText(manager, "桂枝加减方");
        // The first stored formula for this doctor holds the typed name, the ratio 3 and each
        // herb's grams; doses() strips trailing zeros, so a stored 9.00 compares as 9.
        State.CustomFormula saved = formulas(doctor).get(0);
        assertEquals("桂枝加减方", saved.name);
        assertEquals(3, saved.ratio);
        assertEquals(Arrays.asList("桂枝 9", "白芍 9", "生姜 9", "大枣 12", "甘草 6"), doses(saved));

        // edit: the name changes, the herbs stay
        click(row(manager.getWindow().getDecorView(), "桂枝加减方"));
        Intent editing = ScreenDriver.next(UserMedicineEditActivity.class);
        UserMedicineEditActivity edit = flow.start(UserMedicineEditActivity.class, editing);
        assertEquals("编辑处方", ScreenDriver.text(edit, R.id.nav_title));
        assertEquals("桂枝加减方", ScreenDriver.text(edit, R.id.medicine_name_edit));
        ((EditText) edit.findViewById(R.id.medicine_name_edit)).setText("调和营卫方");
        click(edit, R.id.nav_menu_text);
        waitForFinish(edit);
        deliver(manager, editing, edit);
        waitForText(manager, "调和营卫方");
        assertEquals("调和营卫方", formulas(doctor).get(0).name);
        // Renaming keeps all 5 herbs on the server record.
        assertEquals(5, formulas(doctor).get(0).materials.size());

        // search by a part of the name
        click(manager, R.id.search_icon);
        // The search is followed as the next started activity and submitted with its menu text:
        // 营卫, part of the name, finds 调和营卫方 and 补中 shows 暂无搜索结果.
        UserMedicineSearchActivity find = flow.follow(UserMedicineSearchActivity.class);
        ((EditText) find.findViewById(R.id.keyword_input)).setText("营卫");
        click(find, R.id.nav_menu_text);
        ChatFlow.waitForRow(find, "调和营卫方");
        ((EditText) find.findViewById(R.id.keyword_input)).setText("补中");
        click(find, R.id.nav_menu_text);
        waitForText(find, "暂无搜索结果");

        // delete after confirming
        row(manager.getWindow().getDecorView(), "调和营卫方").performLongClick();
        confirm();
        waitForGone(manager, "调和营卫方");
        // After the delete no formula remains for this doctor.
        assertTrue(formulas(doctor).isEmpty());
    }

    @Test
    public void savingNeedsHerbsAndAName() {
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        // Seeds 安胃方 for this doctor straight into the server under the lock; its id is 10000 plus
        // the doctor's user id, and only its name matters to the duplicate check below.
        synchronized (TestServer.SERVER.state) {
            State.CustomFormula f = new State.CustomFormula();
            f.user_medicine_id = 10000 + doctor.user_id;
            f.doctor_id = doctor.user_id;
            f.name = "安胃方";
            f.ratio = 3;
            TestServer.SERVER.state.pharmacy.customFormulas.add(f);
        }
        // Counts consult/addUserMedicine requests before the screen starts, so the later assertion
        // shows neither local refusal sent one.
        int saves = TestServer.SERVER.requestCount("consult/addUserMedicine");
        // Started from a plain explicit Intent rather than from the manager screen.
        UserMedicineAddActivity add = flow.start(UserMedicineAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMedicineAddActivity.class));
        click(add, R.id.nav_menu_text);
        // Saving with no herbs is refused with 请先添加药方.
        waitForToast("请先添加药方");

        click(add, R.id.medicine_edit);
        Intent searching = ScreenDriver.next(UserSearchMedicineActivity.class);
        UserSearchMedicineActivity search = flow.start(UserSearchMedicineActivity.class, searching);
        ((EditText) search.findViewById(R.id.keyword_input)).setText("茯苓");
        click(search, R.id.nav_menu_text);
        click(ChatFlow.waitForRow(search, "茯苓"));
        deliver(add, searching, search);
        // One herb picked gives 汤方(1味药); saving it without a name is refused with 请输入自定方名.
        waitForText(add, "汤方(1味药)");
        click(add, R.id.nav_menu_text);
        waitForToast("请输入自定方名");
        assertEquals(saves, TestServer.SERVER.requestCount("consult/addUserMedicine"));

        // the server refuses a name the doctor already has
        ((EditText) add.findViewById(R.id.medicine_name_edit)).setText("安胃方");
        click(add, R.id.nav_menu_text);
        // With the seeded name the refusal comes as a toast; the screen stays open and the server
        // still holds only the seeded formula.
        waitForToast("已有同名的自定方");
        assertFalse(add.isFinishing());
        assertEquals(1, formulas(doctor).size());
    }

    /**
     * Returns the doctor's formulas under the state lock; the first test reads element 0 as the
     * one just saved or edited.
     */
    private static List<State.CustomFormula> formulas(State.User doctor) {
        synchronized (TestServer.SERVER.state) {
            return TestServer.SERVER.state.pharmacy.customFormulas(doctor.user_id);
        }
    }

    /**
     * Formats each herb as its name, a space and the dosage with trailing zeros stripped and
     * printed without exponent, e.g. 12.00 becomes 大枣 12.
     */
    private static List<String> doses(State.CustomFormula f) {
        String[] out = new String[f.materials.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = f.materials.get(i).name + " " + f.materials.get(i).dosage.stripTrailingZeros().toPlainString();
        }
        return Arrays.asList(out);
    }
}
