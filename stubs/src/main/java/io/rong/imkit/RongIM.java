/*
 * Stand-in for the RongCloud IM SDK's RongIM: only the members this app calls (plus the listener and
 * provider answers the conversation fragment stand-in asks for). connect asks the backend stand-in
 * whether it issued the token (GET /stub/im_checkToken) and holds the session;
 * a process-wide table keeps which connection holds each user, so a newer connect of the same user
 * from another client (connectAsOtherClient, for tests) reports KICKED_OFFLINE_BY_OTHER_CLIENT.
 * start*Chat / startConversationList open the app's conversation screens through VIEW intents
 * (a chat opened while connected goes first in that user's conversation list):
 *   rong://<package>/conversation/private?targetId=<id>[&title=<title>]
 *   rong://<package>/conversation/group?targetId=<id>[&title=<title>]
 *   rong://<package>/conversationlist
 * Callbacks and status changes come on the main thread.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.d.a.net.HttpClient;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.push.PushContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** userId -> the connection (of this process or of another client) that holds that user now. */
    private static final Map<String, RongIMClient> SESSIONS = new HashMap<>();

    private static RongIM instance;

    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static GroupInfoProvider groupInfoProvider;
    private static boolean cacheGroupInfo;
    private static final Map<String, UserInfo> USER_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Group> GROUP_CACHE = new ConcurrentHashMap<>();
    private static ConversationBehaviorListener conversationBehaviorListener;

    private final Context context;
    /** This process's connection; null until connected and after disconnect or a kick. */
    private RongIMClient client;
    /** Bumped by each connect and disconnect, so an answer to an older connect is dropped. */
    private int connectSeq;
    /** userId -> the conversations that user opened here, latest first. */
    private final Map<String, List<Conversation>> conversations = new HashMap<>();

    private RongIM(Context context) {
        this.context = context;
    }

    /** Once per process; a new Application (as each Robolectric test has) starts afresh. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                release(instance.client);
            }
            instance = new RongIM(app);
        }
        PushContext.init(context.getApplicationContext());
    }

    /** Null before init. */
    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = instance;
        if (im == null) {
            throw new IllegalStateException("RongIM.init has not been called");
        }
        final int seq = ++im.connectSeq;
        new Thread("RongIM-connect") {
            @Override
            public void run() {
                String userId = null;
                RongIMClient.ErrorCode error = null;
                try {
                    userId = checkToken(token);
                } catch (IOException e) {
                    error = RongIMClient.ErrorCode.RC_NET_UNAVAILABLE;
                } catch (JSONException e) {
                    error = RongIMClient.ErrorCode.RC_NAVI_RESOURCE_ERROR;
                }
                final String connectedId = userId;
                final RongIMClient.ErrorCode errorCode = error;
                MAIN.post(() -> im.onConnectAnswer(seq, connectedId, errorCode, callback));
            }
        }.start();
    }

    /** Asks the backend whether it issued the token: its user id, or null for a token it refuses. Blocking. */
    private static String checkToken(String token) throws IOException, JSONException {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String answer = new HttpClient().fetch("http://im.stub.example/stub/im_checkToken?token="
                + URLEncoder.encode(token, "utf-8"));
        JSONObject root = new JSONObject(answer);
        String userId = root.optString("data", "");
        return root.optInt("status") == 1 && !userId.isEmpty() ? userId : null;
    }

    private void onConnectAnswer(int seq, String userId, RongIMClient.ErrorCode error,
                                 RongIMClient.ConnectCallback callback) {
        if (seq != connectSeq) {
            return;
        }
        if (error != null) {
            RongIMClient.notifyStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
            if (callback != null) {
                callback.onError(error);
            }
            return;
        }
        if (userId == null) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        release(client);
        client = new RongIMClient(userId, true);
        // Another client that held this user is pushed out of the table: it is offline now.
        hold(client);
        RongIMClient.notifyStatus(ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(userId);
        }
    }

    /** Puts the connection in the table as the holder of its user; returns the one it pushed out. */
    private static RongIMClient hold(RongIMClient connection) {
        synchronized (SESSIONS) {
            return SESSIONS.put(connection.getCurrentUserId(), connection);
        }
    }

    private static void release(RongIMClient connection) {
        if (connection != null) {
            synchronized (SESSIONS) {
                SESSIONS.remove(connection.getCurrentUserId(), connection);
            }
        }
    }

    /**
     * For tests: another device connects with this token (checked with the backend, blocking), so
     * this process's connection of the same user is kicked off (reported on the main thread).
     * Returns the user id, or null when the backend refuses the token.
     */
    public static String connectAsOtherClient(String token) throws IOException, JSONException {
        String userId = checkToken(token);
        if (userId != null) {
            final RongIMClient older = hold(new RongIMClient(userId, false));
            if (older != null && older.isLocal()) {
                MAIN.post(() -> {
                    if (instance != null && instance.client == older) {
                        instance.client = null;
                        RongIMClient.notifyStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                    }
                });
            }
        }
        return userId;
    }

    public void disconnect() {
        connectSeq++;
        if (client != null) {
            release(client);
            client = null;
            RongIMClient.notifyStatus(ConnectionStatus.DISCONNECTED);
        }
    }

    /** Null until connected, and after disconnect or being kicked offline. */
    public RongIMClient getRongIMClient() {
        return client;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (client != null) {
            List<Conversation> list = conversations.computeIfAbsent(client.getCurrentUserId(), k -> new ArrayList<>());
            list.removeIf(c -> c.getConversationType() == type && c.getTargetId().equals(targetId));
            list.add(0, new Conversation(type, targetId));
        }
        Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        start(context, builder.build());
    }

    /** The connected user's conversations, latest first; empty when not connected. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = client == null ? null : conversations.get(client.getCurrentUserId());
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void startConversationList(Context context) {
        start(context, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist").build());
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
        USER_CACHE.clear();
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCacheGroupInfo;
        GROUP_CACHE.clear();
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    /** For the conversation screen stand-in: the listener the app set, or null. */
    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    /** For the conversation screen stand-in: asks the app's provider (may block), cached when the app asked so. */
    public static UserInfo getUserInfo(String userId) {
        UserInfo info = cacheUserInfo ? USER_CACHE.get(userId) : null;
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                USER_CACHE.put(userId, info);
            }
        }
        return info;
    }

    /** For the conversation screen stand-in: asks the app's provider (may block), cached when the app asked so. */
    public static Group getGroupInfo(String groupId) {
        Group group = cacheGroupInfo ? GROUP_CACHE.get(groupId) : null;
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroupInfo) {
                GROUP_CACHE.put(groupId, group);
            }
        }
        return group;
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        /** A tap on a user shown in a conversation; true when the app handled it. */
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);
    }
}
