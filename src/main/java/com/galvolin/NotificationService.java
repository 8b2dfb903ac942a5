/*
 * Runs a foreground service whose ongoing notification, id 1313, carries a custom view with torch,
 * Wi-Fi and mobile-data toggles, a battery gauge and buttons that open Home or the power usage
 * screen. onStartCommand registers the state receivers, then showNotification builds the view,
 * draws a random receiverToken and registers the three toggle receivers, which ignore broadcasts
 * without that token. Each state change edits the shared RemoteViews and re-posts it under 1313. A
 * background thread polls mobile data, and camera and keepPolling are shared with onDestroy.
 */
package com.galvolin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.launcher.Home;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;

public class NotificationService extends Service {
	/**
	 * Toggles the flash in torch mode. The open Camera stays in the outer camera field while the
	 * torch is lit and is released when it goes off, so a non-null camera in torch flash mode is
	 * what isTorchOn reads as on.
	 */
	public class TorchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!hasReceiverToken(intent)) {
				return;
			}
			Drawable drawable = getResources()
					.getDrawable(R.drawable.notif_torch);

			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {

				if (camera == null) {
					camera = openCamera();
				}

				// With no camera isTorchOn answers false, so a first tap opens the camera above
				// and lands in this branch to turn the torch on.
				if (!isTorchOn(getBaseContext())) {

					if (camera == null) {
						Toast.makeText(getApplicationContext(),
								"Cannot open torch!", Toast.LENGTH_SHORT)
								.show();
						// Returning here skips the re-post, so the icon stays dimmed when the
						// camera could not be opened.
						return;
					} else {
						// Full opacity marks the torch as on and alpha 120 as off, matching the
						// dimmed icon showNotification draws first.
						drawable.setAlpha(255);
						Bitmap b = drawableToBitmap(drawable);
						notificationView.setImageViewBitmap(R.id.torch_image, b);
						Parameters p = camera.getParameters();
						p.setFlashMode(Parameters.FLASH_MODE_TORCH);
						camera.setParameters(p);
						// The preview is left running while lit; only the off branch or onDestroy
						// stops it.
						camera.startPreview();
					}

				} else {
					try {
						Parameters p = camera.getParameters();
						p.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(p);
						camera.stopPreview();
					} finally {
						// The finally releases and clears the camera even if switching the flash
						// off throws, so the next tap reopens it.
						camera.release();
						camera = null;
					}
					drawable.setAlpha(120);
					Bitmap b = drawableToBitmap(drawable);
					notificationView.setImageViewBitmap(R.id.torch_image, b);
				}
			} else {
				Toast.makeText(getApplicationContext(), "Flash not available",
						Toast.LENGTH_SHORT).show();
			}
			// Re-posting under 1313 replaces the foreground notification so the changed icon
			// shows.
			notificationManager.notify(1313, notificationBuilder.getNotification());
		}

		/**
		 * Returns null when Camera.open throws; Camera.open also returns null on a device with no
		 * back camera, and the NullPointerException from setDisplayOrientation is caught the same
		 * way.
		 */
		public Camera openCamera() {
			Camera camera = null;
			try {
				camera = Camera.open();
				camera.setDisplayOrientation(90);
			} catch (Exception e) {
			}
			return camera;
		}

		public boolean isTorchOn(Context context) {

			Camera camera = NotificationService.this.camera;
			if (camera == null) {
				return false;
			}
			return Parameters.FLASH_MODE_TORCH.equals(camera.getParameters()
					.getFlashMode());
		}
	}

	public class WifiToggleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!hasReceiverToken(intent)) {
				return;
			}
			// Any state other than enabled, including enabling or unknown, asks for Wi-Fi to be
			// turned on.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				wifiManager.setWifiEnabled(false);
			} else {
				wifiManager.setWifiEnabled(true);
			}
		}
	}

	public class MobileDataToggleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!hasReceiverToken(intent)) {
				return;
			}
			// Flips the current reading; mode 1 starts with the one-argument hidden call.
			// Exceptions are dropped, and the icon changes later through the connectivity receiver
			// or the poller.
			try {
				if (isMobileDataEnabled()) {
					setMobileDataEnabled(false, 1);
				} else {
					setMobileDataEnabled(true, 1);
				}
			} catch (Exception e) {
			}
		}
	}

	static NotificationService instance;
	/**
	 * receiverToken is redrawn by each showNotification call and checked by hasReceiverToken; it
	 * is volatile because the poll thread also reads it to know when to stop.
	 */
	private static final String EXTRA_RECEIVER_TOKEN = "receiverToken";
	private volatile long receiverToken;
	private Camera camera = null;
	NotificationManager notificationManager;
	/**
	 * Cleared by isMobileDataEnabled when reflection fails, or by onDestroy, which ends the
	 * polling thread.
	 */
	volatile boolean keepPolling = true;
	WifiManager wifiManager;

	/**
	 * Last mobile-data reading, written by showNotification and by the poll thread when the
	 * reading changes.
	 */
	public boolean mobileDataEnabled;
	private int batteryLevel;
	private boolean wifiEnabled;
	private boolean dataEnabled;
	TorchReceiver torchReceiver;
	MobileDataToggleReceiver dataReceiver;
	WifiToggleReceiver wifiReceiver;
	NotificationCompat.Builder notificationBuilder;
	/**
	 * Both charging and full status count as charging, so a full battery on the charger shows the
	 * charging icons. EXTRA_LEVEL is used as a percentage with no scale applied, defaulting to 0.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			boolean acCharging = plugged == BatteryManager.BATTERY_STATUS_CHARGING
					|| plugged == BatteryManager.BATTERY_STATUS_FULL;
			updateBatteryIcon(batteryLevel, acCharging);
		}
	};
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				updateWifiIcon(true);
			} else {
				updateWifiIcon(false);
			}
		}
	};

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connectivity change re-reads the mobile-data setting and redraws the icon even
			// when it did not change.
			updateDataIcon(isMobileDataEnabled());
		}
	};
	RemoteViews notificationView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Accepts only intents carrying the current token; one without the extra is rejected before
	 * the default 0 could match.
	 */
	private boolean hasReceiverToken(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_RECEIVER_TOKEN)
				&& intent.getLongExtra(EXTRA_RECEIVER_TOKEN, 0) == receiverToken;
	}

	@Override
	public void onDestroy() {
		unregisterReceivers();
		// Clearing keepPolling ends the poll loop after its current sleep.
		keepPolling = false;
		super.onDestroy();
		// A torch left on is switched off and the camera released so the flash does not stay lit
		// after the service stops.
		if (camera != null) {
			try {
				Parameters p = camera.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				camera.stopPreview();
			} finally {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		instance = this;

		Notification notification = new Notification(0, null, System.currentTimeMillis());
		notification.flags |= 0xffffffff;
		startForeground(1313, notification);
		// Set before registering because the Wi-Fi state receiver and the Wi-Fi toggle both read
		// it.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// A repeated start replaces the earlier receivers instead of adding a second set.
		unregisterReceivers();
		// The state receivers call update methods that need notificationView and
		// notificationManager from showNotification; they are delivered on the main thread after
		// this method returns, so those fields are set by then.
		registerReceivers();
		showNotification("something", 1313);
		return START_STICKY;
	}

	@SuppressLint("NewApi")
	private void showNotification(String message, int notificationId) {
		StringBuilder notificationMessage = new StringBuilder();
		notificationMessage.append("'").append(message).append("'")
				.append(" - ");

		// Create the notification
		notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher).setOngoing(true)
				.setContentTitle("Something").setContentText("text");

		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_launcher));

		Intent notificationIntent = new Intent(getApplicationContext(),
				Home.class);

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Home is opened with an extra whose key is the package name and whose value is true.
		notificationIntent.putExtra(getApplication().getPackageName(), true);

		PendingIntent intent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 123);
		notificationBuilder.setContentIntent(intent);

		notificationView = new RemoteViews(getPackageName(),
				R.layout.custom_notification);
		Drawable drawable = getResources().getDrawable(R.drawable.notif_torch);
		drawable.setAlpha(120);
		Bitmap b = drawableToBitmap(drawable);
		notificationView.setImageViewBitmap(R.id.torch_image, b);
		// A new token per call; FLAG_UPDATE_CURRENT on the three broadcast PendingIntents below
		// replaces the extras of earlier ones with the same request code and action, so existing
		// buttons carry the new token.
		receiverToken = new SecureRandom().nextLong();
		torchReceiver = new TorchReceiver();
		registerReceiver(torchReceiver, new IntentFilter("torchIntent"));
		Intent torchIntent = new Intent("torchIntent");
		torchIntent.putExtra(EXTRA_RECEIVER_TOKEN, receiverToken);
		PendingIntent torchPendingIntent = PendingIntent.getBroadcast(this, 1,
				torchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.torch_wrapper,
				torchPendingIntent);

		wifiReceiver = new WifiToggleReceiver();
		registerReceiver(wifiReceiver, new IntentFilter("wifiIntent"));
		Intent wifiIntent = new Intent("wifiIntent");
		wifiIntent.putExtra(EXTRA_RECEIVER_TOKEN, receiverToken);
		PendingIntent wifiPendingIntent = PendingIntent.getBroadcast(
				getBaseContext(), 2, wifiIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.wifi_wrapper,
				wifiPendingIntent);

		dataReceiver = new MobileDataToggleReceiver();
		registerReceiver(dataReceiver, new IntentFilter("dataIntent"));
		Intent dataIntent = new Intent("dataIntent");
		dataIntent.putExtra(EXTRA_RECEIVER_TOKEN, receiverToken);
		PendingIntent dataPendingIntent = PendingIntent.getBroadcast(this, 3,
				dataIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.data_wrapper,
				dataPendingIntent);

		Intent batteryIntent = new Intent(
				"android.intent.action.POWER_USAGE_SUMMARY");
		batteryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent batteryPendingIntent = PendingIntent.getActivity(
				getBaseContext(), 8, batteryIntent, 11);
		notificationView.setOnClickPendingIntent(R.id.battery_wrapper,
				batteryPendingIntent);

		// The more, boost and offers buttons all open Home and differ by the extra key each
		// carries.
		Intent moreIntent = new Intent(getBaseContext(), Home.class);
		moreIntent.putExtra("moreintent", 53);
		PendingIntent morePendingIntent = PendingIntent.getActivity(
				getBaseContext(), 8, moreIntent, 0);
		notificationView.setOnClickPendingIntent(R.id.more_wrapper,
				morePendingIntent);

		Intent batterySaverIntent = new Intent(getBaseContext(), Home.class);
		batterySaverIntent.putExtra("boostintent", 33);
		PendingIntent batterySaverPendingIntent = PendingIntent.getActivity(
				getBaseContext(), 7, batterySaverIntent, 0);
		notificationView.setOnClickPendingIntent(R.id.boost_wrapper,
				batterySaverPendingIntent);

		Intent appStoreIntent = new Intent(getBaseContext(), Home.class);
		appStoreIntent.putExtra("appstore", 13);
		PendingIntent appstorePendingIntent = PendingIntent.getActivity(
				getBaseContext(), 6, appStoreIntent, 0);
		notificationView.setOnClickPendingIntent(R.id.offers_wrapper,
				appstorePendingIntent);

		// Later updates change this same RemoteViews object and re-post the builder, so it must be
		// attached before the first notify.
		notificationBuilder.setContent(notificationView);
		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// And fire it
		notificationManager.notify(notificationId, notificationBuilder.getNotification());

		// The first reading and icon are set before the poller starts, so the poller only redraws
		// on a change.
		mobileDataEnabled = isMobileDataEnabled();
		updateDataIcon(mobileDataEnabled);

		// Checks mobile data once a second and redraws only when it differs, on the main thread
		// like every other redraw. The loop ends once isMobileDataEnabled or onDestroy clears
		// keepPolling, or a later showNotification draws a new token and starts its own poller.
		final Handler mainThread = new Handler();
		final long pollToken = receiverToken;
		Thread poll = new Thread(new Runnable() {
			public void run() {

				while (keepPolling && pollToken == receiverToken) {
					try {
						// An interrupted sleep is only printed and the loop goes on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					final boolean currentStatus = isMobileDataEnabled();
					if (currentStatus != mobileDataEnabled) {
						mainThread.post(new Runnable() {
							public void run() {
								updateDataIcon(currentStatus);
							}
						});
						// Updated on the poll thread right after posting, so the next pass
						// compares against the new value even before the redraw runs.
						mobileDataEnabled = currentStatus;
					}
				}
			}
		});
		poll.start();
	}

	public void registerReceivers() {
		// ACTION_BATTERY_CHANGED is sticky, so the battery receiver fires once soon after
		// registration with the current level.
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		IntentFilter wifiStateFilter = new IntentFilter();
		wifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiStateReceiver, wifiStateFilter);

		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Each unregister is wrapped on its own so a receiver that was never registered, throwing
	 * IllegalArgumentException, does not stop the others from being removed.
	 */
	public void unregisterReceivers() {
		try {
			unregisterReceiver(batteryReceiver);
		} catch (IllegalArgumentException e) {
		}

		try {
			unregisterReceiver(wifiStateReceiver);
		} catch (IllegalArgumentException e) {
		}

		try {
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException e) {
		}

		try {
			unregisterReceiver(torchReceiver);
		} catch (IllegalArgumentException e) {
		}

		try {
			unregisterReceiver(dataReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			unregisterReceiver(wifiReceiver);
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * Method to show the battery level in a TextView, and update the batteryIcon
	 * ImageView based on the battery level and charging status
	 * 
	 * @param level
	 *            the current battery level
	 * @param acCharging
	 *            whether or not the device is charging
	 */
	private void updateBatteryIcon(int level, boolean acCharging) {
		// set text on the TextView to show the battery level
		notificationView.setTextViewText(R.id.battery_text,
				Integer.toString(batteryLevel) + "%");

		// Example: level 60 not charging fails 95 and 72, matches 56 and shows level_4; below 8
		// shows the empty frame. The charging icons use the same bands.
		if (!acCharging) {
			if (level >= 95) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_battery_level_6);
			} else if (level >= 72) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_battery_level_5);
			} else if (level >= 56) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_battery_level_4);
			} else if (level >= 40) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_battery_level_3);
			} else if (level >= 24) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_battery_level_2);
			} else if (level >= 8) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_battery_level_1);
			} else {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_battery_frame);
			}
		} else {
			// show charging battery
			if (level >= 95) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_charging_6);
			} else if (level >= 72) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_charging_5);
			} else if (level >= 56) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_charging_4);
			} else if (level >= 40) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_charging_3);
			} else if (level >= 24) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_charging_2);
			} else if (level >= 8) {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_charging_1);
			} else {
				notificationView.setImageViewResource(R.id.battery_image,
						R.drawable.notif_charging_frame);
			}
		}
		notificationManager.notify(1313, notificationBuilder.getNotification());
	}

	/**
	 * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap so the alpha set by
	 * callers is kept; Bitmap.createBitmap throws for a drawable with no intrinsic size, which
	 * reports -1.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Method to update the WiFi icon
	 * 
	 * @param enabled
	 *            whether or not WiFi is currently enabled
	 */
	private void updateWifiIcon(boolean enabled) {
		wifiEnabled = enabled;

		Drawable drawable = getResources().getDrawable(R.drawable.notif_wifi);
		// Same rule as the torch icon: full opacity when on, alpha 120 when off.
		if (enabled) {
			drawable.setAlpha(255);
		} else {
			drawable.setAlpha(120);
		}
		Bitmap b = drawableToBitmap(drawable);
		notificationView.setImageViewBitmap(R.id.wifi_image, b);
		notificationManager.notify(1313, notificationBuilder.getNotification());
	}

	private void updateDataIcon(boolean enabled) {
		dataEnabled = enabled;
		Drawable drawable = getResources().getDrawable(R.drawable.notif_data);
		if (enabled) {
			drawable.setAlpha(255);
		} else {
			drawable.setAlpha(120);
		}
		Bitmap b = drawableToBitmap(drawable);
		notificationView.setImageViewBitmap(R.id.data_image, b);
		notificationManager.notify(1313, notificationBuilder.getNotification());
	}

	/**
	 * Calls ConnectivityManager's hidden getMobileDataEnabled by reflection on the runtime class;
	 * any failure leaves the result false.
	 */
	public boolean isMobileDataEnabled() {
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessible private API
			keepPolling = false;

		}
		return mobileDataEnabled;
	}

	/**
	 * Mode 1 calls setMobileDataEnabled(boolean) on the manager's internal mService object and, if
	 * any step throws, recurses once with mode 2. Other modes try the (String, boolean) overload
	 * with this package name, and if that throws too, open the data roaming settings screen
	 * instead. Recursion stops at depth two because this branch never recurses.
	 */
	private void setMobileDataEnabled(boolean enabled, int mode) {
		if (mode == 1) {
			try {
				ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				final Class<?> conmanClass = Class.forName(cm.getClass()
						.getName());
				final Field ifaceField = conmanClass
						.getDeclaredField("mService");
				ifaceField.setAccessible(true);
				final Object iface = ifaceField.get(cm);

				final Class<?> iConnectivityManagerClass = Class
						.forName(iface.getClass().getName());
				final Method setMobileDataEnabledMethod = iConnectivityManagerClass
						.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iface, enabled);

			} catch (Exception e) {

				setMobileDataEnabled(enabled, 2);

			}
		} else {
			try {
				final Class[] cArg = new Class[2];
				cArg[0] = String.class;
				cArg[1] = Boolean.TYPE;

				ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				final Class<?> conmanClass = Class.forName(cm.getClass()
						.getName());
				final Field ifaceField = conmanClass
						.getDeclaredField("mService");
				ifaceField.setAccessible(true);
				final Object iface = ifaceField.get(cm);

				final Class<?> iConnectivityManagerClass = Class
						.forName(iface.getClass().getName());
				final Method setMobileDataEnabledMethod = iConnectivityManagerClass
						.getDeclaredMethod("setMobileDataEnabled", cArg);

				setMobileDataEnabledMethod.setAccessible(true);
				Object[] parameters = new Object[2];
				parameters[0] = getPackageName();
				parameters[1] = enabled;
				setMobileDataEnabledMethod.invoke(iface, parameters);
			} catch (Exception e) {
				Intent intent = new Intent(
						"android.settings.DATA_ROAMING_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent != null) {
					startActivity(intent);
				}

			}
		}

	}
}
