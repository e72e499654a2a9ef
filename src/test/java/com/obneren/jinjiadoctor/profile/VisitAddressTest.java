/*
 * Robolectric tests drive the visit-address screens against the shared TestServer stub. They cover
 * adding and editing addresses through the region picker, switching the default, deleting, and
 * handing an address back to a visiting-hours screen. They also cover filling the area from the
 * device location, form checks, and refusing to delete an address that a visit still uses. Each
 * test makes its own doctor account, logs in, and checks both what the screens show and the
 * server's State, reading that State only while holding its lock. tearDown destroys every screen
 * the shared ProfileFlow opened and clears the location properties, so a test that fails midway
 * leaves neither behind.
 */
package com.obneren.jinjiadoctor.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.main.location.LocationProvinceActivity;
import com.obneren.jinjiadoctor.ui.service.BaiduLocationService;
import com.obneren.jinjiadoctor.ui.user.ClinicHourSettingActivity;
import com.obneren.jinjiadoctor.ui.user.VisitAddressAddFragment;
import com.obneren.jinjiadoctor.ui.user.VisitAddressEditFragment;
import com.obneren.jinjiadoctor.ui.user.VisitAddressManagerActivity;

import greendao.util.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A doctor adds, edits, makes default and deletes visit addresses. */
@RunWith(RobolectricTestRunner.class)
public class VisitAddressTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own ProfileFlow, and
     * tearDown destroys what it opened.
     */
    private final ProfileFlow flow = new ProfileFlow();

    @Before
    public void setUp() {
        // Runs before every test so each starts from the same version setting on the stub server
        // and an emptied local user store.
        TestServer.SERVER.setAndroidVersion(App.getVersion(), 0);
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
        // Clears the same three jinjiadoctor.location.* keys that
        // theDeviceLocationOffersItsDistrictElseARetry sets, even when that test stops before
        // clearing them itself.
        for (String part : new String[]{"province", "city", "district"}) {
            System.clearProperty("jinjiadoctor.location." + part);
        }
    }

    /**
     * Copies this doctor's addresses out of the server State while holding its lock, so callers
     * can inspect the list after the lock is released; an account with no addresses gives an empty
     * list.
     */
    private static List<State.VisitAddress> addressesOf(State.User doctor) {
        List<State.VisitAddress> mine = new ArrayList<>();
        synchronized (TestServer.SERVER.state) {
            for (State.VisitAddress v : TestServer.SERVER.state.visitAddresses) {
                if (v.doctor_id == doctor.user_id) {
                    mine.add(v);
                }
            }
        }
        return mine;
    }

    /**
     * Adds one address the way a user does: it opens the add form from the list's nav menu icon,
     * picks the region, and checks that the area reads as the three parts joined by commas (for
     * example "浙江省,杭州市,西湖区"). It then types the street, submits, waits for the form to finish back
     * into the list, checks the "添加成功" toast, and finally looks up the new row by its street text.
     */
    private void add(VisitAddressManagerActivity list, String province, String city, String district, String address) {
        VisitAddressAddFragment add = flow.open(list, R.id.nav_menu_icon, VisitAddressAddFragment.class);
        ScreenDriver.tap(add, R.id.area_container);
        flow.pickRegion(add, province, city, district);
        assertEquals(province + "," + city + "," + district, ScreenDriver.text(add, R.id.area));
        ScreenDriver.type(add, R.id.address_content, address);
        ScreenDriver.tap(add, R.id.submit);
        ProfileFlow.returnWhenFinished(list, add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        ProfileFlow.row(list, address);
    }

    @Test
    public void addEditMakeDefaultAndDeleteThenPickOneForTheVisitingHours() {
        final State.User doctor = ProfileFlow.newAccount(true);
        TestServer.loginAs(doctor.mobile);
        ClinicHourSettingActivity setting = flow.clinicHourSetting(flow.clinicHours(flow.doctorProfile()));
        ProfileFlow.tapCell(setting, 9);
        final VisitAddressManagerActivity list = ProfileFlow.loadedList(
                flow.open(setting, R.id.clinic_address_container, VisitAddressManagerActivity.class));
        // Before any address is added, the fresh account's list shows its empty-state text.
        assertEquals("暂无内容", ScreenDriver.text(list, R.id.emptyTextView));

        add(list, "浙江省", "杭州市", "西湖区", "文三路100号");
        // The first address added is selected as the default; the second one added is not.
        assertTrue(ProfileFlow.row(list, "文三路100号").findViewById(R.id.default_set).isSelected());
        add(list, "江苏省", "南京市", "鼓楼区", "中山路1号");
        assertFalse(ProfileFlow.row(list, "中山路1号").findViewById(R.id.default_set).isSelected());

        // The edit form is opened from the row's reset button and starts out showing that row's
        // stored area and street.
        VisitAddressEditFragment edit = flow.open(ProfileFlow.row(list, "中山路1号"), R.id.reset, VisitAddressEditFragment.class);
        assertEquals("江苏省,南京市,鼓楼区", ScreenDriver.text(edit, R.id.area));
        assertEquals("中山路1号", ScreenDriver.text(edit, R.id.address_content));
        ScreenDriver.tap(edit, R.id.area_container);
        // The returned merger_name has only two comma-separated parts instead of province, city
        // and district, and the assert below shows the area keeps its old value.
        shadowOf(edit).receiveResult(ScreenDriver.next(LocationProvinceActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("address", "{\"merger_name\":\"北京市,东城区\"}"));
        assertEquals("江苏省,南京市,鼓楼区", ScreenDriver.text(edit, R.id.area));
        ScreenDriver.type(edit, R.id.address_content, "中山北路2号");
        ScreenDriver.tap(edit, R.id.submit);
        ProfileFlow.returnWhenFinished(list, edit);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edited row still shows the untouched area next to the new street.
        assertTrue(TestServer.texts(ProfileFlow.row(list, "中山北路2号")).contains("江苏省,南京市,鼓楼区"));

        ProfileFlow.makeDefaultThenDelete(list, "中山北路2号", "文三路100号");

        // After the default moved to the edited address and the other was deleted, the server
        // holds exactly one address for this doctor, with the edited area, street and default
        // flag.
        List<State.VisitAddress> stored = addressesOf(doctor);
        assertEquals(1, stored.size());
        assertEquals("江苏省", stored.get(0).province);
        assertEquals("鼓楼区", stored.get(0).area);
        assertEquals("中山北路2号", stored.get(0).address);
        assertTrue(stored.get(0).is_default);

        // Choosing the row hands the address back to the clinic-hour setting screen, which then
        // shows it as the clinic address.
        ProfileFlow.clickRow(list, "中山北路2号");
        ProfileFlow.returnResult(setting, list);
        assertEquals("中山北路2号", ScreenDriver.text(setting, R.id.clinic_address));
    }

    @Test
    public void theDeviceLocationOffersItsDistrictElseARetry() {
        State.User doctor = ProfileFlow.newAccount(true);
        TestServer.loginAs(doctor.mobile);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Android binds the app's location service for the picker
        BaiduLocationService service = Robolectric.buildService(BaiduLocationService.class).create().get();
        Intent bind = new Intent(app, BaiduLocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BaiduLocationService.class), service.onBind(bind));
        // The picker's location line is awaited below until it reads these three values joined by
        // commas.
        System.setProperty("jinjiadoctor.location.province", "浙江省");
        System.setProperty("jinjiadoctor.location.city", "杭州市");
        System.setProperty("jinjiadoctor.location.district", "滨江区");

        VisitAddressAddFragment add = flow.start(VisitAddressAddFragment.class);
        ScreenDriver.tap(add, R.id.area_container);
        final LocationProvinceActivity located = flow.follow(LocationProvinceActivity.class);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "浙江省,杭州市,滨江区".equals(ScreenDriver.text(located, R.id.location));
            }
        });
        // Tapping the located line returns it to the add form, which fills its area with the same
        // comma-joined text.
        ScreenDriver.tap(located, R.id.location);
        ProfileFlow.returnResult(add, located);
        assertEquals("浙江省,杭州市,滨江区", ScreenDriver.text(add, R.id.area));

        // With the properties cleared, the next picker shows "重新定位" instead of a place, and
        // tapping it keeps the picker open.
        System.clearProperty("jinjiadoctor.location.province");
        System.clearProperty("jinjiadoctor.location.city");
        System.clearProperty("jinjiadoctor.location.district");
        ScreenDriver.tap(add, R.id.area_container);
        final LocationProvinceActivity nowhere = flow.follow(LocationProvinceActivity.class);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "重新定位".equals(ScreenDriver.text(nowhere, R.id.location));
            }
        });
        ScreenDriver.tap(nowhere, R.id.location);
        assertFalse(nowhere.isFinishing());
    }

    @Test
    public void theFormNeedsAnAreaAndAnAddressWithVisitingHoursStays() {
        State.User doctor = ProfileFlow.newAccount(true);
        // The address is created already in use: the visit added below points at it by address_id.
        State.VisitAddress used = ProfileFlow.visitAddress(doctor, "庆春路6号");
        synchronized (TestServer.SERVER.state) {
            State.Visit visit = new State.Visit();
            // The visit id is derived from the address id, so address 7 gives visit 100007.
            visit.visit_id = 100000 + used.address_id;
            visit.doctor_id = doctor.user_id;
            visit.key = 2;
            visit.address_id = used.address_id;
            visit.price = "10.00";
            TestServer.SERVER.state.visits.add(visit);
        }
        TestServer.loginAs(doctor.mobile);
        // The request count is taken after login, so the asserts compare against it rather than
        // against zero.
        int adds = TestServer.SERVER.requestCount("doctor/addVisitAddress");

        VisitAddressAddFragment add = flow.start(VisitAddressAddFragment.class);
        ScreenDriver.type(add, R.id.address_content, "庆春路7号");
        ScreenDriver.tap(add, R.id.submit);
        // Submitting with a street but no area puts the error "地区为空" on the area field.
        assertEquals("地区为空", ((TextView) add.findViewById(R.id.area)).getError().toString());
        // a picked region named without its city and district is not taken
        ScreenDriver.tap(add, R.id.area_container);
        shadowOf(add).receiveResult(ScreenDriver.next(LocationProvinceActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("address", "{\"merger_name\":\"北京市,东城区\"}"));
        ScreenDriver.tap(add, R.id.submit);
        // The area stays empty and the request count is unchanged, so no add request reached the
        // server.
        assertEquals("", ScreenDriver.text(add, R.id.area));
        assertEquals(adds, TestServer.SERVER.requestCount("doctor/addVisitAddress"));

        final VisitAddressManagerActivity list = ProfileFlow.loadedList(flow.start(VisitAddressManagerActivity.class));
        // Confirming delete on the used address brings up the toast about rescheduling the visit
        // first; the row stays, and the server still holds one address.
        ProfileFlow.confirmRowAction(list, "庆春路6号", R.id.delete);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "该地址已安排出诊，请先修改出诊时间".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(ProfileFlow.hasRow(list, "庆春路6号"));
        assertEquals(1, addressesOf(doctor).size());
    }
}
