package i9.goldbrick.i9launcher.common;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** Edit-mode animation for any other setting: the icon pulses its opacity until cancelled. */
public class DefaultIconAnimation {

	public Animation animation;

	public DefaultIconAnimation() {
		animation = new AlphaAnimation(1f, 0.5f);
		animation.setDuration(400);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
	}
}
