/*
 * Stand-in for the StartApp ad SDK (not served by any registry): an ad service is not rebuilt
 * here, and this one never delivers an ad. Only the members the launcher calls.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String devId, String appId, boolean returnAds) {
	}
}
