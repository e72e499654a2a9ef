/*
 * Stand-in for the RongCloud IM kit's chat input (io.rong.imkit.RongExtension).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

/**
 * The chat input: a text box with a send button, and below it a row with the plug-ins of the
 * modules registered in {@link RongExtensionManager}. The chat screen binds it to its
 * conversation and its fragment with {@link #setConversation}.
 */
public class RongExtension extends LinearLayout {

    private final EditText mInput;
    private final LinearLayout mPluginRow;
    private final SparseArray<IPluginModule> mPending = new SparseArray<>();
    private Fragment mFragment;
    private Conversation.ConversationType mType;
    private String mTargetId;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        mInput = new EditText(context);
        mInput.setHint("输入消息");
        inputRow.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputRow.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        mPluginRow = new LinearLayout(context);
        mPluginRow.setOrientation(HORIZONTAL);
        scroll.addView(mPluginRow);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Binds the input to a conversation; the plug-in row is built from the modules now registered. */
    public void setConversation(Fragment fragment, Conversation.ConversationType type, String targetId) {
        mFragment = fragment;
        mType = type;
        mTargetId = targetId;
        mPluginRow.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> plugins = module.getPluginModules(type);
            if (plugins == null) {
                continue;
            }
            for (IPluginModule plugin : plugins) {
                mPluginRow.addView(pluginView(plugin));
            }
        }
    }

    public String getTargetId() {
        return mTargetId;
    }

    public EditText getInputEditText() {
        return mInput;
    }

    /** Starts a screen for a plug-in; its result goes to that plug-in's onActivityResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if (mFragment == null) {
            throw new IllegalStateException("the extension is not bound to a conversation");
        }
        // This stub accepts request codes up to 65535 and passes them to the fragment unchanged,
        // keyed by code in mPending. The RongCloud kit accepts only codes below 256, and it adds
        // the plug-in's position to the code it starts the activity with.
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("requestCode must be in 0..65535");
        }
        mPending.put(requestCode, plugin);
        mFragment.startActivityForResult(intent, requestCode);
    }

    /** Called by the hosting fragment; false if no plug-in waits for this request code. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = mPending.get(requestCode);
        if (plugin == null) {
            return false;
        }
        mPending.remove(requestCode);
        plugin.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    private View pluginView(final IPluginModule plugin) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(8);
        item.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        Drawable drawable = plugin.obtainDrawable(context);
        icon.setImageDrawable(drawable);
        item.addView(icon, new LayoutParams(dp(48), dp(48)));
        TextView title = new TextView(context);
        title.setText(plugin.obtainTitle(context));
        title.setGravity(Gravity.CENTER);
        item.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plugin.onClick(mFragment, RongExtension.this);
            }
        });
        return item;
    }

    private void sendText() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text) || mType == null || TextUtils.isEmpty(mTargetId)) {
            return;
        }
        Message message = Message.obtain(mTargetId, mType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                mInput.setText("");
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(getContext(), "发送失败：" + errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
