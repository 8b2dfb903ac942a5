/*
 * Runs the launcher's home screen. onCreate loads the saved icon layout, computes the 4 x 4 grid
 * metrics, shows a fading loading overlay, registers wallpaper, package and daily calendar
 * receivers, and starts background services. Pages live in a view pager whose adapter and activity
 * reference are held in the shared application object and static fields, so other launcher classes
 * reach them directly. addNewPage enters edit mode by appending a spare page, and discardNewPage
 * leaves it by dropping pages, renumbering the rest and persisting through saveLayout. onResume
 * applies the chosen wallpaper or a camera preview, and counts resumes to prompt for a rating and
 * to check the store listing for an update link now and then.
 */
package i9.goldbrick.i9launcher.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvolin.BoostActivity;
import com.galvolin.MoreActivity;
import com.galvolin.NotificationService;
import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.StartAppSDK;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.CustomViewPager;
import com.viewpagerindicator.PageIndicator;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.SettingsActivity;
import i9.goldbrick.i9launcher.common.AppSettings;
import i9.goldbrick.i9launcher.common.AppStateManager;
import i9.goldbrick.i9launcher.common.BitmapUtil;
import i9.goldbrick.i9launcher.common.DrawableWrapper;
import i9.goldbrick.i9launcher.common.FakeHome;
import i9.goldbrick.i9launcher.common.HomeHelper;
import i9.goldbrick.i9launcher.common.ParseService;
import i9.goldbrick.i9launcher.common.RestartService;
import i9.goldbrick.i9launcher.launcher.listeners.IconLongClickListener;
import i9.goldbrick.i9launcher.layout.AppItem;
import i9.goldbrick.i9launcher.layout.GridMetrics;
import i9.goldbrick.i9launcher.layout.LayoutConfig;
import i9.goldbrick.i9launcher.layout.Page;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class Home extends FragmentActivity {

	/**
	 * Grid sizes computed once in configureScreenInfo and read statically by other classes; null
	 * until onCreate has run.
	 */
	public static GridMetrics screenInfo;

	/**
	 * Shared statically and assigned by reloadPages from the layout's view; it is null until then,
	 * which is why onResume and onPause test it.
	 */
	public static CustomViewPager pager;
	private static PageIndicator pageIndicator;
	public int folderCounter = 0;
	/**
	 * The spare page appended for edit mode; reuseNewPage decides whether addNewPage appends this
	 * same fragment again or builds a fresh one.
	 */
	public static IconPageFragment newPage;
	public static boolean reuseNewPage;
	public static int pageState = 0;
	public static int dragState = 0;
	private boolean transparentWallpaper;
	private Camera camera;
	private CameraPreview cameraPreview;
	private FrameLayout cameraContainer;
	public DockLayout dock;
	public SharedPreferences prefs;
	public FolderLayout openFolderLayout = null;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private final BroadcastReceiver packageReceiver = new PackageChangeReceiver();
	public boolean pendingRestore = false;
	public boolean folderOpen = false;

	public static FragmentActivity home;
	public static RelativeLayout bigFolderContainer;
	private HomeHelper helper;
	/**
	 * Last wallpaper key applied; onResume and onRestoreInstanceState set it to null so the
	 * background is rebuilt.
	 */
	private static String lastWallpaperKey;
	public static boolean packageChanged;
	private BroadcastReceiver calendarReceiver;
	private PendingIntent calendarIntent;
	private AlarmManager alarmManager;

	/**
	 * Static, so the selection is shared by every Home instance through the getter and setter
	 * below.
	 */
	private static IconLayout selectedIcon = null;

	public IconLayout openFolderIcon;
	/**
	 * Resume counter toward the rating prompt; loaded in onCreate and written back only in
	 * onDestroy.
	 */
	int rateCount;
	boolean showRatePopup;
	boolean showSetDefaultPopup;
	/**
	 * Created in onCreate and used to poll for the app store icon.
	 */
	Handler handler;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(final String name, final Context context,
	    final AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final MyApplication application = MyApplication.getInstance();
		// Published early so other classes can reach this activity through the application object.
		application.home = this;

		// The "restored" flag is put in by onSaveInstanceState, so it is present when the system
		// recreates this activity. finish() only schedules the close and does not return, so the
		// rest of onCreate still runs for this instance.
		if ((savedInstanceState != null)
		    && savedInstanceState.getBoolean("restored", false)) {
			// we were restarted
			startService(new Intent(getApplicationContext(), RestartService.class));

			finish();
		}

		// Started only when no running service has the same class name, as checked by
		// isServiceRunning.
		if (!isServiceRunning(ParseService.class)) {
			startService(new Intent(getApplicationContext(), ParseService.class));
		}

		handler = new Handler();
		// The extra values 13, 33 and 53 select which follow-up action runs; onNewIntent handles
		// the same values when the activity already exists.
		if (getIntent().getIntExtra("appstore", 0) == 13) {
			// Icons load after onCreate, so the runnable reschedules itself every 100 ms until
			// IconLayout.lastAppStoreIcon is set, then clicks it once.
			Runnable r = new Runnable() {
			  @Override
			  public void run() {
				  if (IconLayout.lastAppStoreIcon != null)
				  {
					  IconLayout.lastAppStoreIcon.performClick();
				  } else
				  {   // wait a little bit to get a icon layout loaded
					  handler.postDelayed(this, 100);
				  }
			 }
		 };
			handler.postDelayed(r, 100);
		}
		// boost activity intent
		if (getIntent().getIntExtra("boostintent", 0) == 33) {
			openBoostActivity();
		}

		// more activity intent
		if (getIntent().getIntExtra("moreintent", 0) == 53) {
			openMoreActivity();
		}

		if (!isServiceRunning(ParseService.class)) {
			startService(new Intent(getApplicationContext(), ParseService.class));
		}

		// launcher_prefs holds the page index, wallpaper choice, popup flags and rating counter
		// used across this class.
		prefs = getSharedPreferences("launcher_prefs", MODE_PRIVATE);

		// Falls back to "value_shake" when no animation has been chosen.
		AppStateManager.animationType = prefs.getString(
		    getString(R.string.preferences_animation_key), "value_shake");

		// check if notification service is enabled and start if needed
		if (prefs.getBoolean(
		    getString(R.string.preferences_launch_notification_key), true)) {
			// The notification service starts unless the preference is turned off; the default is
			// on.
			startService(new Intent(getApplicationContext(),
			    NotificationService.class));
		}

		// Loaded before configureScreenInfo and setContentView, so the layout model is ready when
		// pages are built from it.
		MyApplication.getInstance().loadLayout();

		// init start app ads
		StartAppSDK.init(this, application.getLoader().getString("sa_dev_id", "YOUR_STARTAPP_DEV_ID"),
		    application.getLoader().getString("sa_app_id", "YOUR_STARTAPP_APP_ID"), false);

		configureScreenInfo();

		// Static fields outlive the activity, so they are reset for each new instance: page 0, no
		// spare page, edit mode off.
		AppStateManager.getInstance();
		pageState = 0;
		packageChanged = false;
		newPage = null;
		reuseNewPage = true;
		application.startPage = 0;
		application.editMode = false;

		// Key presses that nothing else handles start a local search.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		setContentView(R.layout.home);

		// loading screen
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// The loading screen is laid over the content inside parentcontainer and removed by the
		// timer below.
		final RelativeLayout loadingScreen = (RelativeLayout) inflater.inflate(
		    R.layout.loading_screen, null);
		loadingScreen.setLayoutParams(new ViewGroup.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT));

		ViewGroup vg = (ViewGroup) findViewById(R.id.parentcontainer);
		vg.addView(loadingScreen);

		final RelativeLayout innerLayout = (RelativeLayout) loadingScreen
		    .findViewById(R.id.inner_layout);
		// Runs 4000 ms with a tick every 100 ms, about 40 ticks. The background alpha falls from
		// 200 by 5 per tick and reaches 100 after 20 ticks. From then on the inner layout's alpha
		// also drops by 0.1 per tick and reaches about 0 around tick 30.
		CountDownTimer t = new CountDownTimer(4000, 100) {
			float i = 1.0f;
			int y = 200;

			@Override
			public void onTick(final long millisUntilFinished) {
				y -= 5;
				loadingScreen.getBackground().setAlpha(y);
				if (y < 100) {
					i -= 0.1f;
					innerLayout.setAlpha(i);
				}
			}

			@Override
			public void onFinish() {
				((ViewGroup) findViewById(R.id.parentcontainer))
				    .removeView(loadingScreen);
				// The set-as-default popup waits until the loading screen is gone so it is not
				// hidden under it.
				if (showSetDefaultPopup) {
					showSetAsDefaultPopup();
				}
			}
		};
		t.start();

		// Container for enlarged folders, shared statically.
		bigFolderContainer = (RelativeLayout) findViewById(R.id.bigfoldercontainer);

		// These receivers are unregistered in onDestroy; registration and unregistration must stay
		// paired, since unregisterReceiver throws for a receiver that is not registered.
		registerWallpaperReceivers();
		initHelper();

		dock = (DockLayout) findViewById(R.id.faves_and_recents);

		// Holds the live camera preview used by the "transparent" wallpaper option.
		cameraContainer = ((FrameLayout) findViewById(R.id.camSurface));

		FlurryAgent.init(this, MyApplication.getInstance().getLoader().getString("flurry_key", "YOUR_FLURRY_API_KEY"));

		// Static reference that enterFolderMode and exitFolderMode use to find the page indicator.
		home = this;

		// Calendar icon refresh just before midnight
		Calendar calendar = Calendar.getInstance();
		// The first alarm is set for 23:59:59 today; if that moment has already passed,
		// AlarmManager delivers the RTC alarm right away.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);

		// On each alarm the calendar icon is rebuilt from the stock drawable and mask so it shows
		// the new day. The next alarm is then set for the same time on the following day.
		calendarReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if (AppIconView.calendarView != null) {
					AppIconView.calendarView.icon = getApplicationContext().getResources()
					    .getDrawable(R.drawable.ic_calendar);

					final Bitmap mask = BitmapFactory.decodeResource(getResources(),
					    R.drawable.icon_mask);

					// The mask is scaled to the icon size only when the dimensions differ; the
					// original is then recycled because only the scaled copy is used.
					Bitmap scaledMask = mask;
					if ((AppIconView.calendarView.iconWidth != mask.getWidth())
					    || (AppIconView.calendarView.iconHeight != mask.getHeight())) {
						scaledMask = Bitmap.createScaledBitmap(mask,
						    AppIconView.calendarView.iconWidth,
						    AppIconView.calendarView.iconHeight, true);
						mask.recycle();
					}

					AppIconView.calendarView.iconBuilt = false;
					AppIconView.calendarView.drawIcon(getApplicationContext(),
					    AppIconView.calendarView.iconWidth,
					    AppIconView.calendarView.iconHeight, scaledMask);
					AppIconView.calendarView
					    .setImageDrawable(AppIconView.calendarView.icon);
					AppIconView.calendarView.requestLayout();

					// The next redraw is the same time tomorrow.
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
					    calendarIntent);
				}
			}
		};
		// The receiver and the PendingIntent share the same custom action string, which ties the
		// alarm to this receiver; both are released in onDestroy.
		registerReceiver(calendarReceiver, new IntentFilter("com.calendar.cucu"));
		calendarIntent = PendingIntent.getBroadcast(this, 0, new Intent(
		    "com.calendar.cucu"), 0);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
		    calendarIntent);
		// prompt for rating
		showRatePopup = prefs.getBoolean("showRatepopup", true);
		rateCount = prefs.getInt("showRateCount", 0);
		showSetDefaultPopup = prefs.getBoolean("showSetasdefaultPopup", true);
	}

	/**
	 * Fills a GridMetrics with the display size and the 4 x 4 cell, icon and label sizes, then
	 * stores it in screenInfo. Example: a 1080 px page with a 16 px margin gives cells (1080 - 32)
	 * / 4 = 262 px wide, and icons at most 262 * 0.55 = 144 px, capped by the icon width
	 * dimension.
	 */
	@SuppressLint("NewApi")
	private void configureScreenInfo() {
		final GridMetrics metrics = new GridMetrics();

		final Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13; older devices fall back to the deprecated getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			final Point size = new Point();
			display.getSize(size);
			metrics.setPageWidth(size.x);
			metrics.setPageHeight(size.y);
		} else {
			// deprecated methods are needed for backwards compatibility
			metrics.setPageWidth(display.getWidth());
			metrics.setPageHeight(display.getHeight());
		}

		// start grid layout, a 4 x 4 grid
		final int margin = (int) getResources().getDimension(
		    R.dimen.launcher_container_margin);

		int cellWidth = ((int) (metrics.getPageWidth() - 2 * getResources()
		    .getDimension(R.dimen.launcher_container_margin)))
		    / 4;

		// Cell height is the page height minus the dock, status bar, indicator and both margins,
		// split into 4 rows in float and then truncated.
		int cellHeight = (int) ((metrics.getPageHeight()
		    - getResources().getDimension(R.dimen.dock_height)
		    - getResources().getDimension(R.dimen.status_bar_height)
		    - getResources().getDimension(R.dimen.indicator_height) - 2 * getResources()
		    .getDimension(R.dimen.launcher_container_margin)) / 4.0f);

		metrics.setCellWidth(cellWidth);
		metrics.setCellHeight(cellHeight);

		// Icons are square and take the smallest of the configured icon width and 55% of either
		// cell side, so an icon never fills its cell.
		final int iconDimen = (int) Math.min(
		    getResources().getDimension(R.dimen.launcher_app_icon_width),
		    Math.min(cellWidth * 0.55, cellHeight * 0.55));

		metrics.setIconWidth(iconDimen);
		metrics.setIconHeight(iconDimen);

		metrics.setPadding(margin);

		// Label width is one column of the page less the margins; label height is derived from the
		// cell width, not from a height.
		metrics
		    .setLabelWidth((metrics.getPageWidth() - (2 * margin))
		        / 4);
		metrics.setLabelHeight((metrics.getCellWidth() - (2 * margin))
		    / 4);
		screenInfo = metrics;
	}

	public static GridMetrics getScreenInfo() {
		return screenInfo;
	}

	/**
	 * Opens the default camera and rotates its preview by 90 degrees; any failure, including a
	 * camera already in use, is swallowed.
	 */
	public static Camera openCamera() {
		Camera camera = null;

		try {
			camera = Camera.open();

			camera.setDisplayOrientation(90);
		} catch (Exception e) {
		}

		// returns null on failure.
		return camera;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans onStart to onStop.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// extras may be null, in which case getInt throws and the catch skips that check. Each
		// check has its own try so one failure does not stop the others.
		Bundle extras = intent.getExtras();

		// appstore refresh
		try {
			if (extras.getInt("appstore") == 13)
			{
				if (IconLayout.lastAppStoreIcon != null)
				{
					IconLayout.lastAppStoreIcon.performClick();
				}
			}
		} catch (Exception exception) {

		}

		// boost activity intent
		try {
			if (extras.getInt("boostintent") == 33) {
				openBoostActivity();
			}
		} catch (Exception exception) {

		}

		// more activity intent
		try {
			if (extras.getInt("moreintent") == 53) {
				openMoreActivity();
			}
		} catch (Exception exception) {

		}

		// Pressing home while this activity is shown delivers ACTION_MAIN again, and any open
		// panels are closed.
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			final Window window = getWindow();
			window.closeAllPanels();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes onCreate's registrations and alarm. Static icon references are cleared so later
		// code does not use views from this destroyed activity.
		unregisterReceiver(wallpaperReceiver);
		unregisterReceiver(packageReceiver);
		alarmManager.cancel(calendarIntent);
		unregisterReceiver(calendarReceiver);
		AppIconView.calendarView = null;
		IconLayout.lastAppStoreIcon = null;

		// The rating counter is persisted only here.
		prefs.edit().putInt("showRateCount", rateCount).commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (pager != null) {
			// Returns to the page saved by onPause.
			pager.setCurrentItem(prefs.getInt("currentPage", 0));
		}
		// The status bar placeholder is hidden and collapsed to zero height, and the fullscreen
		// flag is cleared so the system status bar shows.
		findViewById(R.id.status_bar_ct).setVisibility(View.INVISIBLE);
		findViewById(R.id.status_bar_ct).getLayoutParams().height = 0;
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final String wallpaperKey = prefs.getString(
		    getString(R.string.preferences_launch_wallpaper_key),
		    getString(R.string.preferences_launch_wallpaper_default));

		lastWallpaperKey = null; // forces the wallpaper to be reloaded

		// Load and display the wallpaper if needed
		if ((lastWallpaperKey == null) || (lastWallpaperKey != wallpaperKey)) {
			// Three cases: "custom" shows the system wallpaper, "transparent" switches to a live
			// camera preview, and any other key names an image in the wallpapers asset folder.
			if (wallpaperKey.equals("custom")) {
				transparentWallpaper = false;

				final Drawable wallpaperDrawable = peekWallpaper();

				// When no system wallpaper can be read, it is cleared and the bundled main_bg is
				// used.
				if (wallpaperDrawable == null) {
					try {
						clearWallpaper();
					} catch (IOException e) {
						Log.e("Home", "Failed to clear wallpaper " + e);
					}

					getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
				} else {
					getWindow().setBackgroundDrawable(
					    new DrawableWrapper(wallpaperDrawable));
				}
			} else if (wallpaperKey.equals("transparent")) {
				transparentWallpaper = true;
			} else {
				transparentWallpaper = false;

				try {
					final Display display = getWindowManager().getDefaultDisplay();
					// The bitmap is decoded for a landscape size, with the longer side as width: a
					// 1080 x 1920 screen requests 1920 x 1080. Any decode failure falls back to
					// main_bg.
					final int width = Math.max(display.getWidth(), display.getHeight());
					final int height = Math.min(display.getWidth(), display.getHeight());
					final Bitmap wallpaperBitmap = BitmapUtil
					    .decodeSampledStream(width, height,
					        getAssets().open("wallpapers/" + wallpaperKey), null);
					final Drawable wallpaperDrawable = new BitmapDrawable(getResources(),
					    wallpaperBitmap);

					getWindow().setBackgroundDrawable(wallpaperDrawable);
				} catch (Exception e) {
					getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
				}
			}

			lastWallpaperKey = wallpaperKey;

		}

		// The camera is opened at most once per resume cycle; onPause releases it and removes the
		// preview.
		if ((camera == null) && transparentWallpaper) {
			camera = openCamera();
			if (camera != null) {
				cameraPreview = new CameraPreview(this, camera);
				cameraContainer.addView(cameraPreview);
			}
		}

		this.periodicPushCheck();

		// ask to rate
		if (showRatePopup) {
			rateCount++;
			if (rateCount == 10) {
				rateCount = 0;
				showRateDialog();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		final MyApplication application = MyApplication.getInstance();

		if (pager != null) {
			// commit writes synchronously, so the page index is stored before the activity can be
			// killed.
			prefs.edit().putInt("currentPage", pager.getCurrentItem()).commit();
		}

		if (helper != null) {
			helper.release();
		}

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Screen state decides whether to leave edit mode: a pause caused by the screen turning
		// off resets the launcher, while a pause for another app keeps edit mode.
		final boolean screenOn = pm.isScreenOn();

		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;

			if (cameraPreview != null) {
				cameraContainer.removeView(cameraPreview);
			}
		}

		if ((pager != null) && (application.pageAdapter != null)) {

			// Every branch ends with discardNewPage(false); in edit mode an open folder is closed
			// first.
			if (!screenOn) {
				if (!folderOpen) {
					// discard any 'new page' we're still showing the user, the screen
					// was turned off
					discardNewPage(false);
				} else if (application.editMode) {
					final IconPageFragment current = MyApplication.getInstance().pageAdapter.fragments
					    .get(pager.getCurrentItem());
					if (current.folderOpened) {
						current.closeFolder(false);
					}
					discardNewPage(false);
					
				}
				else
				{
					discardNewPage(false);
				}
			}

			// The layout is saved on every pause once the pager and adapter exist.
			saveLayout();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Forces onResume to reload the wallpaper after recreation.
		lastWallpaperKey = null;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to detect recreation by the system.
		outState.putBoolean("restored", true);
	}

	private void registerWallpaperReceivers() {

		final IntentFilter wallpaperFilter = new IntentFilter(
		    Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, wallpaperFilter);

		// Also watch for package changes, as this can spawn new icons into the
		// view
		final IntentFilter packageFilter = new IntentFilter(
		    Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so the filter needs this scheme to match any of
		// them.
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {

		// Home is consumed on both key down and key up, so the system never handles it here. Back
		// is consumed too, so onBackPressed is not reached through this path.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_HOME:
					return true;
				case KeyEvent.KEYCODE_BACK:
					// back closes an open folder, else leaves the new page mode
					final IconPageFragment current = MyApplication
					    .getInstance().pageAdapter.fragments.get(pager.getCurrentItem());
					if (current.folderOpened) {
						current.closeFolder(false);

					} else {
						discardNewPage(false);
					}
					return true;

				default:
					break;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_HOME:
					if (!event.isCanceled()) {

					}
					return true;
				case KeyEvent.KEYCODE_BACK:
					if (!event.isCanceled()) {
					}
					return true;
				default:
					break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Enters edit mode by appending a spare page at the end. A new fragment takes the next index
	 * and copies page 0's size; when reuseNewPage is true, the existing fragment is appended again
	 * instead. All pages then refresh their icons and states, and the dock enters edit mode around
	 * the given icon.
	 */
	public void addNewPage(final IconLayout iconLayout, final boolean animate) {
		// animate not used
		final MyApplication application = MyApplication.getInstance();

		application.editMode = true;

		if ((newPage == null) || !reuseNewPage) {
			 newPage = new IconPageFragment();

			newPage.fragmentIndex = application.pageAdapter.getCount();

			application.pageAdapter.addPage(newPage);

			newPage.fragmentWidth = application.pageAdapter.getPage(0).fragmentWidth;
			newPage.fragmentHeight = application.pageAdapter.getPage(0).fragmentHeight;

			reuseNewPage = true;
		} else {
			application.pageAdapter.addPage(newPage);
		}

		pageIndicator.notifyDataSetChanged();

		for (int x = 0; x < application.pageAdapter.getCount(); x++) {
			application.pageAdapter.fragments.get(x).refreshIcons();
			application.pageAdapter.fragments.get(x).refreshIconStates();
		}

		dock.startEditMode(iconLayout);
	}

	/**
	 * Leaves edit mode and does nothing if edit mode is already off. The last page is removed when
	 * its container has exactly two children; otherwise reuseNewPage is cleared so the next
	 * addNewPage builds a fresh fragment.
	 */
	public void discardNewPage(final boolean dragged) {
		final MyApplication application = MyApplication.getInstance();
		if (application.editMode) {
			application.editMode = false;

			if (application.pageAdapter.fragments.get(application.pageAdapter.getCount() - 1).container
			    .getChildCount() == 2)
			{
				application.pageAdapter.removePage(application.pageAdapter.getCount() - 1); // remove page
				pageIndicator.notifyDataSetChanged();
			} else {
				reuseNewPage = false;
			}

			MyApplication.getInstance().editMode = false;

			// For any page whose container has exactly two children, every later page's index
			// drops by one and its icons' page numbers follow. Example: with pages 0, 1 and 2, if
			// page 1 matches, page 2 becomes 1. The layout is then saved and the pages rebuilt.
			boolean layoutShouldBeSaved = false;
			for (int n = 0; n < application.pageAdapter.getCount(); n++) {
				application.pageAdapter.fragments.get(n).refreshIconStates();
				for (IconLayout icon : application.pageAdapter.fragments.get(n).icons) {
					if (icon.isFolder()) {
						// A folder icon's container holds its FolderLayout as the first child, and
						// the states of every folder page are refreshed too.
						FolderLayout f = (FolderLayout) icon.iconContainer.getChildAt(0);
						for (int i = 0; i < f.adapter.getCount(); i++) {
							f.adapter.fragments.get(i).refreshIconStates();
						}
					}
				}

				// Exceptions during renumbering are swallowed, and that page is left as it is.
				try {
					if (application.pageAdapter.fragments.get(n).container.getChildCount() == 2)
					{
						for (int x = n + 1; x < application.pageAdapter.getCount(); x++) {
							application.pageAdapter.fragments.get(x).fragmentIndex -= 1;
							for (int item = 0; item < application.pageAdapter.fragments.get(x).icons.size(); item++) {

								application.pageAdapter.fragments.get(x).icons.get(item).appItem.page = application.pageAdapter.fragments
								    .get(x).fragmentIndex;
							}

						}

						layoutShouldBeSaved = true;
					}
				} catch (Exception e) {

				}
			}

			// make sure we persist the new layout
			if (layoutShouldBeSaved) {
				// Saved before the adapter is cleared, because saveLayout reads the adapter's
				// fragments; reloadPages then rebuilds the pages from the saved layout.
				saveLayout();
				newPage = null;
				application.pageAdapter.clearPages();
				reloadPages();

			}
			// hide / show icons in all pages
			dock.stopEditMode();

			AppStateManager.getInstance().reset();

			// Makes visible again the inner wrapper of the icon that was hidden during a long
			// press.
			if (IconLongClickListener.pressedLayout != null) {
				IconLongClickListener.pressedLayout.getInnerWrapper().setVisibility(View.VISIBLE);
				IconLongClickListener.pressedLayout = null;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Menu ids 3 to 7 must match the cases in onOptionsItemSelected. Id 4 has no case and
		// falls to the default branch, where its attached intent opens system settings.
		MenuItem settings = menu.add(0, 3, 0, R.string.launchersettings);

		MenuItem systemSettings = menu.add(0, 4, 0, R.string.systemsettings);

		systemSettings.setIntent(new Intent("android.settings.SETTINGS"));

		menu.add(0, 5, 0, getString(R.string.preferences_more_apps_title));
		menu.add(0, 6, 0, getString(R.string.preferences_rate_title));
		menu.add(0, 7, 0, getString(R.string.preferences_feedback_title));

		settings.setActionView(R.layout.pref_arrow);

		settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		final MyApplication application = MyApplication.getInstance();

		switch (item.getItemId()) {
			case 2:
				startActivity(
				    Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				        "pick wall"));
				break;

			case 3:
				startActivity(new Intent(this, SettingsActivity.class));
				break;

			case 5:
				// Delegates to the ad icon's own click handling, so AppIconView.adIcon must exist.
				AppIconView.adIcon.performClick();
				break;

			case 6:
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				final String pkgName = getApplicationContext().getPackageName();
				// The market: scheme opens a store app. Without one, startActivity throws
				// ActivityNotFoundException and the web URL from resources is used instead.
				try {
					intent.setData(Uri.parse("market://details?id=" + pkgName));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Fall back on Google play website
					final String url_market = getString(R.string.playstore_url);
					intent.setData(Uri.parse(url_market + "?id=" + pkgName));
					startActivity(intent);
				}
				break;

			case 7:

				final Intent generateFeedback = new Intent(Intent.ACTION_VIEW);

				String feedbacksubject = application.getLoader().getString("title",
				    "app title");

				// a simplistic email client uri
				final String emailUri = Uri.encode(application.getLoader().getString(
				    "support_email", "support@example.com"));
				final String mailTo = "mailto:" + emailUri + "?subject="
				    + Uri.encode("Feedback " + feedbacksubject);

				generateFeedback.setData(Uri.parse(mailTo));

				startActivity(generateFeedback);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void initHelper() {
		helper = new HomeHelper(this);
	}

	/**
	 * Rebuilds the pager and a new adapter from the application's layout while keeping the page
	 * index. The index is read from the old pager, or from the saved currentPage preference when
	 * there is no pager yet. pageIndicator is reassigned only after the adapter is built from its
	 * previous value.
	 */
	public void reloadPages() {
		dock.reload();

		MyApplication application = MyApplication.getInstance();

		// restore the pager position to the page previously loaded,
		// as opposed to the beginning of the view pager
		int page = 0;
		if (pager != null) {
			page = pager.getCurrentItem();
		} else {
			page = prefs.getInt("currentPage", 0);
		}

		// re-assign the pager
		pager = (CustomViewPager) findViewById(R.id.all_apps);
		// A limit of 100 keeps up to 100 pages on each side of the current one in memory, so in
		// practice every page's fragment stays alive.
		pager.setOffscreenPageLimit(100);
		application.pageAdapter = new AppSettings(this, pager, pageIndicator);

		// Layout page i fills adapter page i, so the adapter must already hold one fragment per
		// layout page.
		for (int i = 0; i < application.getLayout().pages.size(); i++) {
			Page p = application.getLayout().pages.get(i);
			IconPageFragment ic = application.pageAdapter.getPage(i);
			for (int j = 0; j < p.apps.size(); j++) {
				ic.addAppInfo(p.apps.get(j));
			}
		}

		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(pager);
		pager.setCurrentItem(page);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Moves by incr pages with animation only when the target index is in range; from page 0 with
	 * incr -1, nothing happens.
	 */
	public void scrollPage(final int incr) {
		MyApplication application = MyApplication.getInstance();
		final int newPage = pager.getCurrentItem() + incr;

		if ((newPage >= 0) && (newPage < application.pageAdapter.getCount())) {
			pager.setCurrentItem(pager.getCurrentItem() + incr, true);
		}
	}

	/**
	 * While a folder is open, paging is disabled and the dock slides down by its own height;
	 * exitFolderMode reverses each step.
	 */
	public void enterFolderMode() {
		pager.pagingEnabled = false;
		animateDock(0, 1);
		dock.setCanDragIcons(false);
		home.findViewById(R.id.indicator).setVisibility(View.GONE);

	}

	public void exitFolderMode() {

		pager.pagingEnabled = true;
		animateDock(1, 0);
		dock.setCanDragIcons(true);
		home.findViewById(R.id.indicator).setVisibility(View.VISIBLE);

	}

	/**
	 * from and to are fractions of the dock's own height on the y axis: 0 is its normal place and
	 * 1 is one full height lower. fillAfter keeps the end position after the 200 ms run.
	 */
	public void animateDock(float from, float to) {
		dock.setVisibility(View.VISIBLE);

		TranslateAnimation transAnim = new TranslateAnimation(
		    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
		    Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);

		AnimationSet anSet = new AnimationSet(false);
		anSet.setDuration(200);
		anSet.addAnimation(transAnim);

		anSet.setFillAfter(true);
		dock.startAnimation(anSet);
	}

	public IconLayout getSelectedIcon() {
		return selectedIcon;
	}

	public void setSelectedIcon(IconLayout icon) {
		selectedIcon = icon;
	}

	/**
	 * Persists the current pages, folders and dock to the layout storage.
	 */
	public void saveLayout() {

		// A snapshot is built in a fresh LayoutConfig; any exception while reading the views
		// aborts without touching the stored layout.
		LayoutConfig config = new LayoutConfig();


		try
		{
			int counter = 0;

			
			for (int i = 0; i < MyApplication.getInstance().pageAdapter.getCount(); i++)
			{
				Page page = new Page();

				ArrayList<AppItem> apps = new ArrayList<AppItem>();

				for (int j = 0; j < MyApplication.getInstance().pageAdapter.fragments.get(i).icons.size(); j++)
				{
			// For a folder, the children list is rebuilt from the folder's pages, with one child
			// page per non-empty folder page. The folder item itself is still added to the page
			// below.
			if (MyApplication.getInstance().pageAdapter.fragments.get(i).icons.get(j).isFolder()) {
							  MyApplication.getInstance().pageAdapter.fragments.get(i).icons.get(j).appItem.children.clear();

							  FolderLayout f = (FolderLayout) ((ViewGroup) MyApplication.getInstance().pageAdapter.fragments.get(i).icons.get(j).findViewById(R.id.icon_container)).getChildAt(0);

							  for (int n = 0; n < f.adapter.getCount(); n++) {
								  if (f.adapter.fragments.get(n).icons.size() == 0) {
									  continue;
								  }

								  Page p = new Page();


								  MyApplication.getInstance().pageAdapter.fragments.get(i).icons.get(j).appItem.children.add(p);

								  for (int folderPageNr = 0; folderPageNr < f.adapter.fragments.get(n).icons.size(); folderPageNr++) {

									  p.apps.add(f.adapter.fragments.get(n).icons
											  .get(folderPageNr).appItem);

								  }
							  }
							  
			}


					apps.add(MyApplication.getInstance().pageAdapter.fragments.get(i).icons.get(j).appItem);
				}

				page.apps = apps;
				// Only pages with apps are kept, and positions count up without gaps: pages
				// holding 3, 0 and 2 apps are saved as positions 0 and 1.
				page.position = counter;


				if (page.apps.size() > 0) {
					config.pages.add(page);
					counter++;
				}
			}
			
			// The dock is saved as a single page of its apps.
			Page page = new Page();

			ArrayList<AppItem> apps = new ArrayList<AppItem>();
			for (int i = 0; i < dock.getApplications().size(); i++) {
				apps.add(dock.getApplications().get(i).appItem);
			}

			page.apps = apps;
			config.dock.add(page);
			
		}
		catch(Exception ex)
		{
			return;
		}
		// Because empty pages were dropped above, this returns when every page is empty, so an
		// empty home screen never overwrites the stored layout.
		if (config.pages == null || config.pages.size() == 0 || config.pages.get(0).apps == null || config.pages.get(0).apps.size() < 1) {
			return;
		}

		// The in-memory layout is replaced first, then serialized to JSON and written to the
		// model's config file.
		MyApplication.getInstance().getLayout().dock.clear();
		MyApplication.getInstance().getLayout().pages.clear();
		MyApplication.getInstance().getLayout().pages.addAll(config.pages);
		MyApplication.getInstance().getLayout().dock.add(config.dock.get(0));

		MyApplication.getInstance().getModel().writeFile(MyApplication.getInstance().getModel().CONFIG_FILE,
		    MyApplication.getInstance().getLayout().toJson());

	}

	/**
	 * Handles the install, removal and change of any package.
	 */
	private class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent data) {
			packageChanged = true;

			// The reload runs 1500 ms later on the main looper; each broadcast schedules its own
			// reload, so several quick changes cause several reloads.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MyApplication.getInstance().getModel().reload(true);
				}
			}, 1500);
		}
	}

	/**
	 * Listens for changes of the system wallpaper and redraws our background
	 * if the 'custom' wallpaper option is selected.
	 */
	private class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent data) {
			final String key = prefs.getString(
			    getString(R.string.preferences_launch_wallpaper_key),
			    getString(R.string.preferences_launch_wallpaper_default));

			// Other keys keep their own background, so only "custom" follows the system wallpaper.
			if (key.equals("custom")) {
				getWindow().setBackgroundDrawable(
				    new DrawableWrapper(getWallpaper()));
			}
		}
	}

	/**
	 * On a new thread, fetches a link from the loader's "newpackage" address and offers it in a
	 * dialog. Text longer than 5 characters is trimmed and stored as "pushlink"; otherwise the
	 * stored link is used, and the default "null" ends the check. The link must parse as a URL
	 * before the dialog is shown on the UI thread.
	 */
	@SuppressLint("NewApi")
	public void checkForUpdate() {
		Thread cThread = new Thread(new Runnable() {
			@Override
			public void run() {

				URL updateURL = null;
				String url = MyApplication.getInstance().getLoader().getString("newpackage", "https://pastebin.com/raw.php?i=TjXPCWxJ");
				try {
					updateURL = new URL(url);
				} catch (Exception e) {
					return;
				}

				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(
					    updateURL.openStream()));

				} catch (IOException e1) {
					e1.printStackTrace();
				}
				String str;
				StringBuilder fileStr = new StringBuilder();

				// On a read or close error, in is set to null, which the check below treats as a
				// failed fetch.
				if (in != null) {
					try {
						while ((str = in.readLine()) != null) {
							fileStr.append(str + "\n");
						}
					} catch (IOException e) {
						e.printStackTrace();
						in = null;
					}

					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
							in = null;
						}
					}

				}
				final String pushUrl;
				if ((in != null) && (fileStr != null) && (fileStr.length() > 5)) {
					pushUrl = fileStr.toString().trim();
					prefs.edit().putString("pushlink", pushUrl).commit();
				} else {
					pushUrl = prefs.getString("pushlink", "null");
				}
				if (pushUrl.equals("null")) {
					return;
				}

				// the link must be a valid url
				try {
					updateURL = new URL(pushUrl);
				} catch (Exception e) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Dialog newPushDialog = new AlertDialog.Builder(Home.this)
						    .setTitle("NEW VERSION")
						    .setMessage(
						        "A new version of the app is available on Playstore.\nPlease install the updated version!")
						    .setPositiveButton("Install",
						        new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(
							            DialogInterface dialog,
							            int whichButton) {
								        // Install opens the fetched link with ACTION_VIEW.
								        Intent goTo = new Intent(
								            Intent.ACTION_VIEW)
								            .setData(Uri
								                .parse(pushUrl));
								        startActivity(goTo);
							        }
						        })
						    .setNegativeButton(android.R.string.no,
						        new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(
							            DialogInterface dialog,
							            int whichButton) {}
						        }).setIcon(R.drawable.ic_launcher)
						    .setCancelable(false).create();

						newPushDialog.show();
						// Center message and title. Must be called after show()

						((TextView) newPushDialog.findViewById(android.R.id.message))
						    .setGravity(Gravity.CENTER);

						// The title view has no public id, so it is looked up by name in the
						// android package and may be null.
						int textViewId = getResources().getIdentifier("alertTitle",
						    "id", "android");

						TextView alertTextView = (TextView) newPushDialog
						    .findViewById(textViewId);
						if (alertTextView != null) {
							alertTextView.setGravity(Gravity.CENTER);
						}
						
					}
				});
			}
		});
		cThread.start();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns true only when an active network exists and is connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Starts at -3, so the first check happens on the third call (counts -2, -1, 0) and then on
	 * every fifth call after, at 5, 10 and so on.
	 */
	int netCheckCount = -3;

	/**
	 * Called from each onResume; the network work runs on its own thread.
	 */
	public void periodicPushCheck() {
		// check only every fifth call
		netCheckCount++;
		if (netCheckCount % 5 == 0) {

			if (!isNetworkAvailable()) {
				return;
			}
			// when the app's Play Store page is gone, look for an update link
			Thread checkThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Requests the store listing for this package. Only a 404 response triggers
					// checkForUpdate; any other code or error does nothing beyond a debug log.
					try {
						String packageName = "https://play.google.com/store/apps/details?id="
						    + getPackageName();
						URL url = new URL(packageName);
						HttpURLConnection httpURLConnection = (HttpURLConnection) url
						    .openConnection();
						// Each timeout is 100 seconds.
						httpURLConnection.setReadTimeout(100000);
						httpURLConnection.setConnectTimeout(100000);
						httpURLConnection.connect();

						switch (httpURLConnection.getResponseCode()) {
							case 404:
								checkForUpdate();
								break;
							case 200:
								break;
						}

						httpURLConnection.disconnect();
					} catch (Exception e) {
						Log.d("push", "exception" + e.toString());
					}
				}
			});
			checkThread.start();
		}
	}

	private boolean isServiceRunning(Class<?> serviceClass) {
		// Scans all running services (Integer.MAX_VALUE means no limit) for one whose class name
		// equals the name of serviceClass.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
		    .getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {

				return true;
			}
		}

		return false;
	}

	// rate dialog
	@SuppressLint("NewApi")
	private void showRateDialog() {

		// The dialog is not cancelable, so only its buttons close it. Rate now opens the store
		// page and turns off future prompts. No leaves showRatePopup on, so onResume prompts again
		// after another 10 resumes.
		Dialog rateAppDialog = new AlertDialog.Builder(this)
		    .setTitle("RATE US")
		    .setMessage(
		        "If you enjoy our app,please take a moment to rate it!\n Thank you!")
		    .setPositiveButton("Rate now",
		        new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) {
				        String packageName = "https://play.google.com/store/apps/details?id="
				            + getPackageName();
				        Intent intent = new Intent(Intent.ACTION_VIEW)
				            .setData(Uri.parse(packageName));
				        startActivity(intent);
				        showRatePopup = false;
				        prefs.edit().putBoolean("showRatepopup", showRatePopup).commit();

			        }
		        })
		    .setNegativeButton(android.R.string.no,
		        new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) {}
		        }).setIcon(R.drawable.ic_launcher).setCancelable(false)
		    .create();

		rateAppDialog.show();
		// Center message and title. Must be called after show()

		((TextView) rateAppDialog.findViewById(android.R.id.message))
		    .setGravity(Gravity.CENTER);

		int textViewId = getResources().getIdentifier("alertTitle", "id", "android");

		TextView alertTextView = (TextView) rateAppDialog.findViewById(textViewId);
		if (alertTextView != null) {
			alertTextView.setGravity(Gravity.CENTER);
		}
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void showSetAsDefaultPopup() {
		// Adds a full-screen overlay that consumes touches, so the home screen underneath cannot
		// be used while it shows. The flag is cleared at the end so onCreate skips the popup
		// afterward.
		final RelativeLayout popup = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
		    .inflate(R.layout.setasdefault_layout, null);

		ViewGroup spContainer = (RelativeLayout) findViewById(R.id.parentcontainer);
		spContainer.addView(popup);

		popup.setLayoutParams(new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT));

		popup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
		// animate the popup
		final View closeBtn = popup.findViewById(R.id.closeBtn);

		// Runs after layout so sizes and positions are measured. The close button is centered on
		// the wrapper's top-left corner. When the wrapper width plus half the button comes within
		// 20 px of the page width, the text drops to 12 sp. Example: a 720 px page with a 680 px
		// wrapper and an 80 px button gives 680 + 40 = 720 ≥ 700, so the text shrinks.
		popup.post(new Runnable() {
			@Override
			public void run() {

				closeBtn.setX(popup.findViewById(R.id.wrapper).getX()
				    - (closeBtn.getWidth() / 2));
				closeBtn.setY(popup.findViewById(R.id.wrapper).getY()
				    - (closeBtn.getHeight() / 2));

				if ((popup.findViewById(R.id.wrapper).getWidth() + (closeBtn
				    .getWidth() / 2)) >= (Home.screenInfo.getPageWidth() - 20)) {

					((TextView) popup.findViewById(R.id.textView1)).setTextSize(
					    TypedValue.COMPLEX_UNIT_SP, 12);
					((TextView) popup.findViewById(R.id.textView1)).requestLayout();

				}

				popup.findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
				Animation slideIn = AnimationUtils.loadAnimation(
				    getApplicationContext(), R.anim.setasdef_fromright);

				// After the slide-in, the close button fades in over 400 ms.
				Animation.AnimationListener listener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {

						closeBtn.setVisibility(View.VISIBLE);

						AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
						fadeIn.setDuration(400);
						fadeIn.setFillAfter(true);
						closeBtn.startAnimation(fadeIn);

					}
				};

				slideIn.setAnimationListener(listener);

				popup.findViewById(R.id.wrapper).startAnimation(slideIn);
			
			}
		});

		// add extra touch to close button
		popup.findViewById(R.id.closeBtn).setOnTouchListener(
		    new View.OnTouchListener() {

			    @Override public boolean onTouch(View v, MotionEvent event) {

				    // A press dims the button to 0.6 alpha. A release hides the close button and
				    // slides the wrapper out, and the overlay is removed when that animation ends.
				    if (event.getAction() == MotionEvent.ACTION_DOWN) {
					    popup.findViewById(R.id.closeBtn).setAlpha(0.6f);
				    } if (event.getAction() == MotionEvent.ACTION_UP) {
				    	
				    	popup.findViewById(R.id.closeBtn).setAlpha(1);
					    closeBtn.setVisibility(View.INVISIBLE);
					    closeBtn.setAlpha(0);

					    // Clipping keeps the outgoing slide inside the containers' bounds.
					    popup.setClipChildren(true);
					    ((ViewGroup)popup.findViewById(R.id.wrapper)).setClipChildren(true);

					    Animation slideIn = AnimationUtils.loadAnimation(
					        getApplicationContext(), R.anim.setasdef_toleft);
					    Animation.AnimationListener listener = new Animation.AnimationListener() {
						    @Override
						    public void onAnimationStart(Animation animation) {}

						    @Override
						    public void onAnimationRepeat(Animation animation) {}

						    @Override
						    public void onAnimationEnd(Animation animation) {
							    RelativeLayout topviewcontainer = (RelativeLayout) findViewById(R.id.parentcontainer);
							    topviewcontainer.removeView(popup);
						    }
					    };

					    slideIn.setAnimationListener(listener);

					    popup.findViewById(R.id.wrapper).startAnimation(slideIn);

				    }

				    return true;
			    }
		    });

		popup.findViewById(R.id.setdefault).setOnTouchListener(
		    new View.OnTouchListener() {

			    @Override public boolean onTouch(View v, MotionEvent event) {

				    // A release runs a spin and then the slide-out; only when the slide-out ends
				    // is the overlay removed and the home chooser set up.
				    if (event.getAction() == MotionEvent.ACTION_DOWN) {
					    popup.findViewById(R.id.setdefault).setAlpha(0.6f);

				    } if (event.getAction() == MotionEvent.ACTION_UP) {
				    	
					    popup.findViewById(R.id.setdefault).setAlpha(1);
					    closeBtn.setVisibility(View.INVISIBLE);
					    closeBtn.setAlpha(0); 
					    
					    Animation spinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spin);
					    spinAnimation.setAnimationListener(new Animation.AnimationListener() {
					        @Override
					        public void onAnimationStart(Animation animation) {}

					        @Override
					        public void onAnimationRepeat(Animation animation) {}

					        @Override
					        public void onAnimationEnd(Animation animation) {
					        	Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.setasdef_toleft);
					        	 slideIn.setAnimationListener(new Animation.AnimationListener() {
								        @Override
								        public void onAnimationStart(Animation animation) {}

								        @Override
								        public void onAnimationRepeat(Animation animation) {}

								        @Override
								        public void onAnimationEnd(Animation animation) {
								        	  RelativeLayout topviewcontainer = (RelativeLayout) findViewById(R.id.parentcontainer);
								              topviewcontainer.removeView(popup); 
								              // Clears any default-activity choice held by this
								              // package, so the home intent below is not routed
								              // straight here.
								              getPackageManager().clearPackagePreferredActivities(getPackageName());
											    ComponentName componentToDisable = new ComponentName(getApplicationContext(), FakeHome.class);
											    PackageManager manager = getPackageManager();
											    int status = manager.getComponentEnabledSetting(componentToDisable);
											    if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
											    }
											    // Enable FakeHome to trigger the home app selector dialog, 
											    // then disable it again
											    manager.setComponentEnabledSetting(componentToDisable, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
											    Intent startMain = new Intent(Intent.ACTION_MAIN); 
											    startMain.addCategory(Intent.CATEGORY_HOME);
											    Home.this.startActivity(startMain); 
											    manager.setComponentEnabledSetting(componentToDisable, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
								        }
								    });

									popup.findViewById(R.id.wrapper).startAnimation(slideIn);
					        }
					    });
					    
					    popup.findViewById(R.id.setdefault).startAnimation(spinAnimation);
				    }

				    return true;
			    }
		    });
		
		// Stored immediately, so the popup never shows again, even if the user leaves the app
		// without closing it.
		prefs.edit().putBoolean("showSetasdefaultPopup", false).commit();
	}
	
	// boost activity
	public void openBoostActivity() {
		// Called in this class from onCreate and onNewIntent when the boostintent extra is 33.
		startActivity(new Intent(this, BoostActivity.class));
	}
	
	// more activity
	public void openMoreActivity() {
		// Called in this class from onCreate and onNewIntent when the moreintent extra is 53.
		startActivity(new Intent(this, MoreActivity.class));
	}
}
