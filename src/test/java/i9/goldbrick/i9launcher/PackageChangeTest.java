/*
 * Checks how Home follows installed apps as they come and go, both live through package broadcasts
 * and at start from a saved layout file. Each test installs apps with the base class; some first
 * write a layout JSON, built from layout, folder and app, to the file Home reads when it starts.
 * broadcast sends the package intent and idles 1.6 seconds of looper time. waitUntil then polls
 * the adapters until the expected icon counts show.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import i9.goldbrick.i9launcher.launcher.FolderLayout;
import i9.goldbrick.i9launcher.launcher.IconLayout;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Installed apps come and go: the host changes the package manager and sends the broadcast. */
public class PackageChangeTest extends LauncherTestBase {

	void broadcast(String action, String pkg) {
		// The data is a package URI carrying the package name, the form that package broadcasts
		// use.
		app.sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
		idle(1600);
	}

	@Test
	public void addedAppAppearsOnTheLastPageAndStartsANewOneWhenFull() {
		// Sixteen apps, numbered 10 to 25, make the second page hold 16 icons, so the next added
		// app has to open a third page.
		for (int i = 10; i < 26; i++) {
			install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
		}
		startHome();
		assertEquals(16, app.pageAdapter.fragments.get(1).icons.size());

		install("com.example.news", "com.example.news.NewsActivity", "News");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.news");
		waitUntil(() -> app.pageAdapter.getCount() == 3);
		IconPageFragment third = app.pageAdapter.fragments.get(2);
		waitUntil(() -> third.icons.size() == 1);
		assertEquals("News", titles(third.icons));
		// The icon's own fragment reference must be the new third page that shows it.
		assertEquals(third, third.icons.get(0).getIconFragment());
	}

