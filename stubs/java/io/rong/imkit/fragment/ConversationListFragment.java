/*
 * Stand-in for the RongCloud IM kit's conversation list (io.rong.imkit.fragment.ConversationListFragment).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * The conversations that hold messages, the latest first: each row shows the conversation's title
 * and a summary of its last message (the registered provider's summary, or the text). A tap opens
 * the conversation with {@link RongIM#startConversation}. Used from a layout as
 * {@code <fragment android:name="io.rong.imkit.fragment.ConversationListFragment" .../>}.
 */
public class ConversationListFragment extends Fragment implements RongIM.MessageObserver {

    private ConversationAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        mAdapter = new ConversationAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message last = mAdapter.getItem(position);
                RongIM.getInstance().startConversation(getActivity(), last.getConversationType(), last.getTargetId(),
                        RongIM.getInstance().getConversationTitle(last.getConversationType(), last.getTargetId()));
            }
        });
        return list;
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
    public void onMessagesChanged(Conversation.ConversationType type, String targetId) {
        refresh();
    }

    private void refresh() {
        mAdapter.clear();
        mAdapter.addAll(RongIM.getInstance().getLatestMessages());
    }

    @SuppressWarnings("unchecked")
    private static CharSequence summary(MessageContent content) {
        IContainerItemProvider.MessageProvider<MessageContent> provider =
                (IContainerItemProvider.MessageProvider<MessageContent>) RongIM.getMessageTemplate(content.getClass());
        if (provider != null) {
            return provider.getContentSummary(content);
        }
        return content instanceof TextMessage ? ((TextMessage) content).getContent() : "[暂不支持的消息]";
    }

    private class ConversationAdapter extends ArrayAdapter<Message> {

        ConversationAdapter() {
            super(ConversationListFragment.this.getContext(), 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        getResources().getDisplayMetrics());
                row.setPadding(pad, pad, pad, pad);
                row.setBackgroundColor(Color.WHITE);
                TextView title = new TextView(getContext());
                title.setTextColor(Color.BLACK);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.addView(title);
                TextView text = new TextView(getContext());
                text.setTextColor(Color.GRAY);
                text.setSingleLine(true);
                row.addView(text);
            }
            Message last = getItem(position);
            ((TextView) row.getChildAt(0)).setText(RongIM.getInstance().getConversationTitle(
                    last.getConversationType(), last.getTargetId()));
            ((TextView) row.getChildAt(1)).setText(summary(last.getContent()));
            return row;
        }
    }
}
