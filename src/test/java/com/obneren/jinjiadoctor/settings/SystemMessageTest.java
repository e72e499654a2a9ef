/*
 * Tests the system-message screen opened from the user tab. setUp gives each test a fresh account
 * holding one read and one unread message, created under the server State lock. The tests check
 * newest-first order, read and unread colours, that opening marks the unread message read on the
 * server, long-press selection with delete, refusing delete when nothing is selected, and how back
 * leaves select mode before closing. messageList finds the list inside the state layout, and
 * openFromUserTab advances the looper past the delayed first load.
 */
package com.obneren.jinjiadoctor.settings;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.message.SystemMessageActivity;

import greendao.util.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.oo.magicstatelayout.StateLayout;
import me.oo.recyclerview.OORecyclerView;
import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** System messages, opened from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {

    /**
     * setUp fills in the fresh account's mobile and the ids of its read and unread messages.
     */
    private String mMobile;
    private int mReadId;
    private int mUnreadId;

    @Before
    public void setUp() {
        UserHelper.getInstance().clear();
        State s = TestServer.SERVER.state;
        synchronized (s) {
            // A fresh account with one read and one unread message, so no other test shares them.
            State.User user = TestServer.newAccount("139%08d", "消息测试");
            mMobile = user.mobile;
            mReadId = addMessage(s, user, "已读的旧消息", "2024-01-01 08:00:00", true);
            mUnreadId = addMessage(s, user, "未读的新消息", "2024-01-02 08:00:00", false);
        }
    }

    /**
     * Gives the new message an id one above the largest existing id, so with existing ids 3 and 7
     * it gets 8. It reads and appends to s.messages, so the caller must hold the State lock, as
     * setUp does.
     */
    private static int addMessage(State s, State.User user, String content, String time, boolean read) {
        State.Message m = new State.Message();
        for (State.Message other : s.messages) {
            m.message_id = Math.max(m.message_id, other.message_id + 1);
        }
        m.user_id = user.user_id;
        m.content = content;
        m.created_time = time;
        m.is_read = read;
        s.messages.add(m);
        return m.message_id;
    }

    @Test
    public void readsMessagesAndDeletesTheSelectedOne() {
        TestServer.loginAs(mMobile);
        final SystemMessageActivity screen = openFromUserTab();
        final OORecyclerView list = messageList(screen);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                // Rows appear only after the delayed load, so the test waits for both messages.
                return list.getChildCount() >= 2;
            }
        });
        // Newest first; the unread one in the title colour, the read one in the secondary colour.
        View newest = list.getChildAt(0);
        View oldest = list.getChildAt(1);
        assertEquals(Arrays.asList("未读的新消息", "2024-01-02 08:00:00"), TestServer.texts(newest));
        assertEquals(Arrays.asList("已读的旧消息", "2024-01-01 08:00:00"), TestServer.texts(oldest));
        // The unread message shows in the title colour even though the server has flagged it read
        // by now, as the lock-guarded check below shows.
        assertEquals(ContextCompat.getColor(screen, R.color.title_text), ((TextView) newest.findViewById(R.id.content)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(screen, R.color.secondary_text), ((TextView) oldest.findViewById(R.id.content)).getCurrentTextColor());
        synchronized (TestServer.SERVER.state) {
            assertTrue(TestServer.SERVER.state.message(mUnreadId).is_read);
        }

        // A long press starts selecting; the delete entry appears and removes the selected message.
        View delete = screen.findViewById(R.id.nav_menu_text);
        assertEquals(View.GONE, delete.getVisibility());
        // Long-pressing the older row turns on select mode with that row selected, and the delete
        // entry becomes visible.
        oldest.performLongClick();
        TestServer.settle();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(list.getChildAt(1).findViewById(R.id.select).isSelected());
        delete.performClick();
        // After the delete only the unread message remains, select mode is off, and on the server
        // the read message is gone while the other still exists.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals("未读的新消息", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
        synchronized (TestServer.SERVER.state) {
            assertNull(TestServer.SERVER.state.message(mReadId));
            assertNotNull(TestServer.SERVER.state.message(mUnreadId));
        }
    }

    @Test
    public void deleteWithNothingSelectedIsRefused() {
        TestServer.loginAs(mMobile);
        final SystemMessageActivity screen = openFromUserTab();
        final OORecyclerView list = messageList(screen);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return list.getChildCount() >= 2;
            }
        });
        // Selecting and deselecting the same row leaves select mode on with nothing chosen.
        list.getChildAt(0).performLongClick();
        TestServer.settle();
        list.getChildAt(0).performClick();
        TestServer.settle();
        // The delete request count is taken just before the tap, so an unchanged count proves the
        // tap sent nothing.
        int asked = TestServer.SERVER.requestCount("message/deleteMessage");
        screen.findViewById(R.id.nav_menu_text).performClick();
        TestServer.settle();
        assertEquals("请选择要删除的消息", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, TestServer.SERVER.requestCount("message/deleteMessage"));
        assertEquals(2, list.getChildCount());

        // Back leaves select mode first, then closes the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.nav_menu_text).getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** The list sits in the state layout's content, which is attached once messages are in. */
    private static OORecyclerView messageList(SystemMessageActivity screen) {
        StateLayout state = (StateLayout) screen.findViewById(R.id.content_container);
        return (OORecyclerView) state.getContentView().findViewById(R.id.recycler);
    }

    private static SystemMessageActivity openFromUserTab() {
        MainActivity main = TestServer.startOnTab(3);
        main.findViewById(R.id.user_system_message).performClick();
        SystemMessageActivity screen = ScreenDriver.start(ScreenDriver.started(SystemMessageActivity.class));
        // The first load starts 150 ms after the screen opens.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        return screen;
    }
}
