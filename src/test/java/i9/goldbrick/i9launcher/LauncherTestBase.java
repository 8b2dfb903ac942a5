/*
 * Gives each launcher test a fresh start: it clears statics that Home keeps between runs,
 * registers fake apps with the shadow package manager and builds Home through its whole lifecycle.
 * Apps installed before startHome are seen when Home starts; later ones need a package broadcast.
 * idle advances the main looper's clock, and waitUntil alternates idling with short real sleeps
 * until a condition holds. The touch and drag helpers replay gestures with idle pauses between the
 * steps. startHome sets controller and home, which the drag helpers and subclasses read
 * afterwards.
 */
package i9.goldbrick.i9launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import i9.goldbrick.i9launcher.launcher.AppIconView;
import i9.goldbrick.i9launcher.launcher.Home;
import i9.goldbrick.i9launcher.launcher.IconLayout;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

/** The host's part: installs apps in the package manager, starts Home, and lets the main looper run. */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {

	protected MyApplication app;
	protected ActivityController<Home> controller;
	protected Home home;

	/**
	 * Statics live for the whole JVM run, so the pager, the last App Store icon, the ad icon and
	 * the calendar view are nulled before each test to keep one test's views out of the next.
	 */
	@Before
	public void resetStatics() {
		app = MyApplication.getInstance();
		Home.pager = null;
		IconLayout.lastAppStoreIcon = null;
		AppIconView.adIcon = null;
		AppIconView.calendarView = null;
		// No run reaches outside this machine: Home's store-page check needs a network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Registers the package, then its activity with a MAIN/LAUNCHER filter, so a launcher query
	 * finds it under this label; installing the same component twice reuses the existing activity
	 * entry.
	 */
	public static void install(String pkg, String cls, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(MyApplication.getInstance().getPackageManager());
		pm.installPackage(info);
		ActivityInfo activity = pm.addActivityIfNotPresent(new ComponentName(pkg, cls));
		activity.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
	}

	/**
	 * Undoes install in reverse order: the filter first, then the activity, then the package.
	 */
	public static void uninstall(String pkg, String cls) {
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(MyApplication.getInstance().getPackageManager());
		pm.clearIntentFilterForActivity(new ComponentName(pkg, cls));
		pm.removeActivity(new ComponentName(pkg, cls));
		pm.removePackage(pkg);
	}

	/** Starts Home as Android does and waits until the layout is loaded and every page shows its icons. */
	protected Home startHome() {
		// setup runs create, start, resume and makes the activity visible; the icons load after
		// that, so the method waits on the shared page adapter.
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		waitUntil(() -> app.pageAdapter != null && allIconsShown());
		return home;
	}

	protected boolean allIconsShown() {
		for (IconPageFragment page : app.pageAdapter.fragments) {
			// A page counts as ready when its container exists, it has an icon view for every app
			// entry, and the container holds those icons plus at least two more children.
			if (page.container == null || page.icons.size() < page.appInfos.size() || page.container.getChildCount() < page.icons.size() + 2) {
				return false;
			}
		}
		return true;
	}

	public static void idle(long millis) {
		// Advances the main looper's clock by this many milliseconds and runs the tasks that fall
		// due; zero runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void waitUntil(BooleanSupplier condition) {
		// Gives up after 20 seconds of wall time; each round advances looper time by 20 ms and
		// sleeps 5 ms so that work on other threads can arrive.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(20);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Presses the icon long enough for edit mode and the drag to begin, as a finger would. */
	protected void pickUp(View icon) {
		float[] at = centre(icon);
		// DOWN at the view's centre in local coordinates, then 700 ms of looper time for the long
		// press to fire, then a MOVE 5 pixels to the right to start the drag.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon.getWidth() / 2f, icon.getHeight() / 2f, 0));
		idle(700);
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, icon.getWidth() / 2f + 5, icon.getHeight() / 2f, 0));
		// The drag-started event takes window coordinates from centre, not the local coordinates
		// given to the touches.
		drag(DragEvent.ACTION_DRAG_STARTED, at[0], at[1]);
	}

	/** One drag event as the window hands it to its views, at window coordinates. */
	protected void drag(int action, float x, float y) {
		// Each event carries the icon Home currently reports as selected as its local state, so
		// the drop handling sees the icon that pickUp lifted.
		home.getWindow().getDecorView().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
		    .setLocalState(home.getSelectedIcon()).setClipDescription(new ClipDescription("", new String[] {"text/plain"})).build());
	}

	protected void dropAt(float x, float y) {
		// Two location events 300 ms apart let any timed reaction to hovering at that spot fire
		// before the drop; the final 500 ms idle runs what the drop posts.
		drag(DragEvent.ACTION_DRAG_LOCATION, x, y);
		idle(300);
		drag(DragEvent.ACTION_DRAG_LOCATION, x, y);
		drag(DragEvent.ACTION_DROP, x, y);
		drag(DragEvent.ACTION_DRAG_ENDED, x, y);
		idle(500);
	}

	protected static float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window position plus half the size: a 100x80 view at (20,40) gives (70,80).
		return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	protected static String titles(Iterable<IconLayout> icons) {
		StringBuilder s = new StringBuilder();
		for (IconLayout icon : icons) {
			// Comma-joined titles in iteration order with no leading comma, such as Chess,News; no
			// icons give an empty string.
			s.append(s.length() == 0 ? "" : ",").append(icon.appItem.title);
		}
		return s.toString();
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
