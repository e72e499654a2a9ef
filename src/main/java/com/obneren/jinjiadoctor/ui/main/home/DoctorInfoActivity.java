/*
 * Shows one doctor's profile. initView requests the doctor detail for the "doctor_id" intent
 * extra, and its success handler fills every view inside mParentStateLayout's content view:
 * header, rating, follow button, consult and re-consult buttons, a 21-cell weekly visit grid and
 * the evaluation list. It then switches the state layout to show that content. The follow button
 * calls the favor or unfavor API by its selected state, and the consult buttons fetch the default
 * patient and either ask the user to pick one or open CreateConsultOrderActivity with request code
 * 10. onActivityResult receives that result and selects the matching button. Every request runs on
 * the io scheduler, delivers on the main thread and is bound to the activity lifecycle.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClinicAddressBeen;
import com.obneren.jinjiadoctor.data.DoctorEvaluationBeen;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.CreateConsultOrderActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.DoctorEvaluationListActivity;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientFragment;
import com.obneren.jinjiadoctor.ui.user.BaseDayAdapter;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.RatingBarView;

import greendao.entity.User;
import greendao.util.UserHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.GridDecoration;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every view except the title is reached through mParentStateLayout.getContentView() by id, so
 * those ids must exist in the state layout's content view.
 */