	@Test
	public void removedAppLeavesItsPage() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		install("com.example.news", "com.example.news.NewsActivity", "News");
		startHome();
		uninstall("com.example.chess", "com.example.chess.ChessActivity");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
		waitUntil(() -> app.pageAdapter.fragments.get(1).icons.size() == 1);
		assertEquals("News", titles(app.pageAdapter.fragments.get(1).icons));
	}

	@Test
	public void removedAppLeavesAFolderAndTheDock() throws Exception {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		install("com.example.news", "com.example.news.NewsActivity", "News");
		install("com.example.maps", "com.example.maps.MapsActivity", "Maps");
		// The arrangement a previous session saved: Chess in the dock, News and Maps in a folder.
		String chess = app("Chess", "com.example.chess", 0), news = app("News", "com.example.news", 0), maps = app("Maps", "com.example.maps", 1);
		// Chess sits in the dock at position 0; the page holds one folder at position 0 with News
		// and Maps inside.
		save(layout(chess, folder(0, news + "," + maps)));
		startHome();
		IconLayout folderIcon = app.pageAdapter.fragments.get(0).icons.get(0);
		// The folder icon's first child is its FolderLayout, whose adapter fills in later, so the
		// test waits on both the adapter and its two icons.
		FolderLayout inside = (FolderLayout) folderIcon.iconContainer.getChildAt(0);
		waitUntil(() -> inside.adapter != null && inside.adapter.fragments.get(0).icons.size() == 2);

		uninstall("com.example.news", "com.example.news.NewsActivity");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.news");
		waitUntil(() -> inside.adapter.fragments.get(0).icons.size() == 1);
		assertEquals("Maps", titles(inside.adapter.fragments.get(0).icons));

		uninstall("com.example.chess", "com.example.chess.ChessActivity");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
		// Removing Chess empties the dock, which held only that one entry.
		waitUntil(() -> home.dock.getApplications().isEmpty());
	}

	@Test
	public void startDropsEveryStaleEntryAndReadsTheSavedLayoutWhole() throws Exception {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		install("com.example.news", "com.example.news.NewsActivity", "News");
		install("com.example.maps", "com.example.maps.MapsActivity", "Maps");
		// Apps uninstalled while the launcher was away sit side by side on a page, in a folder and in the dock.
		String offers = "{\"title\":\"Offers\",\"intent\":\"startapp\",\"type\":0,\"packagename\":\"none\",\"classname\":\"none\",\"positioninpage\":3,\"id\":9,\"children\":[]}";
		// The folder at page position 4 holds two uninstalled apps and Maps under a non-ASCII
		// title; the stale entries must go and that title must survive reading.
		String folder = folder(4, app("Old 3", "com.example.old3", 0) + "," + app("Old 4", "com.example.old4", 1) + "," + app("地図", "com.example.maps", 2));
		// The dock row has two stale entries before Chess; the page has two stale entries, then
		// News, the Offers entry and the folder.
		String json = layout(app("Old 5", "com.example.old5", 0) + "," + app("Old 6", "com.example.old6", 1) + "," + app("Chess", "com.example.chess", 2),
		    app("Old 1", "com.example.old1", 0) + "," + app("Old 2", "com.example.old2", 1) + "," + app("News", "com.example.news", 2) + "," + offers + "," + folder);
		// The first letter of the folder's Maps title straddles the file's 1024th byte.
		json = " ".repeat(Math.floorMod(1023 - json.substring(0, json.indexOf("地図")).getBytes(StandardCharsets.UTF_8).length, 1024)) + json;
		save(json);
		startHome();
		// Only the live entries remain, in position order; the dock keeps only Chess.
		assertEquals("News,Offers,Folder 1", titles(app.pageAdapter.fragments.get(0).icons));
		assertEquals("Chess", titles(home.dock.getApplications()));
		FolderLayout inside = (FolderLayout) app.pageAdapter.fragments.get(0).icons.get(2).iconContainer.getChildAt(0);
		waitUntil(() -> inside.adapter != null && inside.adapter.fragments.get(0).icons.size() > 0);
		assertEquals("地図", titles(inside.adapter.fragments.get(0).icons));
		// The Offers entry's startapp intent turns into a custom-ad action on its icon.
		assertEquals("android.intent.action.SHOW_CUSTOM_AD", app.pageAdapter.fragments.get(0).icons.get(1).launchIntent.getAction());
	}

	@Test
	public void dockAppsRemovedWithinOneAnimationLeaveTheRightIcon() throws Exception {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		install("com.example.news", "com.example.news.NewsActivity", "News");
		install("com.example.maps", "com.example.maps.MapsActivity", "Maps");
		save(layout(app("Chess", "com.example.chess", 0) + "," + app("News", "com.example.news", 1) + "," + app("Maps", "com.example.maps", 2), ""));
		startHome();
		// The sync removes Chess, then News while Chess's 200 ms shrink still runs.
		home.dock.removeApp(app.getLayout().dock.get(0).apps.get(0));
		home.dock.removeApp(app.getLayout().dock.get(0).apps.get(1));
		idle(500);
		assertEquals("Maps", titles(home.dock.getApplications()));
	}

	/** The arrangement a previous session saved: one dock row and one page of these entries. */
	static String layout(String dock, String page) {
		// Both the dock row and the page sit at position 0; an empty string gives an empty apps
		// array, as the last test uses for the page.
		return "{\"dock\":[{\"position\":0,\"apps\":[" + dock + "]}],\"pages\":[{\"position\":0,\"apps\":[" + page + "]}]}";
	}

	static String folder(int position, String apps) {
		// Type 3, with the apps in a one-page children array; every folder made here has the title
		// Folder 1 and id 1.
		return "{\"title\":\"Folder 1\",\"intent\":\"none\",\"type\":3,\"packagename\":\"Folder 1x\",\"classname\":\"none\",\"icon\":\"none\","
		    + "\"positioninpage\":" + position + ",\"id\":1,\"children\":[{\"position\":0,\"apps\":[" + apps + "]}]}";
	}

	void save(String json) throws IOException {
		// Mode 0 is private and replaces the file, so each save overwrites any earlier layout.
		try (OutputStream out = app.openFileOutput("appllicalauncher.json", 0)) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
	}

	static String app(String title, String pkg, int position) {
		// A type 2 entry with id -1, whose class name is the package plus .Main; the title goes in
		// unescaped, so it must not contain quotes or backslashes.
		return "{\"title\":\"" + title + "\",\"intent\":\"null\",\"type\":2,\"packagename\":\"" + pkg + "\",\"classname\":\"" + pkg
		    + ".Main\",\"positioninpage\":" + position + ",\"id\":-1,\"children\":[]}";
	}
}
