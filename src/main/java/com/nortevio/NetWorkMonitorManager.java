/*
 * Keeps one registered activity at a time: register stores the activity and attaches the shared
 * receiver, and unregister detaches it only when given that same activity. Each connectivity
 * broadcast becomes 0, 1 or 2 by asking the system for the active network when the broadcast
 * arrives.
 */
package com.nortevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens for connectivity changes while registered on the game's activity and hands each network
 * type to GameActivity.NetworkState. A second register and an unregister when not registered do
 * nothing.
 */
public class NetWorkMonitorManager {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static final NetWorkMonitorManager instance = new NetWorkMonitorManager();

    private GameActivity m_activity = null;

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for each broadcast and reads the network state afresh
            // instead of taking it from the intent's extras.
            GameActivity.NetworkState(getNetworkType(context));
        }
    };

    public static NetWorkMonitorManager getInstance() {
        return instance;
    }

    public void register(GameActivity activity) {
        if (m_activity == activity)
            return;
        m_activity = activity;
        activity.registerReceiver(m_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(GameActivity activity) {
        if (m_activity != activity)
            return;
        activity.unregisterReceiver(m_receiver);
        m_activity = null;
    }

    private static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as NETWORK_NONE.
        if (info == null || !info.isConnected())
            return NETWORK_NONE;
        // Any connected type other than Wi-Fi, such as mobile or ethernet, is reported as
        // NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
