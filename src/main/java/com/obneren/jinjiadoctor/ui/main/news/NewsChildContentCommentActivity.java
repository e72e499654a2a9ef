/*
 * Screen for posting a comment, optionally as a reply. initView reads user_id and nickname from
 * the intent and, when both are present, shows a reply hint. commit builds a "$$"-delimited string
 * from those values and the typed text, then sends it with the intent's "data" extra through
 * addComment. On success it returns result code 200 and closes.
 */
package com.obneren.jinjiadoctor.ui.main.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.util.KLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsChildContentCommentActivity extends BaseActivity {

    @Bind(R.id.content)
    EditText mContent;

    private int user_id;
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_child_content_comment);
    }

    @Override
    protected void initView() {
        // 0 is the default when the extra is absent, and both here and in commit it counts as "not
        // a reply".
        user_id = getIntent().getIntExtra("user_id", 0);
        nickname = getIntent().getStringExtra("nickname");
        if(user_id != 0 && !TextUtils.isEmpty(nickname)) {
            mContent.setHint("回复："+ nickname);
        }
    }

    @OnClick(R.id.nav_menu_text)
    public void commit() {
        if(TextUtils.isEmpty(mContent.getText())) {
            mContent.setError("内容为空");
        }
        else {
            String params;
            // In the reply form, nickname "abc", user_id 7 and text "hi" give "$$abc$$7$$hi".
            // Otherwise the two leading fields are empty, giving "$$$$$$hi", so the separator
            // count stays the same.
            if(user_id != 0 && !TextUtils.isEmpty(nickname))
                params = "$$" + nickname + "$$" + user_id + "$$" + mContent.getText().toString();
            else
                params = "$$$$$$" + mContent.getText().toString();
            KLog.e(params);
            Api.getIntance().getService().addComment(getIntent().getStringExtra("data"), params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject jsonObject) {
                            setResult(200);
                            finish();
                        }
                    });
        }
    }
}
