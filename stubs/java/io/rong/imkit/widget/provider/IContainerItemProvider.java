/*
 * Stand-in for the RongCloud IM kit (package io.rong.imkit).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Draws items of the chat screen. */
public interface IContainerItemProvider {

    /** A new item view; later handed back to bind. */
    View newView(Context context, ViewGroup group);

    /**
     * Draws and handles the messages of one content type, named by the subclass's
     * io.rong.imkit.model.ProviderTag; registered with RongIM.registerMessageTemplate.
     */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        /** Fills a view made by {@link #newView} for the message at position. */
        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** Short text standing for the content, e.g. in a conversation list. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public void onItemLongClick(View view, int position, T content, UIMessage message) {
        }
    }
}
