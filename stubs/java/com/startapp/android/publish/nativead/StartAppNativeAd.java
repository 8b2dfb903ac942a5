/*
 * Stand-in for the StartApp ad SDK (not served by any registry): a native ad request that never
 * delivers an ad. Every request fails, as one without the ad service would.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

	private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();

	public StartAppNativeAd(Context context) {
	}

	public boolean loadAd(NativeAdPreferences preferences, AdEventListener listener) {
		listener.onFailedToReceiveAd(this);
		return false;
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return nativeAds;
	}
}
