/*
 * Each test installs one extra app, starts Home and keeps its first page, then moves icons with
 * the base class's pickUp, drag and dropAt helpers and back-key presses. Assertions cover icon
 * order, page count, edit-mode animations, delete buttons, folders, the dock and the saved layout
 * file.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.DragEvent;
import android.view.KeyEvent;

import i9.goldbrick.i9launcher.common.ViewGroupRotateAnimation;
import i9.goldbrick.i9launcher.launcher.FolderLayout;
import i9.goldbrick.i9launcher.launcher.Home;
import i9.goldbrick.i9launcher.launcher.IconLayout;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

/** Edit mode, drag and drop, dock and folders, driven through the real listeners with DragEvents and touches. */
public class EditModeTest extends LauncherTestBase {

	IconPageFragment first;

	@Before
	public void start() {
		// Installed before Home starts, Chess ends up first on the second page, where the tests
		// look for it.
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
		first = app.pageAdapter.fragments.get(0);
	}

	/**
	 * One back key press, then a second of idle time before the next assertion.
	 */
	void back() {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
	}

	String savedLayout() throws Exception {
		// Reads the whole layout file the model writes as one string.
		try (InputStream in = app.openFileInput(app.getModel().CONFIG_FILE)) {
			return new Scanner(in).useDelimiter("\\A").next();
		}
	}

	@Test
	public void longPressEntersEditModeAndBackLeavesIt() {
		IconLayout photos = first.icons.get(0);
		IconLayout phone = home.dock.getApplications().get(0);
		IconLayout chess = app.pageAdapter.fragments.get(1).icons.get(0);
		// Picking up an icon enters edit mode, adds an empty page (two become three), shows delete
		// buttons and shakes icons on the dock and the other pages.
		pickUp(photos);
		assertTrue(app.editMode);
		assertEquals(3, app.pageAdapter.getCount());
		assertTrue(shown(first.icons.get(1).deleteButton));
		for (IconLayout icon : new IconLayout[] {phone, first.icons.get(1), chess}) {
			assertTrue(icon.getInnerWrapper().getAnimation() instanceof ViewGroupRotateAnimation);
		}
		// Dropping the icon where it started ends the drag; back then removes the extra page and
		// stops every animation.
		dropAt(centre(photos)[0], centre(photos)[1]);
		back();
		assertFalse(app.editMode);
		assertEquals(2, app.pageAdapter.getCount());
		for (IconLayout icon : new IconLayout[] {phone, first.icons.get(1), chess}) {
			assertNull(icon.getInnerWrapper().getAnimation());
		}
		assertFalse(shown(first.icons.get(1).deleteButton));
	}

	@Test
	public void dragOntoAnIconsEdgeReordersThePage() {
		IconLayout weather = first.icons.get(2);
		pickUp(first.icons.get(0));
		// Dropping two pixels inside Weather's right edge, not on its centre, places Photos after
		// Weather instead of making a folder, so Photos gets position 2.
		dropAt(centre(weather)[0] + weather.getWidth() / 2f - 2, centre(weather)[1]);
		assertEquals("Calendar,Weather,Photos,Notes,Videos,Settings,More apps", titles(first.icons));
		assertEquals(2, first.icons.get(2).appItem.positionInPage);
	}

	@Test
	public void edgeStripScrollsToThePageTheIconMovesTo() throws Exception {
		IconPageFragment second = app.pageAdapter.fragments.get(1);
		pickUp(first.icons.get(0));
		float[] edge = centre(first.rightSpacer);
		drag(DragEvent.ACTION_DRAG_LOCATION, edge[0], edge[1]);
		// Hovering on the right spacer turns the page only after a delay: not yet at 500 ms, done
		// by 700 ms.
		idle(500);
		assertEquals(0, Home.pager.getCurrentItem());
		idle(200);
		assertEquals(1, Home.pager.getCurrentItem());
		Home.pager.computeScroll(); // the frame the host would draw
		// On the second page, Photos goes after Chess and records page 1.
		dropAt(250, 300);
		assertEquals("Chess,Photos", titles(second.icons));
		assertEquals(1, second.icons.get(1).appItem.page);
	}

