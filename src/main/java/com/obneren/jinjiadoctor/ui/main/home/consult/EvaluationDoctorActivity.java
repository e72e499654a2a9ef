/*
 * Lets the user rate and comment on an order: they pick a star score and write some text. Tapping
 * the navigation menu text sends both to the evaluation API. The order number comes from the
 * launching intent's "order_sn" extra. On success the screen returns RESULT_OK to its caller and
 * closes.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.widget.RatingBarView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EvaluationDoctorActivity extends BaseActivity {

    @Bind(R.id.score)
    RatingBarView mScore;
    @Bind(R.id.content)
    EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_doctor);
    }

    @Override
    protected void initView() {

    }

    @OnClick(R.id.nav_menu_text)
    public void menu() {
        // Both checks must pass before any request is sent. Each failure shows a message and
        // leaves the screen open.
        if (mScore.getStarCount() <= 0) {
            App.showMsg("请打上您的满意度");
            return;
        }
        if (TextUtils.isEmpty(mContent.getText())) {
            App.showMsg("说点什么吧");
            return;
        }
        // The request runs on an IO thread and its result is handled on the main thread. The
        // subscription is tied to this activity's lifecycle, and the star count is sent as a
        // string.
        Api.getIntance().getService().evaluation(
                getIntent().getStringExtra("order_sn"),
                String.valueOf(mScore.getStarCount()), mContent.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject json) {
                        App.showMsg("评价成功");
                        // RESULT_OK tells the caller that an evaluation was submitted before the
                        // screen closes.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }
}
