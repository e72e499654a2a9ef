/*
 * Drives a doctor's qualification form, QualityActivity, from the user tab. It fills the name, sex
 * and ID number, picks a title from a list dialog and uploads one picture per box, then submits.
 * The first test confirms the success dialog, checks the approval record and the stored files on
 * the server, and then finds that the same entry now opens the pending screen,
 * ApprovalIngActivity. The second test submits incomplete forms and checks that each one is
 * refused by a field error or a toast, and that no approve request or approval record appears.
 */
package com.obneren.jinjiadoctor.profile;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.dialog.AddressListDialog;
import com.obneren.jinjiadoctor.ui.user.quality.ApprovalIngActivity;
import com.obneren.jinjiadoctor.ui.user.quality.QualityActivity;

import greendao.util.UserHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.ProfileEndpoints;
import stub.server.State;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A doctor submits the qualification with five pictures, then sees it pending. */
@RunWith(RobolectricTestRunner.class)
public class QualificationTest {

    /**
     * The five picture boxes, in the order the form checks them. Both the upload loop and the
     * approval's picture fields follow this order.
     */
    private static final int[] PICTURES = {R.id.id_card_front_container, R.id.id_card_reverse_container,
            R.id.avatar_container, R.id.professional_certificate_container, R.id.professional_title_container};

