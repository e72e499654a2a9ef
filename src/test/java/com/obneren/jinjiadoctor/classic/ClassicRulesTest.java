/*
 * Two Robolectric tests of the rules behind the library lists. The first fills a bare adapter by
 * hand, sorts it through ClassicItemDecoration and reads back which rows became index headers. The
 * second drives the 药材 list's filter menus, checking both the visible rows and the tag line after
 * each choice. choose() opens a menu, taps cells and confirms, and waitForList polls until the
 * recycler holds exactly the given names in that order.
 */
package com.obneren.jinjiadoctor.classic;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.ui.main.classic.medicine.MedicineBeen;

import greendao.util.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

import static com.obneren.jinjiadoctor.ScreenDriver.root;
import static com.obneren.jinjiadoctor.ScreenDriver.start;
import static com.obneren.jinjiadoctor.ScreenDriver.tap;
import static com.obneren.jinjiadoctor.classic.Screens.openFromTab;
import static com.obneren.jinjiadoctor.classic.Screens.waitFor;
import static com.obneren.jinjiadoctor.classic.Screens.waitForTexts;
import static org.junit.Assert.assertEquals;

/**
 * The rules the library's lists rest on: grouping under pinyin index letters, and the material
 * filters (any value within a group, every group together, cleared all at once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ClassicRulesTest {

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @Test
    public void listsAreSortedUnderTheirIndexLettersWithOthersLast() {
        // convert does nothing, since no row is ever drawn; only the data list is used, and sort()
        // rearranges it in place.
        CommonAdapter<MedicineBeen> adapter = new CommonAdapter<MedicineBeen>(new ArrayList<MedicineBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, MedicineBeen item, int position) {
            }
        };
        for (String name : new String[]{"逍遥丸", "3号方", "安宫牛黄丸", "小柴胡汤", "白虎汤"}) {
            MedicineBeen been = new MedicineBeen();
            been.name = name;
            // Each item starts with its full name as its tag; after sorting, header items carry
            // their index letter as tag instead.
            been.setTag(name);
            adapter.getDataList().add(been);
        }
        new ClassicItemDecoration(RuntimeEnvironment.getApplication(), adapter).sort();

        List<String> rows = new ArrayList<>();
        for (MedicineBeen been : adapter.getDataList()) {
            rows.add((been.isHeader() ? "[" + been.getTag() + "] " : "") + been.name);
        }
        // 安宫牛黄丸 heads A, 白虎汤 B and 逍遥丸 X; 小柴胡汤 shares X so it is no header, and within X the input
        // order is kept (逍遥丸 came first). 3号方 starts with a digit and goes last under "#".
        assertEquals(Arrays.asList("[A] 安宫牛黄丸", "[B] 白虎汤", "[X] 逍遥丸", "小柴胡汤", "[#] 3号方"), rows);
    }

    @Test
    public void materialFiltersCombineAndClearTogether() {
        Activity list = start(openFromTab("药材"));
        waitForTexts(root(list), "人参", "黄连", "生姜", "薄荷", "甘草", "酸枣仁");

        choose(list, "性味", "温");
        // 温 leaves only 人参 and 生姜, in this order.
        waitForList(list, "人参", "生姜");
        // Each chosen group shows as "key:value" followed by two tabs.
        assertEquals("性:温\t\t", tags(list));

        choose(list, "功效", "补虚");
        waitForList(list, "人参");
        assertEquals("性:温\t\t功效:补虚\t\t", tags(list));

        // The tag line keeps only 性:寒, so tapping 温 again unselected it; 寒 together with 补虚
        // matches no material, hence "暂无内容".
        choose(list, "性味", "温", "寒");
        waitForTexts(root(list), "暂无内容");
        assertEquals("性:寒\t\t功效:补虚\t\t", tags(list));

        tap(root(list), "清除");
        // One "清除" drops both groups, and the full list comes back in pinyin order: bo, gan,
        // huang, ren, sheng, suan.
        waitForList(list, "薄荷", "甘草", "黄连", "人参", "生姜", "酸枣仁");
        assertEquals(View.GONE, list.findViewById(R.id.tags_container).getVisibility());
    }

    /** Opens a filter menu, taps its cells and confirms. */
    private static void choose(Activity list, String menu, String... cells) {
        tap(root(list), menu);
        // Waiting for the first cell alone is taken as the menu being open.
        waitForTexts(root(list), cells[0]);
        for (String cell : cells) {
            tap(root(list), cell);
        }
        tap(root(list), "确定");
    }

    /** Waits until the list shows exactly these materials. */
    private static void waitForList(final Activity list, final String... names) {
        waitFor(new TestServer.Condition() {
            @Override
            public boolean ok() {
                List<String> shown = TestServer.texts(list.findViewById(R.id.recycler));
                return shown.equals(Arrays.asList(names));
            }
        });
    }

    private static String tags(Activity list) {
        return ((TextView) list.findViewById(R.id.tags_content)).getText().toString();
    }
}
