package com.obneren.jinjiadoctor.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.StartedActivities;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.dialog.RemindDialog;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.location.LocationAreaActivity;
import com.obneren.jinjiadoctor.ui.main.location.LocationCityActivity;
import com.obneren.jinjiadoctor.ui.main.location.LocationProvinceActivity;
import com.obneren.jinjiadoctor.ui.user.ClinicHourActivity;
import com.obneren.jinjiadoctor.ui.user.ClinicHourSettingActivity;
import com.obneren.jinjiadoctor.ui.user.DoctorDataActivity;

import greendao.util.UserHelper;

import io.rong.imkit.plugin.image.PictureChooseActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import me.oo.navigationbar.BottomNavigationBar;

import org.robolectric.RuntimeEnvironment;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.dialog;
import static com.obneren.jinjiadoctor.ScreenDriver.idle;
import static com.obneren.jinjiadoctor.ScreenDriver.later;
import static com.obneren.jinjiadoctor.ScreenDriver.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the profile tests do on the screens: open the user tab's entries, follow the screens the
 * app starts, hand results back as Android does, answer the picture picker, walk the region
 * picker, and make fresh accounts on the stand-in server.
 */
final class ProfileFlow extends StartedActivities {

    /** The user tab of the main screen (a user's tap on the fourth tab), as its view. */
    View userTab() {
        MainActivity main = start(MainActivity.class, null);
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottombar);
        tap(((ViewGroup) bar.getChildAt(0)).getChildAt(3));
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("我的");
        return tab.getView();
    }

    /** Taps an entry and follows the screen it opens (after an answer from the server, if any). */
    <T extends Activity> T open(View root, int id, Class<T> cls) {
        tap(root, id);
        ScreenDriver.waitForStart();
        return follow(cls);
    }

    <T extends Activity> T open(Activity activity, int id, Class<T> cls) {
        return open(activity.findViewById(android.R.id.content), id, cls);
    }

    /** The next activity the app started (from any screen; it must have started already), started the way Android would. */
    @Override
    public <T extends Activity> T follow(Class<T> cls) {
        return start(cls, delivered(ScreenDriver.started(cls)));
    }

    /**
     * The intent as Android hands it to the other side: written to a parcel and read back, so
     * the two screens never share the objects in its extras.
     */
    static Intent delivered(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** A finished screen's result reaches the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                delivered(shadowOf(finished).getResultIntent()));
        idle();
    }

    /** Taps the 头像 row, picks this image and returns the signed-in user's avatar once it has changed. */
    static String changeAvatar(Activity profile, File image) {
        final String before = UserHelper.getInstance().getOnLineUser().getAvatar();
        tap(profile, R.id.user_avatar_container);
        pickPicture(profile, image);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return !TextUtils.equals(before, UserHelper.getInstance().getOnLineUser().getAvatar());
            }
        });
        return UserHelper.getInstance().getOnLineUser().getAvatar();
    }

    /** Waits until the screen has finished (after the server's answer), then returns its result. */
    static void returnWhenFinished(Activity caller, final Activity screen) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return screen.isFinishing();
            }
        });
        returnResult(caller, screen);
    }

    /** The user picks this image in the picture picker the caller has just opened for a result. */
    static void pickPicture(Activity caller, File image) {
        Intent request = ScreenDriver.started(PictureChooseActivity.class);
        ArrayList<Uri> chosen = new ArrayList<>();
        chosen.add(Uri.fromFile(image));
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT, chosen);
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /** In the region picker the caller has just opened: the province, its city, its district. */
    void pickRegion(Activity caller, String province, String city, String district) {
        LocationProvinceActivity provinces = follow(LocationProvinceActivity.class);
        clickRow(provinces, province);
        LocationCityActivity cities = follow(LocationCityActivity.class);
        clickRow(cities, city);
        LocationAreaActivity districts = follow(LocationAreaActivity.class);
        clickRow(districts, district);
        returnResult(cities, districts);
        returnResult(provinces, cities);
        returnResult(caller, provinces);
    }

    /** The row of the activity's list that shows this text (waits for the list to show it). */
    static View row(final Activity activity, final String text) {
        final View[] found = new View[1];
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                found[0] = null;
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
                for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    if (TestServer.texts(child).contains(text)) {
                        found[0] = child;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static void clickRow(Activity activity, String text) {
        tap(row(activity, text));
    }

    /** Whether the activity's list shows a row with this text now. */
    static boolean hasRow(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            if (TestServer.texts(list.getChildAt(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** In a list dialog (AddressListDialog): checks the entry with this text and confirms. */
    static void chooseInList(Fragment dialog, String text) {
        RadioGroup group = (RadioGroup) dialog.getView().findViewById(R.id.shop_list_container);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (text.equals(button.getText().toString())) {
                group.check(button.getId());
            }
        }
        tap(dialog.getView(), R.id.submit);
    }

    /** The doctor's profile page from the user tab, once getDoctorHomepageInfo has answered. */
    DoctorDataActivity doctorProfile() {
        final DoctorDataActivity data = open(userTab(), R.id.user_profile, DoctorDataActivity.class);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return data.findViewById(R.id.user_gf_container).hasOnClickListeners();
            }
        });
        return data;
    }

    /** 出诊时间 on the doctor's profile page, once getVisitList has answered. */
    ClinicHourActivity clinicHours(DoctorDataActivity data) {
        final ClinicHourActivity hours = open(data, R.id.user_gf_container, ClinicHourActivity.class);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return hours.findViewById(R.id.info_show) != null && cell(hours, 9) != null;
            }
        });
        return hours;
    }

    /** 设置 on the visiting hours page, once getDefaultVisitAddress has answered. */
    ClinicHourSettingActivity clinicHourSetting(ClinicHourActivity hours) {
        final ClinicHourSettingActivity setting = open(hours, R.id.nav_menu_text, ClinicHourSettingActivity.class);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return cell(setting, 9) != null;
            }
        });
        return setting;
    }

    /**
     * A cell of the weekly grid: 9-15 mornings, 17-23 afternoons, 25-31 evenings, from today on
     * (null while the grid is not laid out).
     */
    static View cell(Activity activity, int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        RecyclerView.ViewHolder holder = grid == null ? null : grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static void tapCell(Activity activity, int position) {
        tap(cell(activity, position));
    }

    /** The address list once its first load (150 ms after opening) has answered. */
    static <T extends Activity> T loadedList(final T list) {
        later(200);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                View empty = list.findViewById(R.id.emptyTextView);
                View rows = list.findViewById(R.id.recycler);
                return (empty != null && empty.isShown()) || (rows != null && rows.isShown());
            }
        });
        return list;
    }

    /** Taps a row's button and confirms the RemindDialog it asks with. */
    static void confirmRowAction(FragmentActivity list, String row, int button) {
        tap(row(list, row), button);
        RemindDialog dialog = dialog(list, "RemindDialog");
        tap(dialog.getView(), R.id.submit);
    }

    /** A small PNG in the app's cache folder, as a picture on the device. */
    static File image(String name, int rgb) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** A new account on the server (password 123456), a doctor or a normal user. */
    static State.User newAccount(boolean doctor) {
        synchronized (TestServer.SERVER.state) {
            String mobile = TestServer.freshMobile("137");
            State.User user = TestServer.newAccount(mobile, (doctor ? "医生" : "用户") + mobile.substring(7));
            user.name = doctor ? "新医生" + mobile.substring(9) : "";
            user.sex = "male";
            user.is_doctor = doctor ? 1 : 0;
            return user;
        }
    }

    /** A visit address of the doctor, stored on the server. */
    static State.VisitAddress visitAddress(State.User doctor, String address) {
        synchronized (TestServer.SERVER.state) {
            State.VisitAddress v = new State.VisitAddress();
            for (State.VisitAddress o : TestServer.SERVER.state.visitAddresses) {
                v.address_id = Math.max(v.address_id, o.address_id);
            }
            v.address_id++;
            v.doctor_id = doctor.user_id;
            v.province = "浙江省";
            v.city = "杭州市";
            v.area = "上城区";
            v.address = address;
            v.is_default = true;
            TestServer.SERVER.state.visitAddresses.add(v);
            return v;
        }
    }

    /** Makes one address row the default (the other loses the mark), then deletes the other row. */
    static void makeDefaultThenDelete(final FragmentActivity list, final String keep, final String drop) {
        confirmRowAction(list, keep, R.id.default_set);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return row(list, keep).findViewById(R.id.default_set).isSelected()
                        && !row(list, drop).findViewById(R.id.default_set).isSelected();
            }
        });
        confirmRowAction(list, drop, R.id.delete);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return !hasRow(list, drop);
            }
        });
    }
}
