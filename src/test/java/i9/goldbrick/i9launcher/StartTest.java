/*
 * Checks start-up under Robolectric: after apps are installed and Home is started, the first page
 * holds a fixed layout, the other installed apps go on a second page, and the dock holds four
 * entries. Later tests let time pass so the loading view gives way to a set-as-default popup,
 * which its close button and its set-default button each remove. The middle helpers compare icons
 * by their centre pixel, and tap sends a full finger press. Each test calls install before
 * startHome.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import i9.goldbrick.i9launcher.common.FakeHome;
import i9.goldbrick.i9launcher.launcher.Home;
import i9.goldbrick.i9launcher.launcher.IconLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/** Start: the layout loads through the app's own chain, the loading screen fades, the popup follows. */
public class StartTest extends LauncherTestBase {

	/**
	 * Native graphics mode gives decoded and drawn bitmaps real pixels, which the middle
	 * comparisons below need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeShowsPagesAndDock() {
		install("com.example.gallery", "com.example.gallery.Gallery", "Gallery");
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		install("com.android.vending", "com.android.vending.AssetBrowserActivity", "Play Store");
		install("com.google.android.apps.maps", "com.google.android.maps.MapsActivity", "Maps");
		startHome();
		// The installed Gallery app does not appear under its own title; it fills the Photos slot,
		// as the next assertion shows by its package.
		assertEquals("Photos,Calendar,Weather,Notes,Videos,Settings,More apps", titles(app.pageAdapter.fragments.get(0).icons));
		assertEquals("com.example.gallery", app.pageAdapter.fragments.get(0).icons.get(0).appItem.packageName);
		// Chess, Maps, Play Store is title order, not install order (Chess, Play Store, Maps).
		assertEquals("Chess,Maps,Play Store", titles(app.pageAdapter.fragments.get(1).icons));
		// the Play Store shows its bundled icon, unmasked, and so does Maps, known by its activity
		assertEquals(middle(R.drawable.ic_playstore), middle(app.pageAdapter.fragments.get(1).icons.get(2)));
		// Index 1 is Maps and index 2 is Play Store, following the title order asserted above.
		assertEquals(middle(R.drawable.ic_maps), middle(app.pageAdapter.fragments.get(1).icons.get(1)));
		assertEquals("Phone,Mail,Music,App Store", titles(home.dock.getApplications()));
		// Two pages: the fixed layout page and the page of the other installed apps.
		assertEquals(2, Home.pager.getAdapter().getCount());
	}

	@Test
	public void loadingScreenGivesWayToPopupWhoseCloseButtonRemovesIt() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
		ViewGroup parent = home.findViewById(R.id.parentcontainer);
		// The count is taken now so the last assertion can prove that closing the popup removes
		// exactly one child.
		int before = parent.getChildCount();
		// Once the wait ends, the popup must be present and the loading layout gone.
		idle(4100);
		assertNotNull(home.findViewById(R.id.setdefault));
		assertNull(home.findViewById(R.id.inner_layout));
		// The flag is read with a default of true, so false means it was written as false when the
		// popup appeared.
		assertFalse(app.getSharedPreferences("launcher_prefs", 0).getBoolean("showSetasdefaultPopup", true));
		tap(home.findViewById(R.id.closeBtn));
		idle(1000);
		assertNull(home.findViewById(R.id.setdefault));
		assertEquals(before - 1, parent.getChildCount());
	}

	@Test
	public void setDefaultAsksForHomeWithFakeHomeOffAgain() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
		idle(4100);
		tap(home.findViewById(R.id.setdefault));
		idle(2000);
		// This is null if no activity was started, and the next line would then throw.
		Intent asked = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, asked.getAction());
		assertTrue(asked.hasCategory(Intent.CATEGORY_HOME));
		// The FakeHome component must be left disabled after the home chooser is requested.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
		    app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FakeHome.class)));
		assertNull(home.findViewById(R.id.setdefault));
	}

	static int middle(int drawable) {
		Bitmap bundled = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), drawable);
		return bundled.getPixel(bundled.getWidth() / 2, bundled.getHeight() / 2);
	}

	static int middle(IconLayout icon) {
		// Takes the first child of the icon container as the image and expects a BitmapDrawable;
		// any other layout or drawable type throws ClassCastException.
		ImageView image = (ImageView) ((ViewGroup) icon.findViewById(R.id.icon_container)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	/**
	 * Sends a down at time 0 and an up at 10 ms, both at (1,1) inside the view, so the view's
	 * touch handling runs, not just the click listener that performClick would call.
	 */
	static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
