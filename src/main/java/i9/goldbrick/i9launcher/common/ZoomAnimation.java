package i9.goldbrick.i9launcher.common;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** Edit-mode zoom: the icon grows and shrinks slightly until cancelled. */
public class ZoomAnimation extends ScaleAnimation {

	public ZoomAnimation() {
		super(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		setDuration(300);
		setRepeatMode(Animation.REVERSE);
		setRepeatCount(Animation.INFINITE);
	}
}
