/*
 * Passes network connectivity changes to one listener at a time. registerReceiver first drops any
 * earlier registration, then registers a new receiver on the application context;
 * unregisterReceiver releases it. The two static fields hold the single live registration.
 */
package com.velnotra.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 通信状態の変化を受け取る(画面表示中だけ登録する)
 */
public class ConnectivityActionReceiver extends BroadcastReceiver {

	public interface OnConnectivityChangedListener {
		void onConnectivityChanged(boolean isOnline);
	}

	private static ConnectivityActionReceiver sReceiver = null;
	private static Context sContext = null;

	private final OnConnectivityChangedListener mListener;

	private ConnectivityActionReceiver(OnConnectivityChangedListener listener) {
		mListener = listener;
	}

	public static void registerReceiver(Context context, OnConnectivityChangedListener listener) {
		unregisterReceiver();
		// The stored context is the one that registered, so unregisterReceiver unregisters through
		// that same context.
		sContext = context.getApplicationContext();
		sReceiver = new ConnectivityActionReceiver(listener);
		sContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unregisterReceiver() {
		// When nothing is registered, this call does nothing.
		if (sReceiver != null) {
			sContext.unregisterReceiver(sReceiver);
			sReceiver = null;
			sContext = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the current network state rather than the intent's extras.
		mListener.onConnectivityChanged(Common.isNetworkConnected(context));
	}
}
