/*
 * Drives SettingsActivity through its list rows and choice dialogs, then checks the values stored
 * in launcher_prefs and their effect on Home: the edit-mode animation, the wallpaper source, the
 * calendar icon style and whether the notification service starts. tapRow finds a row by the
 * preference key's string, clicks it and idles. choose adds a click on an item of the dialog that
 * the row opened. Several tests instead write the preference directly, then pause and resume Home
 * or broadcast a redraw so that Home rereads it.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvolin.NotificationService;

import i9.goldbrick.i9launcher.common.DrawableWrapper;
import i9.goldbrick.i9launcher.common.ZoomAnimation;
import i9.goldbrick.i9launcher.launcher.AppIconView;
import i9.goldbrick.i9launcher.launcher.CameraPreview;
import i9.goldbrick.i9launcher.launcher.IconLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen and what each preference changes in Home. */
public class SettingsTest extends LauncherTestBase {

	SharedPreferences prefs() {
		// Mode 0 is private; the first test confirms that the settings screen writes to this file.
		return app.getSharedPreferences("launcher_prefs", 0);
	}

	/** Taps the row of the preference with this key, as a finger on the settings list would. */
	static void tapRow(SettingsActivity settings, int key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows that are not preferences are skipped; the row's key is compared with the string
			// resource, not with the id.
			if (item instanceof Preference && settings.getString(key).equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				idle(0);
				return;
			}
		}
		throw new AssertionError("no row " + settings.getString(key));
	}

	static void choose(SettingsActivity settings, int key, int index) {
		tapRow(settings, key);
		// Takes the latest dialog, which the row tap has just opened, and clicks the item at this
		// index.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		idle(0);
	}

	SettingsActivity openFromMenuAndIcon() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
		// Opens settings both ways, through menu item 3 and through the sixth icon on the first
		// page, which start the same activity; the screen is then built from the menu's intent.
		shadowOf(home).clickMenuItem(3);
		Intent fromMenu = shadowOf(home).getNextStartedActivity();
		assertEquals(new ComponentName(app, SettingsActivity.class), fromMenu.getComponent());
		app.pageAdapter.fragments.get(0).icons.get(5).performClick();
		assertEquals(new ComponentName(home, SettingsActivity.class), shadowOf(home).getNextStartedActivity().getComponent());
		return Robolectric.buildActivity(SettingsActivity.class, fromMenu).setup().get();
	}

	@Test
	public void everyPreferenceLandsInLauncherPrefs() {
		SettingsActivity settings = openFromMenuAndIcon();
		// Index 1 of each list stores custom, value_zoom and value_calendar_day, as read back
		// below; tapping the notification row switches it from on to off.
		choose(settings, R.string.preferences_launch_wallpaper_key, 1);
		choose(settings, R.string.preferences_animation_key, 1);
		choose(settings, R.string.preferences_calendar_key, 1);
		tapRow(settings, R.string.preferences_launch_notification_key);
		assertEquals("custom", prefs().getString(settings.getString(R.string.preferences_launch_wallpaper_key), null));
		assertEquals("value_zoom", prefs().getString(settings.getString(R.string.preferences_animation_key), null));
		assertEquals("value_calendar_day", prefs().getString(settings.getString(R.string.preferences_calendar_key), null));
		assertFalse(prefs().getBoolean(settings.getString(R.string.preferences_launch_notification_key), true));
	}

	@Test
	public void animationSettingDecidesTheEditModeAnimation() {
		SettingsActivity settings = openFromMenuAndIcon();
		// The first dock icon is watched while another icon's long click turns on edit mode.
		IconLayout phone = home.dock.getApplications().get(0);
		choose(settings, R.string.preferences_animation_key, 1);
		app.pageAdapter.fragments.get(1).icons.get(0).performLongClick();
		assertTrue(phone.getInnerWrapper().getAnimation() instanceof ZoomAnimation);
		// Leaves edit mode, so the next long click starts it again under the new setting.
		home.discardNewPage(false);

		// Index 2 makes the same long click use an AlphaAnimation.
		choose(settings, R.string.preferences_animation_key, 2);
		app.pageAdapter.fragments.get(1).icons.get(0).performLongClick();
		assertTrue(phone.getInnerWrapper().getAnimation() instanceof AlphaAnimation);
	}

	@Test
	@Config(shadows = HostWallpaper.class)
	public void wallpaperIsTheAssetTheSystemWallpaperOrTheCamera() throws Exception {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
		// By default the window background is a bitmap, the wallpaper asset.
		assertTrue(home.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
		String key = app.getString(R.string.preferences_launch_wallpaper_key);

		prefs().edit().putString(key, "custom").commit();
		// Pause and resume make Home reread the setting; with no system wallpaper set, custom
		// still falls back to a bitmap.
		controller.pause().resume();
		assertFalse(home.getWindow().getDecorView().getBackground() instanceof DrawableWrapper);
		assertTrue(home.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
		// Once the shadowed system wallpaper returns a drawable, the background becomes that
		// drawable wrapped in DrawableWrapper.
		HostWallpaper.wallpaper = new ColorDrawable(0xFF336699);
		controller.pause().resume();
		assertTrue(home.getWindow().getDecorView().getBackground() instanceof DrawableWrapper);

		prefs().edit().putString(key, "transparent").commit();
		// transparent puts a CameraPreview into the camSurface frame while Home is resumed, and
		// pausing removes it.
		controller.pause().resume();
		FrameLayout camera = home.findViewById(R.id.camSurface);
		assertTrue(camera.getChildAt(0) instanceof CameraPreview);
		controller.pause();
		assertEquals(0, camera.getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void calendarStyleShowsOnTheIconAtTheMidnightRedraw() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		String key = app.getString(R.string.preferences_calendar_key);
		// Day style is stored before Home starts, so the first drawn icon uses it.
		prefs().edit().putString(key, "value_calendar_day").commit();
		startHome();
		Bitmap weekday = header(AppIconView.calendarView);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Home has scheduled an alarm for the redraw; its trigger time is kept to compare with the
		// next one.
		long tonight = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;

		prefs().edit().putString(key, "value_calendar_month").commit();
		// This broadcast triggers the redraw, which rereads the style.
		app.sendBroadcast(new Intent("com.calendar.cucu"));
		idle(0);
		Bitmap month = header(AppIconView.calendarView);
		assertFalse(weekday.sameAs(month));
		// the redraw sets the alarm for the next night, not again for the time just passed
		assertTrue(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime > tonight);

		prefs().edit().putString(key, "value_calendar_day").commit();
		app.sendBroadcast(new Intent("com.calendar.cucu"));
		idle(0);
		// Back on day style, the band matches the first drawing pixel for pixel.
		assertTrue(weekday.sameAs(header(AppIconView.calendarView)));
	}

	/** The band of the calendar icon above the day number, away from the corners. */
	static Bitmap header(AppIconView view) {
		Bitmap icon = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The middle half of the width, starting 2 pixels down, one third of the height tall: a
		// 96x96 icon gives a 48x32 crop at (24,2).
		return Bitmap.createBitmap(icon, icon.getWidth() / 4, 2, icon.getWidth() / 2, icon.getHeight() / 3);
	}

	@Test
	public void homeStartsTheNotificationPanelOnlyWhenItIsOn() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		// Off before start, so Home must not start NotificationService.
		prefs().edit().putBoolean(app.getString(R.string.preferences_launch_notification_key), false).commit();
		startHome();
		assertFalse(startedServices().contains(NotificationService.class.getName()));
		// Home is destroyed, so the second startHome builds a fresh one that reads the new
		// setting.
		controller.pause().stop().destroy();

		prefs().edit().putBoolean(app.getString(R.string.preferences_launch_notification_key), true).commit();
		startHome();
		assertTrue(startedServices().contains(NotificationService.class.getName()));
	}

	String startedServices() {
		StringBuilder names = new StringBuilder();
		// Drains every queued service start, so each call sees only services started since the
		// previous call or since the test began.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			names.append(intent.getComponent().getClassName()).append(' ');
		}
		return names.toString();
	}
}
