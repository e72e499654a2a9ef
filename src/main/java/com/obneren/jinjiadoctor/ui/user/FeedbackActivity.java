/*
 * Sends free-text feedback to the server when the menu text is tapped, with a loading dialog shown
 * while the request runs. An empty or whitespace-only entry shows a prompt and sends nothing; a
 * successful reply shows a confirmation and closes the screen.
 */
package com.obneren.jinjiadoctor.ui.user;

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
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseActivity {

    @Bind(R.id.feedback)
    EditText feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the feedback and nav_menu_text views, which the binder requires.
        setContentView(R.layout.activity_user_feedback);
    }

    @Override
    protected void initView() {

    }

    @OnClick(R.id.nav_menu_text)
    public void sendFeedback() {
        // The text is trimmed first, so input of only spaces counts as empty.
        String content = feedback.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            App.showMsg("说些什么吧");
        } else {
            // The loading dialog is shown before the request starts. It is dismissed in
            // onNext, once a result is delivered, or when the request fails.
            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "LoadingDialog");
            // bindToLifecycle ends the subscription with the activity's lifecycle, so late
            // callbacks do not reach a finished screen.
            Api.getIntance().getService().feedback(content)
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNext(JsonObject o) {
                            super.onNext(o);
                            dialog.dismiss();
                        }

                        @Override
                        protected void onSuccess(JsonObject u) {
                            App.showMsg("发送成功");
                            finish();
                        }

                    });
        }
    }
}
