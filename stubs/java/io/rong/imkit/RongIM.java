/*
 * Stand-in for the RongCloud IM kit's entry class (io.rong.imkit.RongIM).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide chat service handle. The service is local: a connection succeeds for any token
 * the app's server issued, and messages are kept in memory per conversation (type + target id).
 * A sent message travels as its content's bytes and is stored as the content rebuilt from them,
 * so only registered content types can be sent. Callbacks arrive on the main thread.
 */
public class RongIM {

    /** Told when a conversation's stored messages change (the chat screen listens). */
    public interface MessageObserver {
        void onMessagesChanged(Conversation.ConversationType type, String targetId);
    }

    private static final RongIM INSTANCE = new RongIM();
    /** The prefix of the tokens the app's server issues; the user id follows it. */
    private static final String TOKEN_PREFIX = "rc";

    private static Context sContext;
    private static final Map<Class<? extends MessageContent>, String> sMessageTypes = new HashMap<>();
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> sTemplates =
            new HashMap<>();

    private volatile boolean connected;
    private volatile String currentUserId;
    private final Map<String, List<Message>> mStore = new HashMap<>();
    /** The title each conversation was last opened with (the conversation list shows it). */
    private final Map<String, String> mTitles = new HashMap<>();
    private final List<MessageObserver> mObservers = new CopyOnWriteArrayList<>();
    private int mNextMessageId = 1;

    static {
        registerMessageType(TextMessage.class);
    }

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Readies the kit, its extension modules back to the default one; must come before {@link #connect}. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
        RongExtensionManager.getInstance().init();
    }

    /** Connects as the token's user; the user id is what follows the token's "rc" prefix. */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        if (sContext == null) {
            throw new IllegalStateException("RongIM.init(Context) must be called first");
        }
        if (TextUtils.isEmpty(token)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return;
        }
        final String userId = token.startsWith(TOKEN_PREFIX) && token.length() > TOKEN_PREFIX.length()
                ? token.substring(TOKEN_PREFIX.length()) : token;
        INSTANCE.currentUserId = userId;
        INSTANCE.connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
    }

    /** Lets a content type be sent; it needs a MessageTag and a public (byte[]) constructor. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no public (byte[]) constructor", e);
        }
        synchronized (sMessageTypes) {
            sMessageTypes.put(type, tag.value());
        }
    }

    /** Makes the provider draw the content type its ProviderTag names. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        synchronized (sTemplates) {
            sTemplates.put(tag.messageContent(), provider);
        }
    }

    /** The provider registered for a content type, or null. */
    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        synchronized (sTemplates) {
            return sTemplates.get(type);
        }
    }

    /**
     * Opens the app's chat screen: a VIEW intent for
     * {@code rong://<package>/conversation/<type>?targetId=..&title=..}.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        startConversation(context, type, targetId, title, null);
    }

    /** As above; each extra of the bundle is added to the URI as one more query parameter. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title,
                                  Bundle extras) {
        if (context == null || type == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException("context, type and targetId are required");
        }
        Uri.Builder builder = new Uri.Builder()
                .scheme("rong")
                .authority(context.getPackageName())
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title);
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        synchronized (mStore) {
            mTitles.put(key(type, targetId), title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends a message of a registered type while connected: it is stored in its conversation,
     * onAttached is called at once and onSuccess on the main thread. A sender not set is the
     * connected user.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId())) {
            fail(message, RongIMClient.ErrorCode.PARAMETER_ERROR, callback);
            return;
        }
        if (!connected) {
            fail(message, RongIMClient.ErrorCode.NOT_CONNECTED, callback);
            return;
        }
        if (message.getSenderUserId() == null) {
            message.setSenderUserId(currentUserId);
        }
        message.setMessageDirection(Message.MessageDirection.SEND);
        if (store(message) == null) {
            fail(message, RongIMClient.ErrorCode.PARAMETER_ERROR, callback);
            return;
        }
        if (callback != null) {
            callback.onAttached(message);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(message);
                }
            });
        }
    }

    /**
     * A message from the other side arrives in a conversation (the service delivering it).
     * Returns the stored message, or null when the content type is not registered.
     */
    public Message insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                         MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        return store(message);
    }

    /** The stored messages of a conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        synchronized (mStore) {
            List<Message> list = mStore.get(key(type, targetId));
            return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
        }
    }

    /** The last message of every conversation that has one, the latest first. */
    public List<Message> getLatestMessages() {
        List<Message> out = new ArrayList<>();
        synchronized (mStore) {
            for (List<Message> list : mStore.values()) {
                if (!list.isEmpty()) {
                    out.add(list.get(list.size() - 1));
                }
            }
        }
        Collections.sort(out, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return b.getMessageId() - a.getMessageId();
            }
        });
        return out;
    }

    /** The title the conversation was last opened with, else its target id. */
    public String getConversationTitle(Conversation.ConversationType type, String targetId) {
        synchronized (mStore) {
            String title = mTitles.get(key(type, targetId));
            return TextUtils.isEmpty(title) ? targetId : title;
        }
    }

    public void addMessageObserver(MessageObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeMessageObserver(MessageObserver observer) {
        mObservers.remove(observer);
    }

    /** Closes the connection and forgets the user. */
    public void logout() {
        connected = false;
        currentUserId = null;
    }

    /** Marks the chat connection as closed. */
    public void disconnect() {
        connected = false;
    }

    /** Stores the content rebuilt from its bytes, as the other side gets it; null if it can't. */
    private Message store(Message message) {
        Class<? extends MessageContent> type = message.getContent().getClass();
        String objectName;
        synchronized (sMessageTypes) {
            objectName = sMessageTypes.get(type);
        }
        if (objectName == null) {
            return null;
        }
        MessageContent copy;
        try {
            Constructor<? extends MessageContent> constructor = type.getConstructor(byte[].class);
            copy = constructor.newInstance((Object) message.getContent().encode());
        } catch (Exception e) {
            return null;
        }
        Message stored = Message.obtain(message.getTargetId(), message.getConversationType(), copy);
        stored.setSenderUserId(message.getSenderUserId());
        stored.setMessageDirection(message.getMessageDirection());
        stored.setExtra(message.getExtra());
        synchronized (mStore) {
            stored.setMessageId(mNextMessageId++);
            String key = key(message.getConversationType(), message.getTargetId());
            List<Message> list = mStore.get(key);
            if (list == null) {
                list = new ArrayList<>();
                mStore.put(key, list);
            }
            list.add(stored);
        }
        message.setMessageId(stored.getMessageId());
        notifyChanged(message.getConversationType(), message.getTargetId());
        return stored;
    }

    private void notifyChanged(final Conversation.ConversationType type, final String targetId) {
        post(new Runnable() {
            @Override
            public void run() {
                for (MessageObserver observer : mObservers) {
                    observer.onMessagesChanged(type, targetId);
                }
            }
        });
    }

    private static void fail(final Message message, final RongIMClient.ErrorCode code,
                             final IRongCallback.ISendMessageCallback callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message, code);
            }
        });
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "/" + targetId;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
