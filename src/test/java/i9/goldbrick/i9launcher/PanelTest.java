/*
 * Exercises the ongoing panel that NotificationService posts. Its buttons are tapped by inflating
 * the posted RemoteViews into a throwaway FrameLayout and clicking the view found there. @Before
 * starts the service once for each test, and posted reads notification 1313 fresh after every
 * change. Buttons that lead to other screens are followed in two hops: the tap starts Home with an
 * intent, and a Home built from that intent starts the target activity, which the test then builds
 * itself.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.AppStore;
import com.galvolin.BoostActivity;
import com.galvolin.MoreActivity;
import com.galvolin.NotificationService;

import i9.goldbrick.i9launcher.launcher.Home;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The notification panel's buttons, and the boost, more and offers screens they lead to. */
public class PanelTest extends LauncherTestBase {

	NotificationService service;

	@Before
	public void startPanel() {
		service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
	}

	Notification posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1313);
	}

	/** Taps a button of the panel as shown in the notification shade. */
	View tap(int button) {
		// Applying the RemoteViews builds a new view tree on each call, so the click uses whatever
		// handlers the notification carries at that moment.
		View panel = posted().contentView.apply(app, new FrameLayout(app));
		panel.findViewById(button).performClick();
		idle(0);
		return panel;
	}

	boolean torchLit() {
		// Reads the service's private camera field by reflection; the torch counts as lit only
		// when a camera is open and its flash mode is torch.
		Camera camera = (Camera) org.robolectric.util.ReflectionHelpers.getField(service, "camera");
		return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
	}

	@Test
	public void ongoingPanelWithTorchWifiAndDataButtons() {
		assertEquals(R.layout.custom_notification, posted().contentView.getLayoutId());
		assertTrue((posted().flags & Notification.FLAG_ONGOING_EVENT) != 0);

		tap(R.id.torch_wrapper);
		// Without the flash feature the tap only shows a toast; once the feature is on, the next
		// two taps light the torch and then turn it off.
		assertEquals("Flash not available", ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		tap(R.id.torch_wrapper);
		assertTrue(torchLit());
		tap(R.id.torch_wrapper);
		assertFalse(torchLit());

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The starting Wi-Fi state is read rather than assumed, so two taps must flip it and then
		// restore it.
		boolean wasOn = wifi.isWifiEnabled();
		tap(R.id.wifi_wrapper);
		assertEquals(!wasOn, wifi.isWifiEnabled());
		tap(R.id.wifi_wrapper);
		assertEquals(wasOn, wifi.isWifiEnabled());

		// This Android has no mobile-data switch for apps: the button opens its settings screen.
		tap(R.id.data_wrapper);
		assertEquals("android.settings.DATA_ROAMING_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void aSecondStartStillTogglesOnceATap() {
		// A second start command with start id 2 must not make one tap toggle Wi-Fi twice.
		service.onStartCommand(new Intent(), 0, 2); // Home starts the service in every onCreate
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean wasOn = wifi.isWifiEnabled();
		tap(R.id.wifi_wrapper);
		assertEquals(!wasOn, wifi.isWifiEnabled());
	}

	@Test
	public void batteryBroadcastSetsLevelAndBand() {
		// Level 60 while discharging: the panel text reads 60% and the image is the level-4
		// battery drawable.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60)
		    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		idle(0);
		View panel = posted().contentView.apply(app, new FrameLayout(app));
		assertEquals("60%", ((TextView) panel.findViewById(R.id.battery_text)).getText().toString());
		ImageView band = panel.findViewById(R.id.battery_image);
		assertEquals(R.drawable.notif_battery_level_4, shadowOf(band.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void toggleBroadcastWithoutTheTokenDoesNothing() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean wasOn = wifi.isWifiEnabled();
		// Neither a bare broadcast nor one carrying an arbitrary token may change Wi-Fi, so only
		// the panel's own tap can toggle it.
		app.sendBroadcast(new Intent("wifiIntent"));
		app.sendBroadcast(new Intent("wifiIntent").putExtra("receiverToken", 42L));
		idle(0);
		assertEquals(wasOn, wifi.isWifiEnabled());
	}

	Intent homeIntentFrom(int button) {
		// Taps the button, asserts that the activity it started is Home, and returns that intent
		// so a Home can be built from it.
		tap(button);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Home.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void boostKillsBackgroundAppsOnceIn90Seconds() throws Exception {
		Intent boost = homeIntentFrom(R.id.boost_wrapper);
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		// A Home built from the boost intent passes it on as a start of BoostActivity.
		home = Robolectric.buildActivity(Home.class, boost).setup().get();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(BoostActivity.class.getName(), started.getComponent().getClassName());

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Four processes: an installed app, the phone process, system and the launcher itself;
		// only the installed app is expected to be reported as killed.
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.chess"), process("com.android.phone"), process("system"),
		    process(app.getPackageName())));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 100L << 20 is 100 times 1,048,576 bytes; 100 MB free before and 150 MB after gives the
		// 50 MB in the toast.
		memory.availMem = 100L << 20;
		shadowOf(am).setMemoryInfo(memory);
		Robolectric.buildActivity(BoostActivity.class, started).setup();
		assertEquals("com.example.chess", shadowOf(am).getBackgroundPackage());
		memory.availMem = 150L << 20;
		shadowOf(am).setMemoryInfo(memory);
		// The report appears only after a later memory reading, so the test polls for the toast.
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Cleaned memory"));
		assertEquals("Cleaned memory:  50 MB", ShadowToast.getTextOfLatestToast());

		// A second boost within 90 seconds of the first shows the no-resources toast and finishes
		// at once.
		BoostActivity again = Robolectric.buildActivity(BoostActivity.class, started).setup().get();
		assertEquals("No resources to clean. Please try later", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}

	static ActivityManager.RunningAppProcessInfo process(String name) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = name;
		return info;
	}

	@Test
	public void moreOpensSystemSettings() {
		Intent more = homeIntentFrom(R.id.more_wrapper);
		home = Robolectric.buildActivity(Home.class, more).setup().get();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
		// MoreActivity opens the system settings and then finishes itself.
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, started).setup().get();
		assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offersClickTheAppStoreIcon() {
		Intent offers = homeIntentFrom(R.id.offers_wrapper);
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		controller = Robolectric.buildActivity(Home.class, offers).setup();
		home = controller.get();
		// A Home built from the offers intent clicks the App Store icon once its icons show, so
		// the test waits for the icons and then idles 200 ms before reading the started activity.
		waitUntil(() -> app.pageAdapter != null && allIconsShown());
		idle(200);
		assertEquals(AppStore.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
