/*
 * Checks the helpers the screens share, each without a screen flow: paging through an adapter and
 * RecyclerViewUtils.success, the parsing of a billing answer by PayResult, the field checks and
 * mobile masking, and the index letter PinyinTag derives from a name. Each test builds its own
 * objects, so the tests share no state.
 */
package com.obneren.jinjiadoctor;

import com.obneren.jinjiadoctor.data.PinyinTag;
import com.obneren.jinjiadoctor.util.EditCheckUtil;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import me.oo.alipay.PayResult;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OORecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens share: paging, the billing result, field checks, index letters.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    @Test
    public void pagingAsksForTheNextPageUntilTheLastOne() {
        CommonAdapter<String> adapter = new CommonAdapter<String>(new ArrayList<String>(), android.R.layout.simple_list_item_1) {
            @Override
            public void convert(CommonHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, item);
            }
        };
        OORecyclerView list = new OORecyclerView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        SimpleStateLayout state = new SimpleStateLayout(RuntimeEnvironment.getApplication());

        // Before any page is loaded, a refresh asks for page "1".
        assertEquals("1", adapter.nextIndex(true));
        // With page 1 of 2 loaded, success on a refresh reports status 1, and the next request
        // asks for page "2".
        adapter.setCurpage(1);
        adapter.setPagecount(2);
        RecyclerViewUtils.success(true, Arrays.asList("a", "b"), adapter, state, list);
        assertEquals(1, list.getOOAdapter().getLoadMoreStatus());
        assertEquals("2", adapter.nextIndex(false));

        // Page 2 of 2 is the last one: success without refresh appends "c" to "a" and "b", and the
        // status becomes 3.
        adapter.setCurpage(2);
        RecyclerViewUtils.success(false, Arrays.asList("c"), adapter, state, list);
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getDataList());
        assertEquals(3, list.getOOAdapter().getLoadMoreStatus());

        // A refresh replaces the list instead of appending to it, and the status here becomes 4.
        RecyclerViewUtils.success(true, Arrays.asList("x"), adapter, state, list);
        assertEquals(Arrays.asList("x"), adapter.getDataList());
        assertEquals(4, list.getOOAdapter().getLoadMoreStatus());
    }

    @Test
    public void payResultSplitsTheBillingAnswer() {
        // Each field sits in braces after its name; the braces are dropped, and an empty pair
        // gives an empty string.
        PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={out_trade_no=1}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("处理成功", paid.getMemo());
        assertEquals("out_trade_no=1", paid.getResult());

        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
    }

    @Test
    public void fieldChecksAcceptOnlyWellFormedValues() {
        // An accepted mobile number has eleven digits and starts with 1; ten digits, a leading 2
        // and the empty string all fail.
        assertTrue(EditCheckUtil.isMobileNO("13800000001"));
        assertFalse(EditCheckUtil.isMobileNO("23800000001"));
        assertFalse(EditCheckUtil.isMobileNO("1380000000"));
        assertFalse(EditCheckUtil.isMobileNO(""));

        // The second number differs from the first only in its last character, the third only in
        // its month, which is 13.
        assertTrue(EditCheckUtil.IDCardValidate("11010519491231002X"));
        assertFalse(EditCheckUtil.IDCardValidate("110105194912310021"));
        assertFalse(EditCheckUtil.IDCardValidate("11010519491331002X"));

        // The two card numbers differ only in their last digit.
        assertTrue(EditCheckUtil.checkBankCard("6222600260001072444"));
        assertFalse(EditCheckUtil.checkBankCard("6222600260001072445"));

        // Masking keeps the first three and the last four digits.
        assertEquals("138****0001", FormatCheckUtils.checkMobile("13800000001"));
    }

    @Test
    public void pinyinTagTakesTheInitialOfAChineseName() {
        PinyinTag tag = new PinyinTag();
        // A Chinese name gives the uppercase pinyin initial of its first character, a Latin name
        // its uppercase first letter, and a leading digit "#".
        tag.setTag("张仲景");
        assertEquals("Z", tag.getTag());
        tag.setTag("adam");
        assertEquals("A", tag.getTag());
        tag.setTag("1号方");
        assertEquals("#", tag.getTag());
    }
}
