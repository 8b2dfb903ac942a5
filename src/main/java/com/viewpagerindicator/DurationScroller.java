/*
 * Scales how long each five-argument startScroll runs by one multiplier, which stays 1 until
 * setScrollDurationFactor changes it.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** The scroller CustomViewPager installs: every scroll lasts a set factor longer. */
public class DurationScroller extends Scroller {

	private double factor = 1;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScrollDurationFactor(double factor) {
		this.factor = factor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// With factor 2.5 a 250 ms scroll runs 625 ms, and the product is truncated to an int.
		super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
	}
}
