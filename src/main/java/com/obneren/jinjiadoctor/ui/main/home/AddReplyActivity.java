/*
 * Screen where the user types text and sends it as a new quick reply. submit checks the input,
 * calls addQuickReply on the service obtained from Api, and on success returns RESULT_OK to the
 * calling screen and closes. The only view is bound through mContent, so initView has nothing to
 * set up.
 */
package com.obneren.jinjiadoctor.ui.main.home;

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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddReplyActivity extends BaseActivity {

    @Bind(R.id.content_input)
    EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reply);
    }

    @Override
    protected void initView() {
    }

    @OnClick(R.id.submit)
    public void submit() {
        // With empty input a message is shown and no request is made.
        if (TextUtils.isEmpty(mContent.getText())) {
            App.showMsg("内容为空");
            return;
        }
        Api.getIntance().getService().addQuickReply(mContent.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        setResult(Activity.RESULT_OK);
                        App.showMsg("成功");
                        finish();
                    }
                });
    }
}