    private final ProfileFlow flow = new ProfileFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.setAndroidVersion(App.getVersion(), 0);
        UserHelper.getInstance().clear();
        // Resetting the dialog shadows means getLatestDialog below can only return a dialog from
        // this test.
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    /** The form once getDoctorApprovalInfo has answered. */
    private static QualityActivity loaded(final QualityActivity quality) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                // The form counts as loaded once its LoadingDialog fragment is gone.
                return quality.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null;
            }
        });
        return quality;
    }

    private static void fillPersonalData(QualityActivity quality) {
        // The same three values are asserted later, both on the approval record and on the pending
        // screen.
        ScreenDriver.type(quality, R.id.name, "林思远");
        ((CheckBox) quality.findViewById(R.id.sex_male)).setChecked(true);
        ScreenDriver.type(quality, R.id.id_card, "33010619850101123X");
    }

    /** Picks a picture for one of the five boxes and waits until its upload is done. */
    private static void upload(final QualityActivity quality, int box, int colour) {
        // The upload counts as stored once the server holds more files than it did before this
        // tap.
        final int stored = TestServer.SERVER.state.files.size();
        ScreenDriver.tap(quality, box);
        ProfileFlow.pickPicture(quality, ProfileFlow.image("picture" + box + ".png", colour));
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                synchronized (TestServer.SERVER.state) {
                    return TestServer.SERVER.state.files.size() > stored;
                }
            }
        });
        // The second wait lets the form drop its LoadingDialog, so the next box is not tapped
        // while the upload is still being handled.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return quality.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null;
            }
        });
    }

    @Test
    public void doctorSubmitsQualificationWithFivePicturesThenSeesItPending() {
        final State.User doctor = ProfileFlow.newAccount(true);
        TestServer.loginAs(doctor.mobile);
        View tab = flow.userTab();
        // For a doctor the qualification entry is shown, which is the opposite of the normal-user
        // case.
        assertTrue(tab.findViewById(R.id.user_quality).isShown());
        final QualityActivity quality = loaded(flow.open(tab, R.id.user_quality, QualityActivity.class));

        fillPersonalData(quality);
        ScreenDriver.tap(quality, R.id.professional_job_container);
        AddressListDialog<?> titles = ScreenDriver.dialog(quality, "mUserJobContainer");
        ProfileFlow.chooseInList(titles, "主治医师");
        assertEquals("主治医师", ScreenDriver.text(quality, R.id.professional_job));
        for (int i = 0; i < PICTURES.length; i++) {
            // Each box gets its own colour. For example, i = 0 gives 0x204060 and i = 4 gives
            // 0x204060 + 0x404040 = 0x6080a0.
            upload(quality, PICTURES[i], 0x204060 + i * 0x101010);
        }
        ScreenDriver.tap(quality, R.id.submit);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                // Waits for the success AlertDialog to show, because it appears only after the
                // server answers the submit.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestServer.texts(done.getWindow().getDecorView()).contains("提交成功！请静心等待审核完成"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is handled on the main looper, so the looper is idled before checking
        // that the form finished.
        ShadowLooper.idleMainLooper();
        assertTrue(quality.isFinishing());

        State.Approval approval;
        synchronized (TestServer.SERVER.state) {
            // The newest approval in the list is taken to be the one just submitted.
            approval = TestServer.SERVER.state.doctorApprovals.get(TestServer.SERVER.state.doctorApprovals.size() - 1);
            assertEquals(doctor.user_id, approval.user_id);
            assertEquals(ProfileEndpoints.APPROVING, approval.status);
            assertEquals("林思远", approval.realname);
            assertEquals("33010619850101123X", approval.id_card);
            assertEquals("male", approval.sex);
            // The title is stored as the number 3 after choosing 主治医师.
            assertEquals(3, approval.title);
            for (String key : Arrays.asList(approval.id_card_front, approval.id_card_reverse, approval.picture,
                    approval.certification_certificate, approval.certification_title)) {
                // Every picture field must name a file the server stored under the bucket prefix.
                assertTrue(key, TestServer.SERVER.state.files.containsKey(StubServer.BUCKET + "/" + key));
            }
        }

        // The same entry that opened the form now opens the pending screen, because an approval is
        // waiting.
        final ApprovalIngActivity pending = flow.open(tab, R.id.user_quality, ApprovalIngActivity.class);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                // The pending screen fills in after its own server answer, so this waits for the
                // name to appear.
                return pending.findViewById(R.id.name) != null
                        && "林思远".equals(ScreenDriver.text(pending, R.id.name));
            }
        });
        assertEquals("审核中", ScreenDriver.text(pending, R.id.nav_title));
        assertEquals("主治医师", ScreenDriver.text(pending, R.id.professional_job));
        assertEquals("33010619850101123X", ScreenDriver.text(pending, R.id.id_card));
        assertTrue(((CheckBox) pending.findViewById(R.id.sex_male)).isChecked());
    }

    @Test
    public void theFormRefusesAMissingNameOrPictureAsTheScreenDoes() {
        State.User doctor = ProfileFlow.newAccount(true);
        TestServer.loginAs(doctor.mobile);
        QualityActivity quality = loaded(flow.start(QualityActivity.class));
        // A baseline count of doctor/approve requests, so the final check sees only this test's
        // requests.
        int approvals = TestServer.SERVER.requestCount("doctor/approve");

        ScreenDriver.tap(quality, R.id.submit);
        // An empty form fails first on the name, and the error is set on the name field.
        assertEquals("姓名为空", ((EditText) quality.findViewById(R.id.name)).getError().toString());

        fillPersonalData(quality);
        upload(quality, R.id.id_card_front_container, 0x808080);
        ScreenDriver.tap(quality, R.id.submit);
        TestServer.settle();
        // With only the front picture uploaded, the toast names the reverse side, the next box in
        // order.
        assertEquals("身份证反面为空", ShadowToast.getTextOfLatestToast());

        upload(quality, R.id.id_card_reverse_container, 0x909090);
        upload(quality, R.id.avatar_container, 0xa0a0a0);
        upload(quality, R.id.professional_certificate_container, 0xb0b0b0);
        ScreenDriver.tap(quality, R.id.submit);
        TestServer.settle();
        // With four pictures uploaded, only the title picture is missing.
        assertEquals("职称照片为空", ShadowToast.getTextOfLatestToast());
        // None of the refused submits may send a request, finish the screen or leave an approval
        // for this doctor.
        assertEquals(approvals, TestServer.SERVER.requestCount("doctor/approve"));
        assertFalse(quality.isFinishing());
        synchronized (TestServer.SERVER.state) {
            for (State.Approval a : TestServer.SERVER.state.doctorApprovals) {
                assertFalse(a.user_id == doctor.user_id);
            }
        }
    }
}
