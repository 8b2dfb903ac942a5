/*
 * Checks which intent each kind of launcher icon starts when tapped, with two installed apps and
 * the icons Home lays out on its pages and dock. tap clicks an icon and pops Home's next started
 * activity, so it returns null when nothing started. icon finds an icon by its title and throws
 * that title as the AssertionError message when no icon matches. The tests rely on Home placing
 * installed apps on page 1 and the special entries on page 0 and in the dock.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;

import com.galvolin.AppStore;

import i9.goldbrick.i9launcher.launcher.IconLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Tap an icon: installed apps start their component, the special entries their own intents. */
public class IconTapTest extends LauncherTestBase {

	@Before
	public void start() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		install("com.example.weather", "com.example.weather.WeatherActivity", "Weather");
		startHome();
	}

	Intent tap(IconLayout icon) {
		icon.performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	IconLayout icon(List<IconLayout> icons, String title) {
		for (IconLayout icon : icons) {
			if (icon.appItem.title.equals(title)) {
				return icon;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void installedAppStartsItsComponent() {
		// Installed apps sit on the second page; their intent names the exact component and
		// carries the launcher category.
		Intent intent = tap(icon(app.pageAdapter.fragments.get(1).icons, "Chess"));
		assertEquals(new ComponentName("com.example.chess", "com.example.chess.ChessActivity"), intent.getComponent());
		assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void specialEntriesStartTheirIntents() {
		// Photos is tapped twice because each tap consumes one recorded intent: one is read for
		// its action, the other for its data.
		List<IconLayout> page = app.pageAdapter.fragments.get(0).icons;
		List<IconLayout> dock = home.dock.getApplications();
		assertEquals(Intent.ACTION_VIEW, tap(icon(page, "Photos")).getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tap(icon(page, "Photos")).getData());
		// This first-page entry resolves to the installed weather app's package rather than to a
		// fixed action.
		assertEquals("com.example.weather", tap(icon(page, "Weather")).getComponent().getPackageName());
		assertEquals(SettingsActivity.class.getName(), tap(icon(page, "Settings")).getComponent().getClassName());
		assertEquals(Intent.ACTION_DIAL, tap(icon(dock, "Phone")).getAction());
		assertTrue(tap(icon(dock, "Mail")).hasCategory(Intent.CATEGORY_APP_EMAIL));
		assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, tap(icon(dock, "Music")).getAction());
		assertEquals(AppStore.class.getName(), tap(icon(dock, "App Store")).getComponent().getClassName());
	}

	@Test
	public void tapInEditModeLaunchesNothing() {
		IconLayout chess = icon(app.pageAdapter.fragments.get(1).icons, "Chess");
		// The long click turns on edit mode, and from then on a tap must start no activity.
		chess.performLongClick();
		assertTrue(app.editMode);
		assertNull(tap(chess));
	}
}
