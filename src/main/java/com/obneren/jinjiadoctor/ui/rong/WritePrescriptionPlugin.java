/*
 * Adds a prescribe button to the Rong IM chat extension panel. onClick saves the conversation's
 * target id and the order_sn from the hosting activity's intent URI, then starts
 * MakePrescriptionStepFirstActivity for a plugin result with request code 55. When that activity
 * returns RESULT_OK for code 55, onActivityResult sends a private CounselMessageContent to the
 * saved target, carrying the online user's nickname and the saved order_sn. A successful send
 * posts SuccessPrescriptionEvent on EventBus. onClick must run before onActivityResult, because
 * the fields it sets are what the message uses.
 */
package com.obneren.jinjiadoctor.ui.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.event.SuccessPrescriptionEvent;
import com.obneren.jinjiadoctor.ui.main.home.consult.MakePrescriptionStepFirstActivity;
import com.obneren.jinjiadoctor.util.KLog;

import greendao.entity.User;
import greendao.util.UserHelper;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

public class WritePrescriptionPlugin implements IPluginModule{
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.rc_ic_a);
    }

    @Override
    public String obtainTitle(Context context) {
        return "开方";
    }

    /**
     * These fields carry state from onClick to onActivityResult on the same plugin instance; a
     * second click overwrites them.
     */
    private String targetId;
    private String order_sn;
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        targetId=extension.getTargetId();
        // Requires the hosting activity's intent to carry a data URI with an order_sn query
        // parameter. A missing parameter yields null, which is then forwarded in the extra and the
        // message.
        order_sn = currentFragment.getActivity().getIntent().getData().getQueryParameter("order_sn");
        KLog.e(order_sn);
        Intent intent = new Intent(currentFragment.getContext(), MakePrescriptionStepFirstActivity.class);
        intent.putExtra("order_sn",order_sn);
        // Passing this routes the result back to this plugin's onActivityResult, and 55 must match
        // the request code checked there.
        extension.startActivityForPluginResult(intent, 55, this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Activity.RESULT_OK ){
            if(requestCode==55){
                User user = UserHelper.getInstance().getOnLineUser();
                CounselMessageContent content = new CounselMessageContent();
                // The nickname goes into the content text, which CounselProvider later passes to
                // the patient screen as its "title".
                content.setContent(user.getNickname());
                content.setOrder_sn(order_sn);
                // The message goes to a PRIVATE conversation with the target saved in onClick.
                Message myMessage = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, content);
                // The sender id is set explicitly from the online user's numeric id, converted to
                // a string.
                myMessage.setSenderUserId(String.valueOf(user.getUser_id()));
                RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        Log.d("CounselMessageContent", "onAttached");
                    }

                    @Override
                    public void onSuccess(Message message) {
                        Log.d("CounselMessageContent", "onSuccess");
                        // Only a successful send posts the event; attach and error callbacks just
                        // log.
                        EventBus.getDefault().post(new SuccessPrescriptionEvent());
                        KLog.e(message.getExtra());
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        Log.d("CounselMessageContent", "onError");
                    }
                });

            }

        }
    }
}
