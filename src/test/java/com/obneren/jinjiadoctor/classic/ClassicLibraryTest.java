/*
 * Robolectric tests that open each library section from the 经典 tab and check its list, one entry's
 * detail and its search. Every test follows one chain: a tap fires an intent, started() captures
 * it, and start() must run it before the next screen can be read. Rows come in asynchronously, so
 * they are polled for with waitForTexts rather than read at once. Detail pages are checked through
 * page(), list rows through TestServer.texts, and toasts through ShadowToast's latest text. Two
 * private helpers find a fragment of a given class inside an activity and poll for a toast.
 */
package com.obneren.jinjiadoctor.classic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicBookFragment;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicEncyclopediaFragment;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicPulseSearchFragment;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicTongueSearchFragment;
import com.obneren.jinjiadoctor.ui.main.classic.RisaDietIngredientsActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaDietSubActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaEncyclopediaActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMaterialActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineRecordHomeActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineRecordSubActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaPulseActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaTongueActivity;
import com.obneren.jinjiadoctor.ui.main.classic.book.BookInfoActivity;
import com.obneren.jinjiadoctor.ui.main.classic.diet.DietActivity;
import com.obneren.jinjiadoctor.ui.main.classic.diet.DietFragment;
import com.obneren.jinjiadoctor.ui.main.classic.diet.IngredientFragment;
import com.obneren.jinjiadoctor.ui.main.classic.diet.IngredientSearchActivity;
import com.obneren.jinjiadoctor.ui.main.classic.record.FragmentMedicineRecordHome;
import com.obneren.jinjiadoctor.ui.main.classic.record.FragmentMedicineRecordSub;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.RisaSymptomActivity;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.SymptomInfoActivity;
import com.obneren.jinjiadoctor.ui.main.home.ClassicSearchActivity;

