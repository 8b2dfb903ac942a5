/*
 * Stand-in for the StartApp ad SDK (not served by any registry): one delivered native ad. The
 * stand-in delivers none, so nothing makes these.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;

public class NativeAdDetails {

	public void sendClick(Context context) {
	}
}
