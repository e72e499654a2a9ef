/*
 * Extends the default chat input extension by appending FastReplyPlugin and
 * WritePrescriptionPlugin after the plugins the default module returns for the conversation type.
 * FastReplyPlugin opens FastReplyActivity for a result. When a reply comes back, it writes the
 * reply's "content" extra into the chat input box.
 */
package com.obneren.jinjiadoctor.ui.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ui.main.home.FastReplyActivity;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 问诊中的医生聊天输入栏：在默认插件之后加上“快捷回复”和“开方”
 */
public class FastReplayExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> modules = super.getPluginModules(conversationType);
        // Both are appended to the list from super, so their buttons appear after the default
        // ones.
        modules.add(new FastReplyPlugin());
        modules.add(new WritePrescriptionPlugin());
        return modules;
    }

    /**
     * 快捷回复：选中的一条填入输入框
     */
    static class FastReplyPlugin implements IPluginModule {

        /**
         * Saved in onClick so that onActivityResult, which gets no extension argument, can reach
         * the input field; onClick must therefore run before any result arrives.
         */
        private RongExtension mExtension;

        @Override
        public Drawable obtainDrawable(Context context) {
            return ContextCompat.getDrawable(context, R.mipmap.rc_ic_fast_reply);
        }

        @Override
        public String obtainTitle(Context context) {
            return "快捷回复";
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension) {
            mExtension = extension;
            // 56 is the request code that onActivityResult checks again, so the two values must
            // match.
            extension.startActivityForPluginResult(new Intent(currentFragment.getContext(), FastReplyActivity.class), 56, this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 56 && resultCode == Activity.RESULT_OK && data != null) {
                EditText input = mExtension.getInputEditText();
                input.setText(data.getStringExtra("content"));
                // Moves the cursor to the end of the inserted text, for example to 4 for a
                // 4-character reply, so typing continues after it.
                input.setSelection(input.length());
            }
        }
    }
}
