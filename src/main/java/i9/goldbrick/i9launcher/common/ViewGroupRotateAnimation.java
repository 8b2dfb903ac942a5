package i9.goldbrick.i9launcher.common;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/** Edit-mode shake: the icon rocks a few degrees either way until cancelled. */
public class ViewGroupRotateAnimation extends RotateAnimation {

	public ViewGroupRotateAnimation() {
		super(-3f, 3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		setDuration(120);
		setRepeatMode(Animation.REVERSE);
		setRepeatCount(Animation.INFINITE);
	}
}
