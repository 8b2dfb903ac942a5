/*
 * Stand-in for the Flurry analytics SDK (not served by any registry): it records nothing and
 * sends nothing. Only the members the launcher calls.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void init(Context context, String apiKey) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}
}
