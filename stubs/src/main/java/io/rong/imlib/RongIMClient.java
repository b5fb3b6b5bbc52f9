/*
 * Stand-in for the RongCloud IM SDK's RongIMClient: only the members this app calls (the connect
 * callback, the connection status listener and the statuses RongIM reports, the error codes), plus
 * the connection's user id for tests. An instance is one IM connection held by one user; RongIM
 * keeps the process-wide table of who is online where.
 */
package io.rong.imlib;

public class RongIMClient {
    private static ConnectionStatusListener connectionStatusListener;

    private final String userId;
    /** True for this process's own connection, false for one that stands for another device. */
    private final boolean local;

    public RongIMClient(String userId, boolean local) {
        this.userId = userId;
        this.local = local;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public boolean isLocal() {
        return local;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /** Tells the registered listener (if any) the new status; call on the main thread. */
    public static void notifyStatus(ConnectionStatusListener.ConnectionStatus status) {
        ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED,
            NETWORK_UNAVAILABLE,
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public enum ErrorCode {
        /** The IM server could not be reached. */
        RC_NET_UNAVAILABLE,
        /** The IM server's answer could not be read. */
        RC_NAVI_RESOURCE_ERROR
    }
}