	@Test
	public void pageEmptiedInEditModeGoesAndTheLayoutIsSaved() throws Exception {
		IconPageFragment second = app.pageAdapter.fragments.get(1);
		Home.pager.setCurrentItem(1, false);
		pickUp(second.icons.get(0));
		// Chess moves to the first page through the left spacer; leaving edit mode removes the
		// emptied page, and the saved file holds Chess.
		float[] left = centre(second.leftSpacer);
		drag(DragEvent.ACTION_DRAG_LOCATION, left[0], left[1]);
		idle(700);
		Home.pager.computeScroll();
		dropAt(250, 300);
		back();
		waitUntil(this::allIconsShown);
		assertEquals(1, app.pageAdapter.getCount());
		assertTrue(titles(app.pageAdapter.fragments.get(0).icons).endsWith("Chess"));
		assertEquals(1, app.getLayout().pages.size());
		assertTrue(savedLayout().contains("\"title\":\"Chess\""));
	}

	@Test
	public void dockTakesAtMostFourIconsAndGivesThemBack() {
		IconLayout mail = home.dock.getApplications().get(1);
		pickUp(first.icons.get(0));
		// The dock already holds four icons, so Photos dropped after Mail is refused and the dock
		// is unchanged.
		dropAt(centre(mail)[0] + mail.getWidth() / 2f - 2, centre(mail)[1]);
		assertEquals("Phone,Mail,Music,App Store", titles(home.dock.getApplications()));

		// Music is dragged out to the page, leaving three dock icons, and is appended to the first
		// page.
		pickUp(home.dock.getApplications().get(2));
		dropAt(250, 300);
		assertEquals("Phone,Mail,App Store", titles(home.dock.getApplications()));
		assertTrue(titles(first.icons).endsWith("Music"));
		IconLayout music = first.icons.get(first.icons.size() - 1);
		assertEquals(1, music.row);
		// On row 1, its top is one icon height below the page padding, within one pixel.
		assertEquals(Home.getScreenInfo().getPadding(false) + music.iconHeight, music.getY(), 1); // on its row

		// With room now, Photos dropped after Mail joins the dock at index 2 and has the dock as
		// its fragment.
		pickUp(first.icons.get(0));
		dropAt(centre(mail)[0] + mail.getWidth() / 2f - 2, centre(mail)[1]);
		assertEquals("Phone,Mail,Photos,App Store", titles(home.dock.getApplications()));
		assertEquals(home.dock, home.dock.getApplications().get(2).getIconFragment());
	}

