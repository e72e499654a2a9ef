/*
 * Drives the doctor's chat screens under Robolectric against the shared TestServer state. Each
 * test seeds a patient, a doctor and a paid consultation through ChatFlow, opens the chat from the
 * home tab with openChat, then taps views and checks both the screen and the server records. A
 * child screen is started from the Intent its parent fired, and once it finishes its result is
 * handed back with deliver(target, intent, finished). Server records are read while holding the
 * monitor of TestServer.SERVER.state, the same object the seeding code locks.
 */
package com.obneren.jinjiadoctor.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.home.AddReplyActivity;
import com.obneren.jinjiadoctor.ui.main.home.ConversationActivity;
import com.obneren.jinjiadoctor.ui.main.home.ConversationListActivity;
import com.obneren.jinjiadoctor.ui.main.home.FastReplyActivity;

import greendao.util.UserHelper;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.click;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.chat.ChatFlow.confirm;
import static com.obneren.jinjiadoctor.chat.ChatFlow.deliver;
import static com.obneren.jinjiadoctor.chat.ChatFlow.waitForFinish;
import static com.obneren.jinjiadoctor.chat.ChatFlow.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A doctor's chat with a patient, opened from the patients on the home tab, its quick
 * replies, and ending the consultation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own ChatFlow to
     * start its activities.
     */
    private final ChatFlow flow = new ChatFlow();

    @Before
    public void setUp() {
        // Called before any screen starts; its return value is not kept.
        TestServer.SERVER.state();
        // Runs before any activity is launched, so the app starts without what UserHelper held
        // from an earlier test.
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so the flow's finish() is reached after every test.
        flow.finish();
    }

    // the doctor takes the paid consultation and chats
    @Test
    public void openAPatientsChatFromTheHomeTab() {
        State.User patient = ChatFlow.newUser(false, "0.00", null);
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        State.Consult.ConsultOrder order = ChatFlow.paidConsultation(patient, "林晓", doctor, 1, 2);
        ConversationActivity chat = openChat(flow, "林晓");
        // Opening the chat alone leaves the order in the consulting status.
        assertEquals("consulting", status(order));
        assertEquals("林晓", ScreenDriver.text(chat, R.id.nav_title));
        assertEquals("患者：林晓", ScreenDriver.text(chat, R.id.patient_info_name));
        assertEquals("初诊时间：2024-04-02 10:30", ScreenDriver.text(chat, R.id.patient_info_time));
        assertTrue(ScreenDriver.texts(chat).containsAll(Arrays.asList("结束问诊", "快捷回复", "开方")));

        input(chat).setText("您好，请描述一下症状");
        // The send button is found by its visible text 发送 in the decor view, not by an id.
        click(ScreenDriver.find(chat.getWindow().getDecorView(), "发送"));
        waitForText(chat, "您好，请描述一下症状");
        // Reads the private conversation keyed by the patient's user id as a string; its last
        // element is the newest message, which must hold the typed text and the doctor's id as
        // sender.
        List<Message> sent = RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, String.valueOf(patient.user_id));
        assertEquals("您好，请描述一下症状", ((TextMessage) sent.get(sent.size() - 1).getContent()).getContent());
        assertEquals(String.valueOf(doctor.user_id), sent.get(sent.size() - 1).getSenderUserId());

        // the conversation is listed under 消息 with its last message
        MainActivity main = TestServer.startOnTab(0);
        // A fresh MainActivity on tab 0 is used, and home_conversations leads to the conversation
        // list, whose row must show the last message sent.
        click(main, R.id.home_conversations);
        waitForRow(flow.follow(ConversationListActivity.class), "您好，请描述一下症状");
    }

    // add and delete quick replies, and insert one into the chat input
    @Test
    public void quickRepliesAddDeleteAndInsert() {
        State.User patient = ChatFlow.newUser(false, "0.00", null);
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        ChatFlow.paidConsultation(patient, "林晓", doctor, 1);
        ConversationActivity chat = openChat(flow, "林晓");
        ScreenDriver.tap(ScreenDriver.root(chat), "快捷回复");
        // The Intent for FastReplyActivity is kept as picking so the chosen reply can later be
        // delivered back to the chat with it.
        Intent picking = ScreenDriver.next(FastReplyActivity.class);
        FastReplyActivity replies = flow.start(FastReplyActivity.class, picking);
        waitForText(replies, "暂无数据");

        // Each pass adds one reply: open the add screen from the menu text, type, submit, wait for
        // it to finish, deliver its result to the list, then wait for the new row.
        for (String content : new String[]{"请按时服药", "注意休息，忌食辛辣"}) {
            click(replies, R.id.nav_menu_text);
            Intent adding = ScreenDriver.next(AddReplyActivity.class);
            AddReplyActivity add = flow.start(AddReplyActivity.class, adding);
            ((EditText) add.findViewById(R.id.content_input)).setText(content);
            click(add, R.id.submit);
            waitForFinish(add);
            deliver(replies, adding, add);
            waitForRow(replies, content);
        }
        // After both passes the server holds exactly two replies for this doctor.
        assertEquals(2, replies(doctor).size());

        // Deleting starts with a long click on the row's title view; confirm() answers the dialog
        // that follows.
        ScreenDriver.row(replies.getWindow().getDecorView(), "请按时服药").findViewById(R.id.title).performLongClick();
        confirm();
        ScreenDriver.waitForGone(replies, "请按时服药");
        assertEquals(1, replies(doctor).size());

        // A plain click on a row picks it: the list finishes at once, and delivering its result to
        // the chat with picking puts the text into the input.
        click(ScreenDriver.row(replies.getWindow().getDecorView(), "注意休息，忌食辛辣").findViewById(R.id.title));
        assertTrue(replies.isFinishing());
        deliver(chat, picking, replies);
        assertEquals("注意休息，忌食辛辣", input(chat).getText().toString());
    }

    // ending the consultation, refused until prescribed
    @Test
    public void endTheConsultationOnceItIsPrescribed() {
        State.User patient = ChatFlow.newUser(false, "0.00", null);
        State.User doctor = ChatFlow.newUser(true, "0.00", null);
        State.Consult.ConsultOrder order = ChatFlow.paidConsultation(patient, "林晓", doctor, 1);
        ConversationActivity chat = openChat(flow, "林晓");
        click(chat, R.id.nav_menu_text);
        // Ending before any prescription is refused by a toast, the chat stays open and the order
        // keeps its status.
        waitForToast("尚未开方，暂不能结束");
        assertFalse(chat.isFinishing());
        assertEquals("consulting", status(order));

        ChatFlow.prescribe(order);
        click(chat, R.id.nav_menu_text);
        waitForFinish(chat);
        assertEquals("finished", status(order));

        // reopened from the home tab the chat is read-only
        ConversationActivity again = openChat(flow, "林晓");
        // With the order finished, the reopened chat hides both the input extension and the menu
        // text.
        assertEquals(View.GONE, again.findViewById(R.id.rc_extension).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.nav_menu_text).getVisibility());
    }

    /** The doctor's home tab: the patient's row, tapped; the chat the chat service opens. */
    static ConversationActivity openChat(ChatFlow flow, String patientName) {
        // Each call starts a new MainActivity on tab 0, which is how the third test reopens the
        // finished chat.
        MainActivity main = TestServer.startOnTab(0);
        waitForText(main, patientName);
        ScreenDriver.tap(ScreenDriver.root(main), patientName);
        // The row tap fires an implicit Intent, taken with ChatFlow.nextImplicit and started as
        // ConversationActivity.
        Intent view = ChatFlow.nextImplicit();
        return flow.start(ConversationActivity.class, view);
    }

    /**
     * The text field inside the rc_extension view; tests type into it and read back the quick
     * reply inserted into it.
     */
    static EditText input(ConversationActivity chat) {
        return ((RongExtension) chat.findViewById(R.id.rc_extension)).getInputEditText();
    }

    /**
     * Reads the status under the same lock used for every read of server state.
     */
    private static String status(State.Consult.ConsultOrder order) {
        synchronized (TestServer.SERVER.state) {
            return order.status;
        }
    }

    /**
     * Returns the doctor's quick replies from the server under the state lock; callers check only
     * its size.
     */
    private static List<State.QuickReply> replies(State.User doctor) {
        synchronized (TestServer.SERVER.state) {
            return TestServer.SERVER.state.pharmacy.quickReplies(doctor.user_id);
        }
    }
}
