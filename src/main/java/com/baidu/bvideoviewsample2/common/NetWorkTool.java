/*
 * Static connectivity checks over ConnectivityManager; each returns false rather than failing when
 * the system reports no network.
 */
package com.baidu.bvideoviewsample2.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkTool {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, hence the null check.
		return info != null && info.isConnected();
	}

	/**
	 * True when the Wi-Fi network is connected.
	 */
	public static boolean isConnectwifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Null on devices without Wi-Fi, which counts as not connected.
		return info != null && info.isConnected();
	}
}
