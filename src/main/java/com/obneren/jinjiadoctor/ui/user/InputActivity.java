/*
 * Screen for editing one piece of text and handing it back to the caller. Intent extras supply the
 * starting text, a title and a length limit, and the submit click returns the text with RESULT_OK
 * in the content extra.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;

import java.util.Locale;

public class InputActivity extends BaseActivity {

    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.content_input)
    EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
    }

    @Override
    protected void initView() {
        if (getIntent().hasExtra("content")) {
            String content = getIntent().getStringExtra("content");
            mInput.setText(content);
            // Places the cursor after the prefilled text, so typing continues at its end.
            mInput.setSelection(content.length());
        }
        if (getIntent().hasExtra("title")) {
            mTitle.setText(getIntent().getStringExtra("title"));
        } else {
            // Without a title extra, the app name is shown.
            mTitle.setText(getResources().getString(R.string.app_name));
        }
    }

    @Nullable
    @OnClick(R.id.submit)
    public void click() {
        // Empty input still counts as success and is returned as an empty string in content.
        if (TextUtils.isEmpty(mInput.getText())) {
            Intent intent = new Intent();
            intent.putExtra("content", "");
            setResult(RESULT_OK, intent);
            finish();
        } else if (mInput.getText().toString().length() > getIntent().getIntExtra("length", 20000)) {
            App.showMsg(String.format(Locale.CHINA, "超过%d字数限制", getIntent().getIntExtra("length", 20000)));
        } else {
            Intent intent = new Intent();
            intent.putExtra("content", mInput.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
