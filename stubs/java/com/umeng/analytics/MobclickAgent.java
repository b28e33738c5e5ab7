/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: the app reports page visits to it;
 * here nothing is recorded.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
