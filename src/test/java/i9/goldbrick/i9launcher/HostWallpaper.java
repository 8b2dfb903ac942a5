package i9.goldbrick.i9launcher;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's system wallpaper. Robolectric 4.18.1's own WallpaperManager shadow cannot load on
 * SDK 35 (it names a class SDK 35 lacks), so tests of the system wallpaper use this one.
 */
@Implements(WallpaperManager.class)
public class HostWallpaper {

	static Drawable wallpaper;

	@Implementation
	protected Drawable peekDrawable() {
		return wallpaper;
	}

	@Implementation
	protected Drawable getDrawable() {
		return wallpaper;
	}

	@Implementation
	protected void clear() {
		wallpaper = null;
	}
}
