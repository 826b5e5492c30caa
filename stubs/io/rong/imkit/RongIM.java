// Plain stand-in for the RongCloud IM kit (io.rong.imkit, not served here; the IM service is not
// rebuilt). It lets the app's chat code run on: connect succeeds for a non-empty token (else
// onTokenIncorrect), the user-info provider and the conversation behaviour listener are kept and
// called, conversations and messages are held in memory only (nothing is delivered anywhere),
// startPrivateChat/startConversation open the app's own conversation screen through the implicit
// Uri rong://<package>/conversation/private?targetId=..&title=.., and startConversationList opens
// io.rong.imkit.activity.ConversationListActivity. Callbacks arrive on the main thread.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.activity.ConversationListActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        /** May answer null and hand the info in later through refreshUserInfoCache. */
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM INSTANCE = new RongIM();

    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static String currentUserId;

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final java.util.Set<String> askedProvider = new java.util.HashSet<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final List<Runnable> observers = new ArrayList<>();
    private boolean messageAttachedUserInfo;

    private RongIM() {
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** A non-empty token connects; the stand-in takes the token itself as the user id. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final boolean valid = !TextUtils.isEmpty(token) && token.trim().length() > 0;
        if (valid) {
            currentUserId = token;
        }
        if (callback == null) return;
        main().post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    // The token itself goes to onSuccess as the user id, whereas RongIM hands
                    // onSuccess the user id the server has tied to that token.
                    callback.onSuccess(token);
                } else {
                    callback.onTokenIncorrect();
                }
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (INSTANCE) {
            INSTANCE.askedProvider.clear();
        }
        userInfoProvider = provider;
        // The cache flag is stored but never read, so info is always cached in memory here, while
        // RongIM with false leaves caching to the provider.
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    /** Stand-in: the listener the conversation screen reports clicks to. */
    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    /** Stand-in: the connected user's id, or null before a successful connect. */
    public static String getCurrentUserId() {
        return currentUserId;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) return;
        synchronized (this) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
        notifyChanged();
    }

    /** Stand-in: the cached info, else asks the provider once (it may answer later). */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        synchronized (this) {
            UserInfo cached = userInfoCache.get(userId);
            if (cached != null) return cached;
            if (userInfoProvider == null || !askedProvider.add(userId)) return null;
        }
        UserInfo info = userInfoProvider.getUserInfo(userId);
        if (info != null) {
            synchronized (this) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
        if (context == null || conversationType == null || TextUtils.isEmpty(targetId)) {
            Log.e("RongIM", "startConversation: context, type and targetId are needed");
            return;
        }
        Conversation conversation = getConversation(conversationType, targetId, true);
        if (title != null) conversation.setConversationTitle(title);
        Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) builder.appendQueryParameter("title", title);
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the held conversations of the types that are keys of supportedConversation. */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Intent intent = new Intent(context, ConversationListActivity.class);
        ArrayList<String> types = new ArrayList<>();
        // Only the keys are read; the Boolean values, which RongIM uses to show that type's
        // conversations merged into one row, are ignored here.
        if (supportedConversation != null) types.addAll(supportedConversation.keySet());
        intent.putStringArrayListExtra(ConversationListActivity.EXTRA_TYPES, types);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void getTotalUnreadCount(final RongIMClient.ResultCallback<Integer> callback) {
        int total = 0;
        synchronized (this) {
            for (Conversation conversation : conversations.values()) {
                total += conversation.getUnreadMessageCount();
            }
        }
        final int count = total;
        if (callback == null) return;
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(count);
            }
        });
    }

    // ---- stand-in store, used by the conversation screens (and by tests) ----

    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId, boolean create) {
        String key = type.getName() + ":" + targetId;
        Conversation conversation = conversations.get(key);
        if (conversation == null && create) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    /** Held conversations, the one with the latest message first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations.values());
        java.util.Collections.sort(list, new java.util.Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                long ta = a.getLatestMessage() == null ? 0 : a.getLatestMessage().getSentTime();
                long tb = b.getLatestMessage() == null ? 0 : b.getLatestMessage().getSentTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }

    /** The current user sends text to targetId; it is only kept here. */
    public Message sendTextMessage(Conversation.ConversationType type, String targetId, String text) {
        String me = currentUserId != null ? currentUserId : "me";
        // The attached info stays on the locally held message only, whereas RongIM carries it
        // inside the sent message so receivers see the sender's name and portrait.
        UserInfo attached = messageAttachedUserInfo ? getUserInfo(me) : null;
        Message message = new Message(type, targetId, me, text, System.currentTimeMillis(), attached);
        synchronized (this) {
            getConversation(type, targetId, true).getMessages().add(message);
        }
        notifyChanged();
        return message;
    }

    /** Stand-in for delivery: a message from targetId arrives and counts as unread. */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String text) {
        Message message = new Message(type, targetId, targetId, text, System.currentTimeMillis(), null);
        synchronized (this) {
            Conversation conversation = getConversation(type, targetId, true);
            conversation.getMessages().add(message);
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        notifyChanged();
        return message;
    }

    public void clearUnread(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conversation conversation = getConversation(type, targetId, false);
            if (conversation == null || conversation.getUnreadMessageCount() == 0) return;
            conversation.setUnreadMessageCount(0);
        }
        notifyChanged();
    }

    /** Runs observer on the main thread whenever messages or user info change. */
    public synchronized void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public synchronized void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    private void notifyChanged() {
        final List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (final Runnable observer : copy) {
            main().post(observer);
        }
    }
}
