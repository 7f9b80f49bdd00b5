/*
 * Turns connectivity broadcasts into a single connected-or-not callback for the one listener that
 * was set.
 */
package cn.sylato.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports each connectivity change to its listener as connected or not.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetConnectedListener {
        void netContent(boolean connected);
    }

    private NetConnectedListener listener;

    public void setNetConnectedListener(NetConnectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive with no listener set, or with another action, are ignored.
        if (listener != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A missing active network counts as disconnected, as does one that exists but is not
            // yet connected.
            listener.netContent(info != null && info.isConnected());
        }
    }
}
