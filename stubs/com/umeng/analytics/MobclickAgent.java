/*
 * Stand-in for the Umeng analytics SDK, which can't be had here: the two calls the activities make,
 * counting nothing and sending nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Empty here, unlike Umeng's SDK, which starts session timing.
	 */
	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}
}
