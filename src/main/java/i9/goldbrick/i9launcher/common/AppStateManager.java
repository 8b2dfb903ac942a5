package i9.goldbrick.i9launcher.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import i9.goldbrick.i9launcher.MyApplication;

import java.util.LinkedHashSet;

/**
 * Edit-mode state shared by all icons: which animation the icons play, the animations running,
 * and saving the layout.
 */
public class AppStateManager {

	/** value_shake, value_zoom or any other value for the default animation. */
	public static String animationType = "value_shake";

	private static AppStateManager instance;

	private final LinkedHashSet<View> animatedViews = new LinkedHashSet<View>();

	public static AppStateManager getInstance() {
		if (instance == null) {
			instance = new AppStateManager();
		}
		return instance;
	}

	public ViewGroupRotateAnimation createShakeAnimation(ViewGroup view) {
		animatedViews.add(view);
		return new ViewGroupRotateAnimation();
	}

	public ZoomAnimation createZoomAnimation(ViewGroup view) {
		animatedViews.add(view);
		return new ZoomAnimation();
	}

	public DefaultIconAnimation createDefaultAnimation(ViewGroup view) {
		animatedViews.add(view);
		return new DefaultIconAnimation();
	}

	/** Ends every edit-mode animation started through this manager. */
	public void reset() {
		for (View view : animatedViews) {
			Animation animation = view.getAnimation();
			if (animation != null) {
				animation.cancel();
			}
			view.clearAnimation();
		}
		animatedViews.clear();
	}

	/** Saves the current layout of pages, folders and dock. */
	public void save() {
		MyApplication.getInstance().home.saveLayout();
	}
}
