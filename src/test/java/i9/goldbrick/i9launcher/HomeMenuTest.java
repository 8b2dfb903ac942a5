/*
 * Drives Home's options menu, its update notice, its rating prompt and its restart after a
 * restore, and checks each by the intent Home hands to startActivity. Every test begins from the
 * @Before state: one installed app and a Home started by the base class. select clicks a menu item
 * and pops the next started activity, so each call consumes one recorded intent and the tests read
 * them in click order. The update test serves a reply from a local HTTP server only while the
 * check runs. The restore test follows Home finishing, then RestartService starting Home again.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import i9.goldbrick.i9launcher.common.RestartService;
import i9.goldbrick.i9launcher.launcher.AppIconView;
import i9.goldbrick.i9launcher.launcher.Home;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu, the update notice, the rate prompt and the restart after a restore. */
public class HomeMenuTest extends LauncherTestBase {

	@Before
	public void start() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
	}

	/**
	 * Returns null when the click started nothing, because the shadow records only activities
	 * actually started.
	 */
	Intent select(int id) {
		shadowOf(home).clickMenuItem(id);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		// onCreateOptionsMenu fills a fake menu, so item 4's attached intent can be read without a
		// click; items 3 and 5 to 7 are checked by the intent their click starts.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("android.settings.SETTINGS", menu.findItem(4).getIntent().getAction());
		assertEquals(SettingsActivity.class.getName(), select(3).getComponent().getClassName());
		assertEquals("dynamicad", AppIconView.adIcon.appItem.intent);
		// Item 5 must start the very intent the ad icon holds, so the test first confirms that the
		// icon is the dynamic ad entry and then compares against its field.
		assertEquals(AppIconView.adIcon.launchIntent, select(5));
		assertEquals(Uri.parse("market://details?id=i9.goldbrick.i9launcher"), select(6).getData());
		assertEquals(Uri.parse("mailto:support%40example.com?subject=Feedback%20i9%20Launcher"), select(7).getData());
	}

	@Test
	public void rateFallsBackOnPlayWebsiteWithoutMarketApp() {
		// With activity checks on, starting an intent that no activity resolves fails; only this
		// web page intent gets a resolver, so the rate item must fall back to it.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=i9.goldbrick.i9launcher"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(app).checkActivities(true);
		try {
			assertEquals(web.getData(), select(6).getData());
		} finally {
			// Undone in finally, so the check is switched off even when the assertion fails.
			shadowOf(app).checkActivities(false);
		}
	}

	@Test
	public void updateNoticeLinksToTheNewVersion() throws Exception {
		// The test relies on Home's update check requesting /newpackage from this loopback port;
		// the body is one line holding the download link.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/newpackage", exchange -> {
			byte[] body = "https://example.com/i9launcher-2.apk\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			home.checkForUpdate();
			// The dialog may appear only after the looper has run more work, so waitUntil idles
			// until it shows; the server stops afterwards even on a timeout.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			server.stop(0);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NEW VERSION", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work, so the download intent is recorded before it is read.
		idle(0);
		assertEquals(Uri.parse("https://example.com/i9launcher-2.apk"), shadowOf(home).getNextStartedActivity().getData());
	}

	@Test
	public void everyTenthResumeAsksForARating() {
		// setup already counted resume 1, so this loop makes resumes 2 to 9 with no prompt, and
		// the single pause and resume after it is the tenth.
		for (int resume = 2; resume < 10; resume++) {
			controller.pause().resume();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		controller.pause().resume();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("RATE US", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void restoredHomeIsBroughtBackByRestartService() {
		Bundle saved = new Bundle();
		// Creating a new Home from the saved state is the restore path; that Home must finish at
		// once and start RestartService.
		controller.saveInstanceState(saved);
		Home restored = Robolectric.buildActivity(Home.class).create(saved).get();
		assertEquals(true, restored.isFinishing());
		Intent service = shadowOf(app).getNextStartedService();
		// Other services may be started before it, so the queue is drained until RestartService's
		// intent comes up.
		while (!service.getComponent().getClassName().equals(RestartService.class.getName())) {
			service = shadowOf(app).getNextStartedService();
		}
		// Running the service's start command should start Home again, which shows up as the next
		// started activity.
		Robolectric.buildService(RestartService.class, service).create().startCommand(0, 1);
		assertEquals(new ComponentName(app, Home.class), shadowOf(app).getNextStartedActivity().getComponent());
	}
}