public class DoctorInfoActivity extends BaseActivity {
    /**
     * Filled by the generated view binder from nav_title; set to the doctor's real name when the
     * detail arrives.
     */
    @Bind(R.id.nav_title)
    TextView mTitle;
    /**
     * Container for the whole detail view; switched to its content only after the success handler
     * has filled everything.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mParentStateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain nav_title and content_container, because the generated binder
        // looks both up as required views.
        setContentView(R.layout.activity_doctor_information);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 is the one both consult buttons pass to startActivityForResult. The
        // extra that comes back tells which flow finished: "price" comes from the consult button
        // and "re_price" from the re-consult button. Selecting a button makes its click listener
        // skip the request, so a second order cannot be started from it.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("price")) {
                Button doctorConsultView = (Button) mParentStateLayout.getContentView().findViewById(R.id.consult_submit);
                doctorConsultView.setSelected(true);
            } else if (data.hasExtra("re_price")) {
                Button doctorReconsultView = (Button) mParentStateLayout.getContentView().findViewById(R.id.reconsult_submit);
                doctorReconsultView.setSelected(true);
            }
        }
    }

    @Override
    protected void initView() {
        // The doctor id comes from the launching intent and is reused later by the follow and
        // unfollow calls.
        Api.getIntance().getService().getDoctorDetail(getIntent().getStringExtra("doctor_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        // The base handling runs first; this override only adds a log line.
                        super.onError(e);
                        KLog.e("onError");
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // Logs the whole detail response before any field is read.
                        KLog.e(o);

                        // Fields are read with get(...).getAsString() directly, so the response is
                        // expected to carry realname, picture, title, area, is_favor, price,
                        // re_price, consulting_status, reconsult_status, user_id, skills, notice,
                        // doctorVisitList and evaluationList. Only score and skill_detail are
                        // checked with has().
                        mTitle.setText(UIUtils.showTextWithoutNull(o.get("realname").getAsString(), "未填写"));

                        ImageUtil.setAvater((ImageView) mParentStateLayout.getContentView().findViewById(R.id.avatar), ImageUtil.checkPictureUrl(o.get("picture").getAsString()));
                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.name)).setText(UIUtils.showTextWithoutNull(o.get("realname").getAsString(), "未填写"));
                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.job)).setText(UIUtils.showTextWithoutNull(o.get("title").getAsString(), "未填写"));
                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.hospital)).setText(UIUtils.showTextWithoutNull(o.get("area").getAsString(), "未填写"));
                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.departments)).setText(getIntent().getStringExtra("departments"));
                        ((RatingBarView) mParentStateLayout.getContentView().findViewById(R.id.score)).setStar(o.has("score") ? (int) o.get("score").getAsDouble() : 0, false);

                        final Button doctorFavorView = (Button) mParentStateLayout.getContentView().findViewById(R.id.concern);
                        // Only is_favor == 1 counts as followed; any other value shows the
                        // unselected "关注" state.
                        doctorFavorView.setSelected(o.get("is_favor").getAsInt() == 1);
                        doctorFavorView.setText(o.get("is_favor").getAsInt() == 1 ? "已关注" : "关注");
                        doctorFavorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button's selected state decides the call: unselected calls
                                // doctorFavor, selected calls deleteDoctorFavor. The state and
                                // text change only in onSuccess, so a failed call leaves the
                                // button as it was.
                                if (!v.isSelected()) {
                                    Api.getIntance().getService().doctorFavor(getIntent().getStringExtra("doctor_id"))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(getThis().bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected boolean onNotLoggedIn() {
                                                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                                                    return true;
                                                }

                                                @Override
                                                protected void onSuccess(JsonObject o) {
                                                    // The inner response o shadows the doctor detail
                                                    // here but is not read; only the button is updated.
                                                    doctorFavorView.setSelected(true);
                                                    doctorFavorView.setText("已关注");
                                                }
                                            });
                                } else {
                                    Api.getIntance().getService().deleteDoctorFavor(getIntent().getStringExtra("doctor_id"))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(getThis().bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected boolean onNotLoggedIn() {
                                                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                                                    return true;
                                                }

                                                @Override
                                                protected void onSuccess(JsonObject o) {
                                                    doctorFavorView.setSelected(false);
                                                    doctorFavorView.setText("关注");
                                                }
                                            });
                                }
                            }
                        });

                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.consult_price)).setText(String.format(Locale.CHINA, "%s/次", o.get("price").getAsString()));
                        final Button doctorConsultView = (Button) mParentStateLayout.getContentView().findViewById(R.id.consult_submit);
                        // consulting_status feeds both the consult and the re-consult button
                        // states below.
                        int consulting_status = o.get("consulting_status").getAsInt();
                        // The consult button is selected, and its click ignored, when either
                        // status is above 0. For example, consulting 0 and reconsult 0 leaves it
                        // clickable, and consulting 0 and reconsult 1 selects it.
                        doctorConsultView.setSelected(consulting_status > 0 || o.get("reconsult_status").getAsInt() > 0);
                        doctorConsultView.setOnClickListener(new View.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(View v) {
                                                                     // Only a clickable button fetches the default
                                                                     // patient; a selected one does nothing on click.
                                                                     if (!v.isSelected())
                                                                         Api.getIntance().getService().getDefaultPatientInfo()
                                                                                 .subscribeOn(Schedulers.io())
                                                                                 .observeOn(AndroidSchedulers.mainThread())
                                                                                 .compose(getThis().bindToLifecycle())
                                                                                 .subscribe(new BaseResult() {
                                                                                     @Override
                                                                                     public void onError(Throwable e) {
                                                                                         super.onError(e);
                                                                                     }

                                                                                     @Override
                                                                                     protected boolean onNotLoggedIn() {
                                                                                         // A not-logged-in reply opens LoginActivity, and no
                                                                                         // order or dialog follows.
                                                                                         startActivity(new Intent(getBaseContext(), LoginActivity.class));
                                                                                         return true;
                                                                                     }

                                                                                     @Override
                                                                                     protected void onSuccess(JsonObject object) {
                                                                                         // The dialog appears when patientInfo is not a JSON
                                                                                         // object or its status is not "normal". Otherwise
                                                                                         // the order screen is opened. Inside this handler
                                                                                         // object is the patient reply, and o is still the
                                                                                         // doctor detail captured from the outer onSuccess.
                                                                                         if (!object.get("patientInfo").isJsonObject() || !TextUtils.equals("normal", object.get("patientInfo").getAsJsonObject().get("status").getAsString()))
                                                                                             new AlertDialog.Builder(getThis())
                                                                                                     .setTitle("温馨提示")
                                                                                                     .setMessage("您尚未选择过默认患者，需要立即去选择吗？")
                                                                                                     .setNegativeButton("不去", null).setPositiveButton("去", new DialogInterface.OnClickListener() {
                                                                                                 @Override
                                                                                                 public void onClick(DialogInterface dialog, int which) {
                                                                                                     // The positive button starts the PatientFragment
                                                                                                     // class through an intent, without waiting for a
                                                                                                     // result.
                                                                                                     ActivityCompat.startActivity(getThis(), new Intent(getThis(), PatientFragment.class), null);
                                                                                                 }
                                                                                             }).show();
                                                                                         else
                                                                                             ActivityCompat.startActivityForResult(getThis(), new Intent(getBaseContext(), CreateConsultOrderActivity.class)
                                                                                                     .putExtra("patientInfo", object.get("patientInfo").getAsJsonObject().toString())
                                                                                                     .putExtra("doctor_name", o.get("realname").getAsString())
                                                                                                     .putExtra("doctor_id", o.get("user_id").getAsString())
                                                                                                     .putExtra("price", o.get("price").getAsString()), 10, null);
                                                                                     }
                                                                                 });
                                                                 }
                                                             }
                        );

                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.reconsult_price)).setText(String.format(Locale.CHINA, "%s/次", o.get("re_price").getAsString()));
                        final Button doctorReconsultView = (Button) mParentStateLayout.getContentView().findViewById(R.id.reconsult_submit);
                        // The re-consult button is clickable only when consulting_status is at
                        // most 0 and reconsult_status is non-zero. So with both statuses 0,
                        // consult is open and re-consult is closed, and with consulting 0 and
                        // reconsult 1 it is the other way round.
                        doctorReconsultView.setSelected(consulting_status > 0 || o.get("reconsult_status").getAsInt() == 0);
                        doctorReconsultView.setOnClickListener(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // Same default-patient check as the consult button;
                                                                       // only the extra sent to the order screen differs.
                                                                       if (!v.isSelected())
                                                                           Api.getIntance().getService().getDefaultPatientInfo()
                                                                                   .subscribeOn(Schedulers.io())
                                                                                   .observeOn(AndroidSchedulers.mainThread())
                                                                                   .compose(getThis().bindToLifecycle())
                                                                                   .subscribe(new BaseResult() {
                                                                                       @Override
                                                                                       public void onError(Throwable e) {
                                                                                           super.onError(e);
                                                                                       }

                                                                                       @Override
                                                                                       protected boolean onNotLoggedIn() {
                                                                                           startActivity(new Intent(getBaseContext(), LoginActivity.class));
                                                                                           return true;
                                                                                       }

                                                                                       @Override
                                                                                       protected void onSuccess(JsonObject object) {
                                                                                           if (!object.get("patientInfo").isJsonObject() || !TextUtils.equals("normal", object.get("patientInfo").getAsJsonObject().get("status").getAsString()))
                                                                                               new AlertDialog.Builder(getThis())
                                                                                                       .setTitle("温馨提示")
                                                                                                       .setMessage("您尚未选择过默认患者，需要立即去选择吗？")
                                                                                                       .setNegativeButton("不去", null).setPositiveButton("去", new DialogInterface.OnClickListener() {
                                                                                                   @Override
                                                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                                                       ActivityCompat.startActivity(getThis(), new Intent(getThis(), PatientFragment.class), null);
                                                                                                   }
                                                                                               }).show();
                                                                                           else
                                                                                               ActivityCompat.startActivityForResult(getThis(), new Intent(getBaseContext(), CreateConsultOrderActivity.class)
                                                                                                       .putExtra("patientInfo", object.get("patientInfo").getAsJsonObject().toString())
                                                                                                       .putExtra("doctor_name", o.get("realname").getAsString())
                                                                                                       .putExtra("doctor_id", o.get("user_id").getAsString())
                                                                                                       .putExtra("re_price", o.get("re_price").getAsString()), 10, null);
                                                                                       }
                                                                                   });
                                                               }
                                                           }
                        );

                        // When the signed-in user is the doctor being viewed, the follow, consult
                        // and re-consult buttons are hidden, so no one can follow or consult their
                        // own profile.
                        User user = UserHelper.getInstance().getOnLineUser();
                        // checkOnline is tested before user.getUser_id() is read, and the ids are
                        // compared as strings.
                        if (UserHelper.checkOnline(user))
                            if (TextUtils.equals(o.get("user_id").getAsString(), String.valueOf(user.getUser_id()))) {
                                doctorFavorView.setVisibility(View.GONE);
                                doctorConsultView.setVisibility(View.GONE);
                                doctorReconsultView.setVisibility(View.GONE);
                            }

                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.speciality_description)).setText(UIUtils.showTextWithoutNull(o.get("skills").getAsString(), "未填写"));
                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.intro_description)).setText(o.has("skill_detail") ? UIUtils.showTextWithoutNull(o.get("skill_detail").getAsString(), "未填写") : "未填写");
                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.notice_description)).setText(UIUtils.showTextWithoutNull(o.get("notice").getAsString(), "未填写"));

                        // A grid of visit slots whose cells are built below and shown by
                        // BaseDayAdapter.
                        RecyclerView mDayView = (RecyclerView) mParentStateLayout.getContentView().findViewById(R.id.out_call_description);
                        mDayView.addItemDecoration(new GridDecoration(2, 0x33000000));
                        mDayView.setHasFixedSize(false);

                        // Starts with 21 empty cells keyed "0" to "20", three groups of seven, so
                        // cells without a visit still show in the grid.
                        final ArrayList<ClinicAddressBeen> mDatas = new ArrayList<>();
                        for (int i = 0; i < 21; i++) {
                            ClinicAddressBeen clinicAddressBeen = new ClinicAddressBeen();
                            clinicAddressBeen.setKey(String.valueOf(i));
                            mDatas.add(clinicAddressBeen);
                        }
                        // When doctorVisitList is not a JSON object, the 21 empty cells stay in
                        // their original order and no rotation by weekday is done.
                        if (o.get("doctorVisitList").isJsonObject()) {
                            JsonObject doctorVisitList = o.get("doctorVisitList").getAsJsonObject();
                            Set<Map.Entry<String, JsonElement>> set = doctorVisitList.entrySet();
                            Date today = new Date();
                            Calendar c = Calendar.getInstance();
                            c.setTime(today);
                            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and
                            // it sets the rotation count below.
                            int weekday = c.get(Calendar.DAY_OF_WEEK);
                            for (Map.Entry<String, JsonElement> entry : set) {
                                // Each key must parse as an int from 0 to 20, because it is used
                                // directly as the index into mDatas. A key "8" fills the second
                                // cell of the second group.
                                int key = Integer.parseInt(entry.getKey());
                                ClinicAddressBeen clinicAddressBeen = mDatas.get(key);
                                JsonObject value = entry.getValue().getAsJsonObject();
                                // Marked cells are the only ones whose click shows address, area
                                // and fee.
                                clinicAddressBeen.setSure(true);
                                clinicAddressBeen.setVisit_id(value.get("visit_id").getAsString());
                                clinicAddressBeen.setDoctor_id(value.get("doctor_id").getAsString());
                                clinicAddressBeen.setAddress_id(value.get("address_id").getAsString());
                                clinicAddressBeen.setAddress(value.get("address").getAsString());
                                clinicAddressBeen.setPrice(value.get("price").getAsString());
                                clinicAddressBeen.setArea(value.get("area").getAsString());
                                clinicAddressBeen.setKey(entry.getKey());
                            }
                            //按今天是周几，把每组7项的首项依次移到该组末尾
                            for (int i = 1; i < weekday; i++) {
                                // Elements are removed from the highest index down (14, then 7,
                                // then 0) so each removal leaves the lower indices in place. They
                                // are inserted from the lowest up (6, 13, 20) so each lands at the
                                // end of its group in the list rebuilt to 21 items. The loop runs
                                // weekday − 1 times, so on Wednesday (4) each group is rotated
                                // three times and starts with the cell that was at offset 3. On
                                // Sunday (1) nothing moves.
                                ClinicAddressBeen clinicAddressBeen13 = mDatas.remove(14);
                                ClinicAddressBeen clinicAddressBeen7 = mDatas.remove(7);
                                ClinicAddressBeen clinicAddressBeen1 = mDatas.remove(0);
                                mDatas.add(6, clinicAddressBeen1);
                                mDatas.add(13, clinicAddressBeen7);
                                mDatas.add(20, clinicAddressBeen13);
                            }
                        }

                        // BaseDayAdapter takes the rotated list. A cell click writes that cell's
                        // details into the out_call_more text view below the grid.
                        mDayView.setAdapter(new BaseDayAdapter(getBaseContext(), mDatas) {
                            @Override
                            protected boolean onClickViewChild(CommonHolder holder, ClinicAddressBeen item) {
                                TextView info_show = (TextView) mParentStateLayout.getContentView().findViewById(R.id.out_call_more);
                                if (item.isSure())
                                    info_show.setText(String.format(Locale.CHINA, "%s\n%s\n挂号费用：¥%s（线下支付）", item.getAddress(), item.getArea(), item.getPrice()));
                                else info_show.setText("点击表中出诊查看详情");
                                return true;
                            }

                            @Override
                            protected boolean onClickViewLongChild(CommonHolder holder, ClinicAddressBeen item) {
                                return false;
                            }
                        });

                        mParentStateLayout.getContentView().findViewById(R.id.out_call_more).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        // evaluationList must be a JSON object holding both the
                        // doctorEvaluationList array and its total count.
                        JsonObject evaluationList = o.get("evaluationList").getAsJsonObject();

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic
                        // List<DoctorEvaluationBeen> type that Gson needs to build the element
                        // objects.
                        List<DoctorEvaluationBeen> dataList = gson.fromJson(evaluationList.get("doctorEvaluationList"), new TypeToken<List<DoctorEvaluationBeen>>() {
                        }.getType());

                        RecyclerView evaluationRecycler = (RecyclerView) mParentStateLayout.getContentView().findViewById(R.id.evaluationRecycler);
                        evaluationRecycler.setHasFixedSize(true);
                        // With nested scrolling off and auto-measure on, the list measures to its
                        // full content height and does not scroll on its own. getLayoutManager()
                        // is called directly, so a layout manager must already be attached to this
                        // RecyclerView.
                        evaluationRecycler.setNestedScrollingEnabled(false);
                        evaluationRecycler.addItemDecoration(new LinearDecoration(1));
                        evaluationRecycler.getLayoutManager().setAutoMeasureEnabled(true);
                        evaluationRecycler.setAdapter(new CommonAdapter<DoctorEvaluationBeen>(dataList, R.layout.item_doctor_evaluation) {
                            @Override
                            public void convert(CommonHolder holder, DoctorEvaluationBeen item, int position) {
                                ImageUtil.setAvater((ImageView) holder.getView(R.id.user_avatar), ImageUtil.checkPictureUrl(item.avatar));
                                holder.setText(R.id.user_nickname, item.nickname);
                                // created_time is in seconds and is scaled to milliseconds before
                                // formatting, so 60 becomes 60000. The long literal makes the
                                // multiplication long, so large second counts cannot overflow an
                                // int.
                                holder.setText(R.id.user_time, FormatCheckUtils.sdf.format(item.created_time * 1000L));
                                ((RatingBarView) holder.getView(R.id.score)).setStar(Integer.parseInt(item.score), false);
                                holder.setText(R.id.user_evaluation, item.content);
                            }
                        });

                        ((TextView) mParentStateLayout.getContentView().findViewById(R.id.consult_score_count)).setText(String.format(Locale.CHINA, "%d条", evaluationList.get("count").getAsInt()));

                        // Tapping the evaluation title opens the full evaluation list for this
                        // doctor, reusing the name and user_id from the detail.
                        mParentStateLayout.getContentView().findViewById(R.id.consult_score_title).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), DoctorEvaluationListActivity.class)
                                        .putExtra("doctor_name", o.get("realname").getAsString())
                                        .putExtra("doctor_id", o.get("user_id").getAsString()), null);
                            }
                        });

                        // Runs last, so the state layout shows its content only after every view
                        // above has been filled from the response.
                        mParentStateLayout.switchWithAnimation(0);
                    }
                });
    }
}
