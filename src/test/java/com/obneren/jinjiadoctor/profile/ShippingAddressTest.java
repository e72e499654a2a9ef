/*
 * Drives the shipping-address list, ShippingAddressManagerActivity, from a normal user's profile.
 * The add helper fills the add screen, walks the region picker, submits, and then hands the
 * finished screen's result back to the list before looking for the new row. The first test adds
 * two addresses, edits one, makes it the default and deletes the other, then checks the single
 * record left on the server. The second test shows that the add form checks the name, then the
 * mobile format, then the region, and that incomplete input sends no add request.
 */
package com.obneren.jinjiadoctor.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.main.location.LocationProvinceActivity;
import com.obneren.jinjiadoctor.ui.user.NormalUserFragment;
import com.obneren.jinjiadoctor.ui.user.ShippingAddressAddFragment;
import com.obneren.jinjiadoctor.ui.user.ShippingAddressManagerActivity;
import com.obneren.jinjiadoctor.ui.user.ShippingAddressUpdateFragment;

import greendao.util.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user adds, edits, makes default and deletes shipping addresses. */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressTest {

    private final ProfileFlow flow = new ProfileFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.setAndroidVersion(App.getVersion(), 0);
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    /**
     * Collects this user's addresses into a new list while holding the server-state lock, so the
     * assertions afterwards need no lock.
     */
    private static List<State.BuyAddress> addressesOf(State.User user) {
        List<State.BuyAddress> mine = new ArrayList<>();
        synchronized (TestServer.SERVER.state) {
            for (State.BuyAddress b : TestServer.SERVER.state.buyAddresses) {
                if (b.user_id == user.user_id) {
                    mine.add(b);
                }
            }
        }
        return mine;
    }

    private void add(ShippingAddressManagerActivity list, String name, String mobile, String province,
                     String city, String district, String address) {
        // The list's menu icon opens the add screen.
        ShippingAddressAddFragment add = flow.open(list, R.id.nav_menu_icon, ShippingAddressAddFragment.class);
        ScreenDriver.type(add, R.id.name_content, name);
        ScreenDriver.type(add, R.id.mobile_content, mobile);
        ScreenDriver.tap(add, R.id.address_content);
        flow.pickRegion(add, province, city, district);
        // The picker's choices come back joined by commas, for example "广东省,深圳市,南山区".
        assertEquals(province + "," + city + "," + district, ScreenDriver.text(add, R.id.address_content));
        ScreenDriver.type(add, R.id.address_detail, address);
        ScreenDriver.tap(add, R.id.submit);
        // The add screen finishes only after the server answers; its result must reach the list
        // before the list's rows are checked.
        ProfileFlow.returnWhenFinished(list, add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Waits until the list shows a row with the new detail address.
        ProfileFlow.row(list, address);
    }

    @Test
    public void addEditMakeDefaultAndDeleteFromTheProfile() {
        final State.User user = ProfileFlow.newAccount(false);
        TestServer.loginAs(user.mobile);
        NormalUserFragment profile = flow.open(flow.userTab(), R.id.user_profile, NormalUserFragment.class);
        // loadedList waits past the list's first load until the list or its empty view is shown.
        final ShippingAddressManagerActivity list = ProfileFlow.loadedList(
                flow.open(profile, R.id.user_address_container, ShippingAddressManagerActivity.class));
        assertEquals("暂无内容", ScreenDriver.text(list, R.id.emptyTextView));

        add(list, "王芳", "13912345678", "广东省", "深圳市", "南山区", "科技园路8号");
        // The first address a user adds is shown as the default.
        assertTrue(ProfileFlow.row(list, "科技园路8号").findViewById(R.id.default_set).isSelected());
        add(list, "李雷", "13687654321", "上海市", "上海市", "浦东新区", "世纪大道99号");
        assertTrue(TestServer.texts(ProfileFlow.row(list, "世纪大道99号")).containsAll(
                java.util.Arrays.asList("李雷", "13687654321")));

        // The edit screen opens from the row's reset button and arrives filled with that address.
        ShippingAddressUpdateFragment edit = flow.open(ProfileFlow.row(list, "世纪大道99号"), R.id.reset,
                ShippingAddressUpdateFragment.class);
        assertEquals("李雷", ScreenDriver.text(edit, R.id.name_content));
        assertEquals("上海市,上海市,浦东新区", ScreenDriver.text(edit, R.id.address_content));
        ScreenDriver.type(edit, R.id.name_content, "韩梅梅");
        ScreenDriver.tap(edit, R.id.address_content);
        // Only the district changes; the province and city stay the same.
        flow.pickRegion(edit, "上海市", "上海市", "徐汇区");
        ScreenDriver.tap(edit, R.id.submit);
        ProfileFlow.returnWhenFinished(list, edit);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The list refreshes after the edit arrives, so this waits for the new name to show in the
        // row.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return TestServer.texts(ProfileFlow.row(list, "世纪大道99号")).contains("韩梅梅");
            }
        });

        // After this step, "世纪大道99号" is the default and "科技园路8号" is gone.
        ProfileFlow.makeDefaultThenDelete(list, "世纪大道99号", "科技园路8号");

        // Exactly one record remains: it has the edited name and district, keeps the mobile and
        // carries the default mark.
        List<State.BuyAddress> stored = addressesOf(user);
        assertEquals(1, stored.size());
        State.BuyAddress left = stored.get(0);
        assertEquals("韩梅梅", left.name);
        assertEquals("13687654321", left.mobile);
        assertEquals("上海市", left.province);
        assertEquals("徐汇区", left.area);
        assertEquals("世纪大道99号", left.address);
        assertTrue(left.is_default);
    }

    @Test
    public void theFormChecksNameMobileAndArea() {
        State.User user = ProfileFlow.newAccount(false);
        TestServer.loginAs(user.mobile);
        ShippingAddressAddFragment add = flow.start(ShippingAddressAddFragment.class);
        // A baseline count of add requests, so the final check sees only this test's requests.
        int adds = TestServer.SERVER.requestCount("order/addBuyAddress");

        ScreenDriver.tap(add, R.id.submit);
        // The checks run in order: the empty name is reported first, on the name field.
        assertEquals("收货人姓名为空", ((EditText) add.findViewById(R.id.name_content)).getError().toString());
        ScreenDriver.type(add, R.id.name_content, "王芳");
        ScreenDriver.type(add, R.id.mobile_content, "12345");
        ScreenDriver.tap(add, R.id.submit);
        // "12345" fails the mobile format check.
        assertEquals("手机号格式不正确", ((EditText) add.findViewById(R.id.mobile_content)).getError().toString());
        ScreenDriver.type(add, R.id.mobile_content, "13912345678");
        ScreenDriver.type(add, R.id.address_detail, "科技园路8号");
        ScreenDriver.tap(add, R.id.submit);
        // Once the name, mobile and detail are filled, only the region is missing, and its error
        // is set on the area field.
        assertEquals("地区为空", ((TextView) add.findViewById(R.id.address_content)).getError().toString());
        ScreenDriver.tap(add, R.id.address_content);
        // Instead of walking the picker, the test answers the province request directly, with a
        // merger_name of only two parts.
        shadowOf(add).receiveResult(ScreenDriver.next(LocationProvinceActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("address", "{\"merger_name\":\"北京市,东城区\"}"));
        ScreenDriver.tap(add, R.id.submit);
        // After this submit, the area field reads empty.
        assertEquals("", ScreenDriver.text(add, R.id.address_content));

        TestServer.settle();
        // The form stays open, no add request goes out and the server holds no address for this
        // user.
        assertFalse(add.isFinishing());
        assertEquals(adds, TestServer.SERVER.requestCount("order/addBuyAddress"));
        assertTrue(addressesOf(user).isEmpty());
    }
}
