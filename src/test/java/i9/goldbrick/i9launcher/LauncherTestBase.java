package i9.goldbrick.i9launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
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

/** The host's part: installs apps in the package manager, starts Home, and lets the main looper run. */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {

	protected MyApplication app;
	protected ActivityController<Home> controller;
	protected Home home;

	@Before
	public void resetStatics() {
		app = MyApplication.getInstance();
		Home.pager = null;
		IconLayout.lastAppStoreIcon = null;
		AppIconView.iconLayout = null;
		AppIconView.calendarView = null;
		// No run reaches outside this machine: Home's store-page check needs a network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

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

	/** Starts Home as Android does and waits until the layout is loaded and every page shows its icons. */
	protected Home startHome() {
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		waitUntil(() -> app.settings != null && allIconsShown());
		return home;
	}

	protected boolean allIconsShown() {
		for (IconPageFragment page : app.settings.fragments) {
			if (page.container == null || page.icons.size() < page.appInfos.size() || page.container.getChildCount() < page.icons.size() + 2) {
				return false;
			}
		}
		return true;
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void waitUntil(BooleanSupplier condition) {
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

	protected static String titles(Iterable<IconLayout> icons) {
		StringBuilder s = new StringBuilder();
		for (IconLayout icon : icons) {
			s.append(s.length() == 0 ? "" : ",").append(icon.appItem.title);
		}
		return s.toString();
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