	@Test
	public void foldersGroupOpenRenameCloseAndGoWhenEmptied() {
		IconLayout weather = first.icons.get(2);
		pickUp(first.icons.get(0));
		// Dropping on the centre makes Folder 0 in Weather's former slot, index 2, holding Weather
		// then Photos.
		dropAt(centre(weather)[0], centre(weather)[1]);
		IconLayout folder = first.icons.get(2);
		assertEquals("Calendar,Notes,Folder 0,Videos,Settings,More apps", titles(first.icons));
		assertTrue(folder.isFolder());
		assertEquals("Folder 0", folder.appItem.title);
		FolderLayout inside = (FolderLayout) folder.iconContainer.getChildAt(0);
		// The folder page's container is filled later, so the test waits for it before reading its
		// icons.
		waitUntil(() -> inside.adapter.fragments.get(0).container != null && inside.adapter.fragments.get(0).container.getChildCount() == 4);
		assertEquals("Weather,Photos", titles(inside.adapter.fragments.get(0).icons));

		pickUp(first.icons.get(1));
		// Notes dropped on the folder joins it at the end; back then hides the delete buttons
		// inside.
		dropAt(centre(folder)[0], centre(folder)[1]);
		idle(500);
		assertEquals("Weather,Photos,Notes", titles(inside.adapter.fragments.get(0).icons));
		back();
		for (IconLayout icon : inside.adapter.fragments.get(0).icons) {
			assertFalse(shown(icon.deleteButton));
		}

		// Opening the folder moves the page's title label into the big folder container and scales
		// the page container up.
		folder.performClick();
		idle(1000);
		assertTrue(first.folderOpened);
		for (IconLayout icon : inside.adapter.fragments.get(0).icons) {
			assertFalse(shown(icon.deleteButton));
		}
		assertEquals(first.titleLabel, Home.bigFolderContainer.getChildAt(0));
		assertTrue(first.container.getScaleX() > 1);
		// The typed title is applied when back closes the folder, and the scale returns to 1.
		first.titleEditor.setText("Games");
		back();
		assertFalse(first.folderOpened);
		assertEquals("Games", folder.appItem.title);
		assertEquals(1f, first.container.getScaleX(), 0.01);

		// Each round takes the folder's first icon out to the page: with Weather, Photos, Notes,
		// left=2 removes Weather, and Photos and Notes must shake; left=0 removes Notes and checks
		// nothing.
		for (int left = 2; left >= 0; left--) {
			folder.performClick();
			idle(1000);
			pickUp(inside.adapter.fragments.get(0).icons.get(0));
			List<IconLayout> staying = new ArrayList<IconLayout>(inside.adapter.fragments.get(0).icons.subList(1, left + 1));
			for (IconLayout icon : staying) {
				assertTrue(icon.getInnerWrapper().getAnimation() instanceof ViewGroupRotateAnimation);
			}
			float[] dock = centre(home.dock.getApplications().get(0));
			drag(DragEvent.ACTION_DRAG_LOCATION, dock[0], dock[1]); // leaving the folder closes it
			idle(1000);
			dropAt(250, 300);
			assertEquals(left, inside.adapter.fragments.get(0).icons.size());
			back();
			for (IconLayout icon : staying) {
				assertNull(icon.getInnerWrapper().getAnimation());
				assertFalse(shown(icon.deleteButton));
			}
		}
		// The emptied folder is gone, and its icons sit at the page's end in the order they left.
		assertFalse(first.icons.contains(folder));
		assertEquals("Calendar,Videos,Settings,More apps,Weather,Photos,Notes", titles(first.icons));
	}

	@Test
	public void aNewHomeStartsOutsideEditMode() {
		// Home is replaced while still in edit mode; the new one starts out of it, with no delete
		// buttons, and a click launches the app.
		pickUp(first.icons.get(0));
		startHome(); // the earlier Home went away in edit mode
		assertFalse(app.editMode);
		IconLayout chess = app.pageAdapter.fragments.get(1).icons.get(0);
		assertFalse(shown(chess.deleteButton));
		chess.performClick();
		assertEquals("com.example.chess", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void pauseSavesTheArrangementANewStartShows() throws Exception {
		IconLayout weather = first.icons.get(2);
		pickUp(first.icons.get(0));
		dropAt(centre(weather)[0], centre(weather)[1]);
		back();
		// Pausing writes the layout; a new Home then shows Folder 0 and its two icons again.
		controller.pause();
		String saved = savedLayout();
		assertTrue(saved.contains("\"title\":\"Folder 0\""));
		controller.stop().destroy();

		startHome();
		IconPageFragment page = app.pageAdapter.fragments.get(0);
		assertEquals("Calendar,Notes,Folder 0,Videos,Settings,More apps", titles(page.icons));
		FolderLayout inside = (FolderLayout) page.icons.get(2).iconContainer.getChildAt(0);
		waitUntil(() -> inside.adapter != null && inside.adapter.fragments.get(0).icons.size() == 2);
		assertEquals("Weather,Photos", titles(inside.adapter.fragments.get(0).icons));
		assertEquals("Phone,Mail,Music,App Store", titles(home.dock.getApplications()));
	}
}
