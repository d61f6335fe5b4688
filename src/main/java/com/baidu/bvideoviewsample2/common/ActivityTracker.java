package com.baidu.bvideoviewsample2.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service behind the app's event tracking, which can't be had here: it
 * writes each event to the log.
 */
public class ActivityTracker {

	public static void sendEvent(Context context, String category, String action, String label, long value) {
		Log.i("ActivityTracker", category + " " + action + " " + label + " " + value);
	}
}
