/*
 * Screen that inflates the conversation list layout and binds its nav title. initView reads the
 * online user from UserHelper and checks isDoctor.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;

import greendao.entity.User;
import greendao.util.UserHelper;

public class ConversationListActivity extends BaseActivity {

    @Bind(R.id.nav_title)
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversationlist);
    }

    @Override
    protected void initView() {
        // getOnLineUser must return a user here, since isDoctor is called on the result without a
        // null check.
        User user= UserHelper.getInstance().getOnLineUser();
        if(user.isDoctor()){

        }

    }

}
