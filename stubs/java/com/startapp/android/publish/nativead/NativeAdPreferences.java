/*
 * Stand-in for the StartApp ad SDK (not served by any registry): what a native ad request asks for.
 */
package com.startapp.android.publish.nativead;

public class NativeAdPreferences {

	public int adsNumber = 1;

	public NativeAdPreferences setAdsNumber(int adsNumber) {
		this.adsNumber = adsNumber;
		return this;
	}
}
