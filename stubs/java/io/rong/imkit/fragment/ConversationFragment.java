/*
 * Stand-in for the RongCloud IM kit's chat fragment (io.rong.imkit.fragment.ConversationFragment).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of the conversation named by the hosting activity's data URI
 * ({@code rong://<package>/conversation/<type>?targetId=..}): the stored messages, oldest first,
 * each drawn by the provider registered for its content type (text is drawn here), and below them
 * the chat input, a {@link RongExtension} that takes the app's id {@code rc_extension} when the
 * app defines one. Used from a layout as
 * {@code <fragment android:name="io.rong.imkit.fragment.ConversationFragment" .../>}.
 */
public class ConversationFragment extends Fragment implements RongIM.MessageObserver {

    /**
     * Builds the chat view from the hosting activity's intent URI: the last path segment picks the
     * conversation type (PRIVATE when there is no URI or no type results) and the targetId query
     * parameter picks the conversation. Between onStart and onStop the fragment listens to RongIM.
     * Each change notice for this same type and target id, and each activity result (after the
     * chat input has handled it), replaces the adapter's list with a fresh copy from
     * RongIM.getMessages. Because onCreateView creates the adapter and the chat input, both
     * refresh and the result forwarding do nothing until that method has run.
     */
    private Conversation.ConversationType mType;
    private String mTargetId;
    private RongExtension mExtension;
    private MessageAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        if (data != null) {
            mType = Conversation.ConversationType.fromName(data.getLastPathSegment());
            mTargetId = data.getQueryParameter("targetId");
        }
        if (mType == null) {
            mType = Conversation.ConversationType.PRIVATE;
        }

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        ListView list = new ListView(getContext());
        list.setDivider(null);
        list.setStackFromBottom(true);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mAdapter = new MessageAdapter();
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        mExtension = new RongExtension(getContext());
        int id = getResources().getIdentifier("rc_extension", "id", getContext().getPackageName());
        if (id != 0) {
            mExtension.setId(id);
        }
        mExtension.setConversation(this, mType, mTargetId);
        root.addView(mExtension, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIM.getInstance().addMessageObserver(this);
        refresh();
    }

    @Override
    public void onStop() {
        RongIM.getInstance().removeMessageObserver(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mExtension != null) {
            mExtension.onActivityPluginResult(requestCode, resultCode, data);
        }
        refresh();
    }

    @Override
    public void onMessagesChanged(Conversation.ConversationType type, String targetId) {
        if (type == mType && targetId != null && targetId.equals(mTargetId)) {
            refresh();
        }
    }

    private void refresh() {
        if (mAdapter != null) {
            mAdapter.setMessages(RongIM.getInstance().getMessages(mType, mTargetId));
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class MessageAdapter extends BaseAdapter {

        private List<Message> mMessages = new ArrayList<>();

        void setMessages(List<Message> messages) {
            mMessages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Message getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mMessages.get(position).getMessageId();
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Message message = getItem(position);
            final MessageContent content = message.getContent();
            final IContainerItemProvider.MessageProvider<MessageContent> provider =
                    (IContainerItemProvider.MessageProvider<MessageContent>) RongIM.getMessageTemplate(content.getClass());
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;

            // A row holds one item view; it is reused only for the same content type.
            LinearLayout row;
            View item;
            if (convertView != null && convertView.getTag() == content.getClass()) {
                row = (LinearLayout) convertView;
                item = row.getChildAt(0);
            } else {
                row = new LinearLayout(parent.getContext());
                row.setTag(content.getClass());
                int pad = dp(8);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                item = provider != null ? provider.newView(parent.getContext(), row) : newTextView(row);
                row.addView(item);
            }
            row.setGravity(sent ? Gravity.END : Gravity.START);

            final UIMessage uiMessage = UIMessage.obtain(message);
            if (provider != null) {
                provider.bindView(item, position, content, uiMessage);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        provider.onItemClick(v, position, content, uiMessage);
                    }
                });
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        provider.onItemLongClick(v, position, content, uiMessage);
                        return true;
                    }
                });
            } else {
                TextView text = (TextView) item;
                text.setText(content instanceof TextMessage ? ((TextMessage) content).getContent() : "[暂不支持的消息]");
                text.setBackgroundColor(sent ? Color.rgb(0xC8, 0xE6, 0xC9) : Color.WHITE);
            }
            return row;
        }

        private TextView newTextView(ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            int pad = dp(10);
            text.setPadding(pad, pad, pad, pad);
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            return text;
        }
    }
}
