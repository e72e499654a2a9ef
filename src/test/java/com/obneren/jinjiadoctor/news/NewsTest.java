/*
 * Drives the news screens against the test server: category tabs and article pages, like and
 * collect marks, sharing to WeChat and QQ, keyword search, the collected-article list and posting
 * comments. Tests build each activity with Robolectric, often from the intent the previous screen
 * started. They read what is shown through TestServer.texts and wait on asynchronous answers with
 * TestServer.waitUntil. The contents of the server state's lists are read and changed while
 * holding a lock on TestServer.SERVER.state. Each test starts logged out; a test that needs a user
 * makes a new one through freshReader and logs it in.
 */
package com.obneren.jinjiadoctor.news;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.main.news.NewsChildContentActivity;
import com.obneren.jinjiadoctor.ui.main.news.NewsChildContentCommentActivity;
import com.obneren.jinjiadoctor.ui.main.news.NewsSearchActivity;
import com.obneren.jinjiadoctor.ui.user.CollectNewsFragment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import greendao.util.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News: read by category (job 45), like / collect / share / comment (46), search (47), the
 * collected articles (48), through the app's own screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The class name is compared with the component of the intents that the article and user
     * screens start when no one is logged in.
     */
    private static final String LOGIN = LoginActivity.class.getName();

    /**
     * Used as the context for the intents the tests build and for reading what the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.SERVER.setAndroidVersion(App.getVersion(), 0);
        // Every test starts logged out; freshReader is the only path back to a logged-in user.
        UserHelper.getInstance().clear();
    }

    @Test
    public void readsAnArticleFromACategoryTab() {
        MainActivity main = TestServer.startOnTab(2);
        final View tab = main.getSupportFragmentManager().findFragmentByTag("资讯").getView();
        // The category names arrive first; waiting for one means the category pages exist before
        // the looper is moved on.
        waitForText(tab, "中医常识");
        // a category page starts its first load 150 ms after it is shown
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitForText(tab, "春季养肝正当时");
        // Only the first category's list has loaded, so an article from another category must not
        // be shown yet.
        assertFalse(TestServer.texts(tab).contains("什么是四诊合参"));

        ScreenDriver.find(tab, "中医常识").performClick();
        // The clicked category's page waits before its load too, and the 200 ms idle carries the
        // looper past that delay.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitForText(tab, "什么是四诊合参");
        // row finds the list row holding this text, and the click on it opens the article.
        ScreenDriver.row(tab, "什么是四诊合参").performClick();

        // The test takes the started intent and builds the article activity from it itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsChildContentActivity.class.getName(), intent.getComponent().getClassName());
        NewsChildContentActivity article = Robolectric.buildActivity(NewsChildContentActivity.class, intent).setup().get();
        View screen = article.getWindow().getDecorView();
        waitForText(screen, "什么是四诊合参");
        assertEquals("中医常识", ((TextView) article.findViewById(R.id.nav_title)).getText().toString());
        assertTrue(TestServer.texts(screen).contains("中医常识 2024-03-04 14:00"));
        // The article body is rendered in a WebView that is web_container's first child.
        WebView web = (WebView) ((FrameLayout) article.findViewById(R.id.web_container)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("望、闻、问、切"));
    }

    @Test
    public void likeAndCollectAreStoredForTheUser() {
        State.User reader = freshReader();
        NewsChildContentActivity article = openArticle("1", "养生");
        // action_comment is checked against newsFavors throughout, while action_collect is checked
        // against newsCollections.
        View favor = article.findViewById(R.id.action_comment);
        View collect = article.findViewById(R.id.action_collect);
        assertFalse(favor.isSelected());
        assertFalse(collect.isSelected());

        favor.performClick();
        // The selected state is the visible sign of the change, so each click is awaited before
        // the marks on the server are counted.
        waitUntilSelected(favor, true);
        collect.performClick();
        waitUntilSelected(collect, true);
        // marks counts only this reader's marks on article 1, so marks other users hold there do
        // not matter.
        assertEquals(1, marks(TestServer.SERVER.state.newsFavors, reader, 1));
        assertEquals(1, marks(TestServer.SERVER.state.newsCollections, reader, 1));

        // A second like click removes the reader's mark, while the collect mark stays.
        favor.performClick();
        waitUntilSelected(favor, false);
        assertEquals(0, marks(TestServer.SERVER.state.newsFavors, reader, 1));

        // A new article screen must read both states back from the server: still collected, no
        // longer liked.
        NewsChildContentActivity again = openArticle("1", "养生");
        assertTrue(again.findViewById(R.id.action_collect).isSelected());
        assertFalse(again.findViewById(R.id.action_comment).isSelected());
    }

    @Test
    public void withoutLoginLikeCollectAndTheCollectedListOpenTheLogInScreen() {
        // With a null user, marks counts everyone's marks on article 9; these baselines must be
        // unchanged after the logged-out clicks.
        int collected = marks(TestServer.SERVER.state.newsCollections, null, 9);
        int liked = marks(TestServer.SERVER.state.newsFavors, null, 9);
        NewsChildContentActivity article = openArticle("9", "健康资讯");
        View collect = article.findViewById(R.id.action_collect);
        View favor = article.findViewById(R.id.action_comment);

        collect.performClick();
        // Without a user, each click starts LoginActivity, and the unchanged mark counts below
        // show no mark was stored.
        assertEquals(LOGIN, ScreenDriver.next().getComponent().getClassName());
        favor.performClick();
        assertEquals(LOGIN, ScreenDriver.next().getComponent().getClassName());

        assertFalse(collect.isSelected());
        assertFalse(favor.isSelected());
        assertEquals(collected, marks(TestServer.SERVER.state.newsCollections, null, 9));
        assertEquals(liked, marks(TestServer.SERVER.state.newsFavors, null, 9));

        // The collected-articles entry on the user tab is checked the same way for a logged-out
        // user.
        MainActivity main = TestServer.startOnTab(3);
        main.getSupportFragmentManager().findFragmentByTag("我的").getView()
                .findViewById(R.id.user_collect_news).performClick();
        assertEquals(LOGIN, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharesAnArticleToWeChatAndQQ() {
        final NewsChildContentActivity article = openArticle("7", "健康资讯");
        article.findViewById(R.id.action_share).performClick();
        // Idling lets the share dialog be added, so it can be found by its "share" tag.
        ShadowLooper.idleMainLooper();
        shareDialog(article).getView().findViewById(R.id.invitation_wx).performClick();

        // WeChat answers through the app's wxapi.WXEntryActivity
        final Intent[] answer = new Intent[1];
        // Each poll takes one intent off the started queue; only one whose class ends in
        // .wxapi.WXEntryActivity is kept, and other intents are dropped.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                Intent i = shadowOf(app).getNextStartedActivity();
                if (i != null && i.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity")) {
                    answer[0] = i;
                }
                return answer[0] != null;
            }
        });
        final BaseResp[] resp = new BaseResp[1];
        // The app's IWXAPI turns the answer intent into a response; the handler only records it so
        // its fields can be checked.
        App.getApp().getIWXAPI().handleIntent(answer[0], new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp r) {
                resp[0] = r;
            }
        });
        assertTrue(resp[0] instanceof SendMessageToWX.Resp);
        assertEquals(BaseResp.ErrCode.ERR_OK, resp[0].errCode);
        assertEquals("资讯分享", resp[0].transaction);
        // The dialog closes after the WeChat share, so the QQ share opens a new one.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return shareDialog(article) == null;
            }
        });

        article.findViewById(R.id.action_share).performClick();
        ShadowLooper.idleMainLooper();
        shareDialog(article).getView().findViewById(R.id.invitation_qq).performClick();
        // The QQ share shows its success only as a toast, so the test waits for it.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "分享成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void searchesArticlesByKeyword() {
        MainActivity main = TestServer.startOnTab(2);
        View tab = main.getSupportFragmentManager().findFragmentByTag("资讯").getView();
        tab.findViewById(R.id.news_search).performClick();
        // The search button on the news tab starts NewsSearchActivity, which the test builds from
        // that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), intent.getComponent().getClassName());
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class, intent).setup().get();
        View screen = search.getWindow().getDecorView();

        ((EditText) search.findViewById(R.id.keyword_input)).setText("艾灸");
        // nav_menu_text runs the search; the 200 ms idle runs work queued on the main looper
        // before the results are awaited.
        search.findViewById(R.id.nav_menu_text).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitForText(screen, "艾灸足三里的养生功效");
        // An article that does not match the keyword must not be listed.
        assertFalse(TestServer.texts(screen).contains("春季养肝正当时"));

        ScreenDriver.row(screen, "艾灸足三里的养生功效").performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsChildContentActivity.class.getName(), open.getComponent().getClassName());
        // A search result opens the article with the same two extras openArticle sets: the id in
        // "data" and the category title.
        assertEquals("2", open.getStringExtra("data"));
        assertEquals("养生", open.getStringExtra("category_title"));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndTellsWhenNothingMatches() {
        // Built with no intent, since these checks never open a result.
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        View screen = search.getWindow().getDecorView();
        int asked = TestServer.SERVER.requestCount("news");

        search.findViewById(R.id.nav_menu_text).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
        // The empty keyword is refused on the device, so the count of "news" requests is
        // unchanged.
        assertEquals(asked, TestServer.SERVER.requestCount("news"));

        ((EditText) search.findViewById(R.id.keyword_input)).setText("没有这样的文章");
        search.findViewById(R.id.nav_menu_text).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // A keyword with no match shows the no-results text instead of an empty list.
        waitForText(screen, "暂无搜索结果");
    }

    @Test
    public void collectedArticlesAreListedAndRemovedThere() {
        State.User reader = freshReader();
        // Marks on articles 3 and 4 are put straight into the server state before the list is
        // opened, so its first load lists both.
        collect(reader, 3);
        collect(reader, 4);
        MainActivity main = TestServer.startOnTab(3);
        main.getSupportFragmentManager().findFragmentByTag("我的").getView()
                .findViewById(R.id.user_collect_news).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The list is hosted by BaseFragmentActivity, which is told the fragment class to show in
        // its CLASS_NAME extra.
        assertEquals(BaseFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CollectNewsFragment.class.getName(), intent.getStringExtra(BaseFragmentActivity.CLASS_NAME));

        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        final View screen = host.getWindow().getDecorView();
        waitForText(screen, "什么是四诊合参");
        assertTrue(TestServer.texts(screen).contains("夏日祛湿的三道汤"));

        ScreenDriver.longPress(ScreenDriver.row(screen, "什么是四诊合参"));
        // A long press must open the removal dialog and start no activity.
        assertTrue(ScreenDriver.nothingStarted());
        // The dialog is a child fragment of the list, tagged "RemindDialog", and its submit button
        // confirms the removal.
        Fragment list = host.getSupportFragmentManager().findFragmentByTag(CollectNewsFragment.class.getName());
        list.getChildFragmentManager().findFragmentByTag("RemindDialog").getView()
                .findViewById(R.id.submit).performClick();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return !TestServer.texts(screen).contains("什么是四诊合参");
            }
        });
        // Removing the first row deleted the reader's mark on article 4, while the remaining row
        // still opens article 3.
        ScreenDriver.tap(ScreenDriver.row(screen, "夏日祛湿的三道汤"));
        assertEquals("3", ScreenDriver.started().getStringExtra("data"));
        assertEquals(0, marks(TestServer.SERVER.state.newsCollections, reader, 4));
        assertEquals(1, marks(TestServer.SERVER.state.newsCollections, reader, 3));
    }

    @Test
    public void postsACommentAndRefusesAnEmptyOne() {
        State.User reader = freshReader();
        // The comment screen gets only the article id, in "data".
        Intent intent = new Intent(app, NewsChildContentCommentActivity.class).putExtra("data", "3");
        NewsChildContentCommentActivity screen = Robolectric.buildActivity(NewsChildContentCommentActivity.class, intent).setup().get();
        EditText content = (EditText) screen.findViewById(R.id.content);
        int asked = TestServer.SERVER.requestCount("news/addComment");

        screen.findViewById(R.id.nav_menu_text).performClick();
        // An empty comment is refused on the field, and the request count shows nothing was sent.
        assertEquals("内容为空", content.getError().toString());
        assertEquals(asked, TestServer.SERVER.requestCount("news/addComment"));

        content.setText("煮过一次，很清爽");
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.nav_menu_text).performClick();
        final NewsChildContentCommentActivity posting = screen;
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return posting.isFinishing();
            }
        });
        // Finishing is not enough; the screen must also have set result code 200.
        assertEquals(200, shadowOf(screen).getResultCode());
        List<String> mine = new ArrayList<>();
        synchronized (TestServer.SERVER.state) {
            for (State.NewsComment c : TestServer.SERVER.state.newsComments) {
                // Only this reader's comments on article 3 are gathered, so comments from other
                // users do not interfere.
                if (c.user_id == reader.user_id && c.news_id == 3) {
                    mine.add(c.comment);
                }
            }
        }
        assertEquals(1, mine.size());
        // The stored text must be exactly this string, including its leading "$" characters.
        assertEquals("$$$$$$煮过一次，很清爽", mine.get(0));
    }

    /** A new account on the server, logged in on the device. */
    private static State.User freshReader() {
        State.User u = new State.User();
        synchronized (TestServer.SERVER.state) {
            for (State.User x : TestServer.SERVER.state.users) {
                // The new id is one above the largest existing id, so ids 1, 2 and 5 give 6 and it
                // cannot clash.
                u.user_id = Math.max(u.user_id, x.user_id);
            }
            u.user_id++;
            // The mobile is 13760000000 plus the id, so id 6 gives 13760000006.
            u.mobile = String.valueOf(13760000000L + u.user_id);
            u.password = "123456";
            u.nickname = "读者" + u.user_id;
            TestServer.SERVER.state.users.add(u);
        }
        // loginAs signs the new account in on the device, so later screens act as this reader.
        TestServer.loginAs(u.mobile);
        return u;
    }

    /** The user collected this article earlier. */
    private static void collect(State.User user, int newsId) {
        synchronized (TestServer.SERVER.state) {
            State.NewsMark m = new State.NewsMark();
            // The counter is raised before use, so each mark gets an id no earlier mark has.
            m.id = ++TestServer.SERVER.state.lastNewsMarkId;
            m.news_id = newsId;
            m.user_id = user.user_id;
            m.created_time = "2024-03-06 10:00:00";
            TestServer.SERVER.state.newsCollections.add(m);
        }
    }

    /** How many of these marks the user (anyone when null) holds on the article. */
    private static int marks(List<State.NewsMark> marks, State.User user, int newsId) {
        int n = 0;
        synchronized (TestServer.SERVER.state) {
            for (State.NewsMark m : marks) {
                // A null user matches marks of every user.
                if (m.news_id == newsId && (user == null || m.user_id == user.user_id)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The article screen as the lists open it, once the article has arrived. */
    private NewsChildContentActivity openArticle(String newsId, String categoryTitle) {
        Intent intent = new Intent(app, NewsChildContentActivity.class)
                .putExtra("data", newsId)
                .putExtra("category_title", categoryTitle);
        final NewsChildContentActivity article = Robolectric.buildActivity(NewsChildContentActivity.class, intent).setup().get();
        // The action views show up only once the article has arrived, so their presence is what
        // the wait looks for.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return article.findViewById(R.id.action_collect) != null;
            }
        });
        return article;
    }

    private static Fragment shareDialog(NewsChildContentActivity article) {
        // Returns null once the share dialog has closed, which the sharing test waits for.
        return article.getSupportFragmentManager().findFragmentByTag("share");
    }

    private static void waitUntilSelected(final View view, final boolean selected) {
        // Polls until the state matches, so the same helper waits for the state to turn on or off.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return view.isSelected() == selected;
            }
        });
    }

    private static void waitForText(final View root, final String text) {
        // Waits until the text appears among what TestServer.texts reads from the views under
        // root.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return TestServer.texts(root).contains(text);
            }
        });
    }
}