import greendao.util.UserHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.obneren.jinjiadoctor.ScreenDriver.root;
import static com.obneren.jinjiadoctor.ScreenDriver.start;
import static com.obneren.jinjiadoctor.ScreenDriver.started;
import static com.obneren.jinjiadoctor.ScreenDriver.tap;
import static com.obneren.jinjiadoctor.classic.Screens.openFromTab;
import static com.obneren.jinjiadoctor.ScreenDriver.page;
import static com.obneren.jinjiadoctor.classic.Screens.search;
import static com.obneren.jinjiadoctor.classic.Screens.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each library section opened from the 经典 tab, its list from the server, one entry's
 * detail, and its search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ClassicLibraryTest {

    /**
     * Runs before each test, calling TestServer.SERVER.state() and clearing the UserHelper
     * instance, so each test begins from what these two calls leave.
     */
    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    /** Books, a book's chapters one after another, book search. */
    @Test
    public void readsABookChapterByChapter() {
        // openFromTab returns only the intent the tab fired; the book list runs inside a generic
        // host activity, so the CLASS_NAME extra is what shows which fragment it will show.
        Intent intent = openFromTab("医书");
        assertEquals(ClassicBookFragment.TAG, intent.getStringExtra(BaseFragmentActivity.CLASS_NAME));
        // Nothing of the list exists until the captured intent is started here.
        Activity books = start(intent);
        // Polls the main looper 100 ms a turn until all three titles are on screen, since rows
        // arrive after the screen starts.
        waitForTexts(root(books), "黄帝内经", "伤寒论", "金匮要略");

        tap(root(books), "伤寒论");
        Intent open = started();
        // The reader gets the tapped book only as the string id "2" in the "data" extra.
        assertEquals("2", open.getStringExtra("data"));
        BookInfoActivity reader = start(open);
        waitForTexts(root(reader), "本篇论太阳病的脉象、证候与治法，以桂枝汤、麻黄汤为代表方。");
        assertEquals("辨太阳病脉证并治", ((TextView) reader.findViewById(R.id.nav_title)).getText().toString());
        // The reader opens at the book's first chapter, so "上一章" does not move and only shows this
        // toast.
        tap(root(reader), "上一章");
        assertEquals("已是第一章", ShadowToast.getTextOfLatestToast());
        tap(root(reader), "下一章");
        waitForTexts(root(reader), "本篇论阳明病的脉证与治法，以白虎汤、承气汤类为代表方。");
        assertEquals("辨阳明病脉证并治", ((TextView) reader.findViewById(R.id.nav_title)).getText().toString());
        // One step forward already reached the last chapter, so the served book has two chapters
        // and a second "下一章" only shows the end toast.
        tap(root(reader), "下一章");
        assertEquals("已是最后一章", ShadowToast.getTextOfLatestToast());

        // The book list activity is still alive, and its search runs in place: search() types into
        // keyword_input and clicks nav_menu_text under the same root.
        tap(root(books), "搜索");
        search(root(books), "金匮");
        waitForTexts(root(books), "金匮要略");
        // The absence check shows the list was replaced by the results, not just added to.
        assertFalse(TestServer.texts(root(books)).contains("伤寒论"));
    }

    /** Encyclopedia entries, one entry's text, search by name. */
    @Test
    public void readsAnEncyclopediaEntry() {
        Intent intent = openFromTab("百科");
        assertEquals(ClassicEncyclopediaFragment.TAG, intent.getStringExtra(BaseFragmentActivity.CLASS_NAME));
        Activity list = start(intent);
        waitForTexts(root(list), "阴阳", "五行", "经络", "气血");

        tap(root(list), "五行");
        Intent open = started();
        // Only the target class is checked before starting; entries open in
        // RisaEncyclopediaActivity rather than a generic host.
        assertEquals(RisaEncyclopediaActivity.class.getName(), open.getComponent().getClassName());
        Activity entry = start(open);
        assertEquals("五行", ((TextView) entry.findViewById(R.id.nav_title)).getText().toString());
        // page() gives the entry's HTML, and the whole body string is matched, so the p and body
        // tags are part of what is expected.
        assertTrue(page(entry).contains("<body><p>五行指木、火、土、金、水五种物质及其运动变化。</p></body>"));

        tap(root(list), "搜索");
        search(root(list), "经");
        waitForTexts(root(list), "经络");
        assertFalse(TestServer.texts(root(list)).contains("阴阳"));
    }
    /** Formulas A-Z, a formula with its cases, the formulas of a symptom category, search. */
    @Test
    public void browsesFormulasByNameAndCategory() {
        Activity list = start(openFromTab("方剂"));
        waitForTexts(root(list), "白虎汤", "桂枝汤", "麻黄汤", "四君子汤", "小柴胡汤");
        // equals, not contains, so both the set and the order of rows are fixed: 白虎汤 (B), 桂枝汤 (G),
        // 麻黄汤 (M), 四君子汤 (S), 小柴胡汤 (X), in pinyin order.
        assertEquals(Arrays.asList("白虎汤", "桂枝汤", "麻黄汤", "四君子汤", "小柴胡汤"),
                TestServer.texts(list.findViewById(R.id.recycler)));

        tap(root(list), "桂枝汤");
        // Capture and start are chained in one step when the intent itself needs no check.
        Activity formula = start(started());
        assertTrue(page(formula).contains("解肌发表，调和营卫"));
        // The cases and their physician are polled for like any list row, after the page text
        // above is already there.
        waitForTexts(root(formula), "医案", "太阳中风案", "张仲景");
        tap(root(formula), "太阳中风案");
        Intent record = started();
        assertEquals(RisaMedicineRecordSubActivity.class.getName(), record.getComponent().getClassName());
        // The case intent is only checked, never started: it must go to
        // RisaMedicineRecordSubActivity with case id "1".
        assertEquals("1", record.getStringExtra("data"));

        // "症状" is tapped on the formula list, not on the formula screen, and opens the symptom
        // categories.
        tap(root(list), "症状");
        Activity categories = start(started());
        waitForTexts(root(categories), "全身症状", "胸腹症状");
        tap(root(categories), "全身症状");
        Activity category = start(started());
        waitForTexts(root(category), "发热", "恶寒", "小柴胡汤", "白虎汤");
        tap(root(category), "小柴胡汤");
        // The category screen lists symptoms and formulas together; tapping a formula passes its
        // id, here "4" for 小柴胡汤.
        assertEquals("4", started().getStringExtra("data"));

        tap(root(list), "搜索");
        // Formula search opens its own activity, unlike books and encyclopedia entries, where
        // search runs inside the list.
        Activity search = start(started());
        // "君" occurs only in 四君子汤 among the five formulas above.
        search(root(search), "君");
        waitForTexts(root(search), "四君子汤");
        assertFalse(TestServer.texts(root(search)).contains("桂枝汤"));
    }

    /** Patent medicines (not formulas), one's page, search. */
    @Test
    public void browsesPatentMedicines() {
        Activity list = start(openFromTab("中成药"));
        waitForTexts(root(list), "安宫牛黄丸", "藿香正气水", "六味地黄丸", "逍遥丸");
        // 桂枝汤 is a formula, so its absence shows patent medicines are served apart from formulas.
        assertFalse(TestServer.texts(root(list)).contains("桂枝汤"));

        tap(root(list), "逍遥丸");
        assertTrue(page(start(started())).contains("疏肝健脾，养血调经"));

        tap(root(list), "搜索");
        Activity search = start(started());
        search(root(search), "丸");
        // "丸" occurs in three of the four names; 藿香正气水 lacks it and must drop out.
        waitForTexts(root(search), "六味地黄丸", "逍遥丸", "安宫牛黄丸");
        assertFalse(TestServer.texts(root(search)).contains("藿香正气水"));
    }

    /** Herb materials, one's page, search. */
    @Test
    public void browsesHerbMaterials() {
        Activity list = start(openFromTab("药材"));
        waitForTexts(root(list), "人参", "黄连", "生姜", "薄荷", "甘草", "酸枣仁");

        tap(root(list), "黄连");
        Activity material = start(started());
        assertEquals(RisaMaterialActivity.class, material.getClass());
        // The herb page's property line and its effect line are matched together as one HTML run.
        assertTrue(page(material).contains("<p>性：寒　味：苦</p><p>清热燥湿，泻火解毒。</p>"));

        tap(root(list), "搜索");
        Activity search = start(started());
        search(root(search), "枣");
        waitForTexts(root(search), "酸枣仁");
        assertFalse(TestServer.texts(root(search)).contains("人参"));
    }

    /** Food ingredients and medicinal diets on their two pages, their pages, diet search. */
    @Test
    public void browsesIngredientsAndDiets() {
        DietActivity diet = start(openFromTab("药膳"));
        // DietFragment's view is the one that must show the ingredient rows and
        // IngredientFragment's the diet rows, as awaited just below.
        View ingredients = fragment(diet, DietFragment.class).getView();
        View diets = fragment(diet, IngredientFragment.class).getView();
        waitForTexts(ingredients, "山药", "小米", "梨", "红枣");
        waitForTexts(diets, "山药粥", "绿豆汤", "酸枣仁茶", "百合莲子粥");

        tap(ingredients, "山药");
        Activity ingredient = start(started());
        assertEquals(RisaDietSubActivity.class, ingredient.getClass());
        assertTrue(page(ingredient).contains("补脾养胃，生津益肺"));
        tap(diets, "绿豆汤");
        Activity dish = start(started());
        assertEquals(RisaDietIngredientsActivity.class, dish.getClass());
        assertTrue(page(dish).contains("清热解暑"));

        // "药膳" is tapped before "搜索", and the search that then opens must be
        // IngredientSearchActivity.
        tap(root(diet), "药膳");
        tap(root(diet), "搜索");
        Activity search = start(started());
        assertEquals(IngredientSearchActivity.class, search.getClass());
        search(root(search), "粥");
        waitForTexts(root(search), "山药粥", "百合莲子粥");
        assertFalse(TestServer.texts(root(search)).contains("绿豆汤"));
    }

    /** Pulse groups, a pulse's page, pulse search (a keyword is required). */
    @Test
    public void browsesPulsePatterns() {
        Activity pulses = start(openFromTab("脉象"));
        waitForTexts(root(pulses), "脉位", "脉数", "脉形", "脉势", "浮脉", "滑脉");

        tap(root(pulses), "滑脉");
        Activity pulse = start(started());
        assertEquals(RisaPulseActivity.class, pulse.getClass());
        assertTrue(page(pulse).contains("往来流利，如盘走珠"));

        tap(root(pulses), "搜索");
        Intent intent = started();
        assertEquals(ClassicPulseSearchFragment.TAG, intent.getStringExtra(BaseFragmentActivity.CLASS_NAME));
        Activity search = start(intent);
        // An empty keyword only brings a toast; the same search screen is then reused for a real
        // keyword.
        search(root(search), "");
        waitForToast("请输入搜索内容");
        search(root(search), "浮");
        waitForTexts(root(search), "浮脉");
        // 浮 must not bring 沉脉 along.
        assertFalse(TestServer.texts(root(search)).contains("沉脉"));
    }

    /** Tongue groups, a tongue's page, tongue search. */
    @Test
    public void browsesTonguePatterns() {
        Activity tongues = start(openFromTab("舌象"));
        waitForTexts(root(tongues), "舌体", "舌苔", "淡白舌", "黄苔");

        tap(root(tongues), "黄苔");
        assertTrue(page(start(started())).contains("舌苔呈黄色。主里证、热证。"));

        tap(root(tongues), "搜索");
        Intent intent = started();
        assertEquals(ClassicTongueSearchFragment.TAG, intent.getStringExtra(BaseFragmentActivity.CLASS_NAME));
        Activity search = start(intent);
        search(root(search), "苔");
        // "苔" finds all three coatings and no tongue-body entry such as 红舌.
        waitForTexts(root(search), "白苔", "黄苔", "腻苔");
        assertFalse(TestServer.texts(root(search)).contains("红舌"));
    }

    /** Symptoms A-Z, a symptom's page, search and the found symptom's page. */
    @Test
    public void browsesSymptoms() {
        Activity list = start(openFromTab("症状"));
        waitForTexts(root(list), "发热", "恶寒", "咳嗽", "失眠", "腹胀");

        tap(root(list), "失眠");
        Activity symptom = start(started());
        // A symptom opened from the list shows in SymptomInfoActivity, while one opened from
        // search results shows in RisaSymptomActivity, checked below.
        assertEquals(SymptomInfoActivity.class, symptom.getClass());
        assertTrue(page(symptom).contains("经常不能获得正常睡眠"));

        tap(root(list), "搜索");
        Activity search = start(started());
        search(root(search), "头");
        waitForTexts(root(search), "头痛");
        tap(root(search), "头痛");
        Activity found = start(started());
        assertEquals(RisaSymptomActivity.class, found.getClass());
        assertTrue(page(found).contains("头部疼痛"));
    }

    /** Case records and physicians on their two pages, their pages, case search. */
    @Test
    public void browsesMedicalCasesAndPhysicians() {
        Activity cases = start(openFromTab("医案"));
        View records = fragment(cases, FragmentMedicineRecordSub.class).getView();
        // FragmentMedicineRecordSub holds the case rows and FragmentMedicineRecordHome the
        // physicians, as awaited below.
        View physicians = fragment(cases, FragmentMedicineRecordHome.class).getView();
        waitForTexts(records, "太阳中风案", "伤寒表实案", "脾虚泄泻案", "少阳发热案");
        waitForTexts(physicians, "张仲景", "孙思邈", "李时珍", "叶天士");

        tap(records, "脾虚泄泻案");
        Activity record = start(started());
        assertEquals(RisaMedicineRecordSubActivity.class, record.getClass());
        assertTrue(page(record).contains("治以四君子汤加减"));
        tap(physicians, "张仲景");
        Activity physician = start(started());
        assertEquals(RisaMedicineRecordHomeActivity.class, physician.getClass());
        String html = page(physician);
        // The physician page lists that physician's cases as li items in this order, besides the
        // 医圣 text.
        assertTrue(html.contains("医圣") && html.contains("<li>太阳中风案</li><li>伤寒表实案</li>"));

        tap(root(cases), "搜索");
        Activity search = start(started());
        search(root(search), "外感");
        // None of these three titles contains "外感", so the search matches on more than the title,
        // and 脾虚泄泻案 must not match.
        waitForTexts(root(search), "太阳中风案", "伤寒表实案", "少阳发热案");
        assertFalse(TestServer.texts(root(search)).contains("脾虚泄泻案"));
    }

    /** The tab's search bar finds every kind of entry by keyword (a keyword is required). */
    @Test
    public void searchesTheWholeLibrary() {
        // The tab's search bar is tapped by its text, and it opens ClassicSearchActivity directly
        // rather than a fragment host.
        Intent intent = openFromTab("搜索症状、方剂、药材、医案…");
        assertEquals(ClassicSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = start(intent);
        search(root(search), "");
        // This screen's empty-keyword toast differs from the pulse search's.
        waitForToast("请输入关键字");

        search(root(search), "黄");
        // "黄" finds a formula, an herb, a patent medicine and a tongue entry in one result list;
        // 桂枝汤 has no 黄 and must not appear.
        waitForTexts(root(search), "麻黄汤", "黄连", "安宫牛黄丸", "黄苔");
        assertFalse(TestServer.texts(root(search)).contains("桂枝汤"));
        tap(root(search), "黄苔");
        Activity tongue = start(started());
        // A tongue found here opens in RisaTongueActivity.
        assertEquals(RisaTongueActivity.class, tongue.getClass());
        assertTrue(page(tongue).contains("主里证、热证"));
    }

    /**
     * Returns the first fragment of the support fragment manager that is an instance of cls, so a
     * subclass also matches; with none it fails with an AssertionError naming the class. The
     * activity must be a FragmentActivity or the cast throws.
     */
    private static Fragment fragment(Activity activity, Class<? extends Fragment> cls) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Polls until the latest toast's text equals text; only the latest toast is compared, so an
     * earlier one with the same text that is still the latest passes at once.
     */
    private static void waitForToast(final String text) {
        Screens.waitFor(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
