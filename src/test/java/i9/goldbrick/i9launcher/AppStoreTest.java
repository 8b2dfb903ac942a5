/*
 * Tests the app store against a live Parse server. Before each test the Banners objects are
 * replaced and a fresh app-list class is created over REST, the launcher preference is pointed at
 * it, and ParseService pins both locally. The tests check the pinned copies, then open AppStore
 * for banner order, the timed slideshow, the grouped grid, search and buttons, reading started
 * intents from Robolectric shadows.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.AppStore;
import com.galvolin.StickyGridAdapter;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.viewpagerindicator.CustomViewPager;

import i9.goldbrick.i9launcher.common.ParseService;
import i9.goldbrick.i9launcher.launcher.Home;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app store against the Parse server of stubs/parse-server (started by .ci/run): the test
 * stores its own objects through the REST API with the master key.
 */
public class AppStoreTest extends LauncherTestBase {

	static final String SERVER = "http://127.0.0.1:1337/parse/";
	String appList;

	/**
	 * Sends one REST call and returns the whole response body; GET and DELETE pass null for both
	 * body and contentType.
	 */
	static String rest(String method, String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(SERVER + path).openConnection();
		http.setRequestMethod(method);
		// Every call uses the application id the service falls back to, plus the master key, so
		// the test can create and delete objects directly.
		http.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APP_ID");
		http.setRequestProperty("X-Parse-Master-Key", "i9launcher-master-key");
		if (body != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body);
			}
		}
		try (InputStream in = http.getInputStream()) {
			// The \\A delimiter makes next() return the entire body as one token; an error status
			// makes getInputStream throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static String create(String className, String json) throws Exception {
		return new JSONObject(rest("POST", "classes/" + className, "application/json", json.getBytes(StandardCharsets.UTF_8))).getString("objectId");
	}

	/**
	 * Uploads the placeholder drawable as a PNG and returns the JSON file pointer a banner or icon
	 * field needs.
	 */
	static String file(String name) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try (InputStream in = MyApplication.getInstance().getResources().openRawResource(R.drawable.placeholder)) {
			in.transferTo(png);
		}
		// The name comes from the server's reply, since the stored name can differ from the
		// requested one.
		String stored = new JSONObject(rest("POST", "files/" + name, "image/png", png.toByteArray())).getString("name");
		return "{\"__type\":\"File\",\"name\":\"" + stored + "\"}";
	}

	@Before
	public void serverObjects() throws Exception {
		// Banners is a fixed class that the service always fetches, so leftovers are deleted
		// before three new banners are made.
		JSONArray old = new JSONObject(rest("GET", "classes/Banners", null, null)).getJSONArray("results");
		for (int i = 0; i < old.length(); i++) {
			rest("DELETE", "classes/Banners/" + old.getJSONObject(i).getString("objectId"), null, null);
		}
		String banner = file("banner.png");
		// Created in reverse of their order field (2, 1, 0), so a correct pinned order must come
		// from sorting, not from insertion.
		create("Banners", "{\"title\":\"Second\",\"order\":2,\"country_code\":\"all\",\"link\":\"https://example.com/second\",\"banner\":" + banner + "}");
		create("Banners", "{\"title\":\"First\",\"order\":1,\"country_code\":\"all,de\",\"link\":\"https://example.com/first\",\"banner\":" + banner + "}");
		create("Banners", "{\"title\":\"German\",\"order\":0,\"country_code\":\"de\",\"link\":\"https://example.com/de\",\"banner\":" + banner + "}");
		// A new class per test keeps earlier runs' apps out of the list.
		appList = "Apps" + System.nanoTime();
		String icon = file("icon.png");
		create(appList, "{\"title\":\"Chess\",\"headers\":\"Games\",\"order\":1,\"link\":\"https://example.com/chess\",\"icon\":" + icon + "}");
		create(appList, "{\"title\":\"News\",\"headers\":\"Reading\",\"order\":2,\"link\":\"https://example.com/news\",\"icon\":" + icon + "}");
		create(appList, "{\"title\":\"Go\",\"headers\":\"Games\",\"order\":3,\"link\":\"https://example.com/go\",\"icon\":" + icon + "}");
		// commit writes synchronously, so ParseService sees this class name when fetch starts it.
		app.getSharedPreferences("launcher_prefs", 0).edit().putString("queryAppstoreString", appList).commit();
	}

	@After
	public void forgetParse() {
		// Clears Parse's static setup so the next test's service can initialize it afresh.
		ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
	}

	List<ParseObject> pinned(String className) throws Exception {
		return ParseQuery.getQuery(className).fromLocalDatastore().addAscendingOrder("order").find();
	}

	void fetch() {
		// startCommand only starts the service's thread, so the test waits until the service stops
		// itself after both refreshes.
		ParseService service = Robolectric.buildService(ParseService.class).create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	static String titles(List<ParseObject> objects) {
		StringBuilder s = new StringBuilder();
		for (ParseObject object : objects) {
			s.append(s.length() == 0 ? "" : ",").append(object.getString("title"));
		}
		return s.toString();
	}

	@Test
	public void parseServiceReplacesThePinnedCopies() throws Exception {
		fetch();
		// Sorted by order: German (0), First (1), Second (2); the country code plays no part here.
		assertEquals("German,First,Second", titles(pinned("Banners")));
		assertEquals("Chess,News,Go", titles(pinned(appList)));
		assertEquals("https://example.com/chess", pinned(appList).get(0).getString("link"));

		// News is deleted on the server; the next fetch must drop it locally too, because refresh
		// unpins the class before pinning the new result.
		JSONArray apps = new JSONObject(rest("GET", "classes/" + appList + "?where=" + Uri.encode("{\"title\":\"News\"}"), null, null))
		    .getJSONArray("results");
		rest("DELETE", "classes/" + appList + "/" + apps.getJSONObject(0).getString("objectId"), null, null);
		fetch();
		assertEquals("Chess,Go", titles(pinned(appList)));
	}

	ActivityController<AppStore> storeController;

	AppStore openStore() {
		// Home runs and the datastore is filled before the store opens; its banner pager and grid
		// get adapters only later, hence the wait.
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
		fetch();
		storeController = Robolectric.buildActivity(AppStore.class).setup();
		AppStore store = storeController.get();
		CustomViewPager banners = store.findViewById(R.id.viewPager);
		StickyGridHeadersGridView grid = store.findViewById(R.id.gridview);
		waitUntil(() -> banners.getAdapter() != null && grid.getAdapter() != null);
		return store;
	}

	@Test
	public void bannersShowInOrderForTheCountrySlideAndOpenTheirLink() {
		AppStore store = openStore();
		CustomViewPager banners = store.findViewById(R.id.viewPager);
		// Two banners are expected: the de-only banner is left out, and First and Second remain,
		// with First on page 0.
		assertEquals(2, banners.getAdapter().getCount());
		assertEquals(0, banners.getCurrentItem());
		idle(5000);
		assertEquals(1, banners.getCurrentItem());

		// Page 0 holds First, so clicking its image must start a view of First's link.
		ImageView first = (ImageView) ((View) banners.getAdapter().instantiateItem(banners, 0)).findViewById(R.id.imageView);
		first.performClick();
		assertEquals(Uri.parse("https://example.com/first"), shadowOf(store).getNextStartedActivity().getData());

		// the slideshow rests while the store is away and goes on when it is back
		storeController.pause();
		// Six paused seconds, more than the five that moved it before, leave it in place; once
		// resumed, five seconds wrap it from the last banner to page 0.
		idle(6000);
		assertEquals(1, banners.getCurrentItem());
		storeController.resume();
		idle(5000);
		assertEquals(0, banners.getCurrentItem());
	}

	@Test
	public void gridGroupsAppsByHeaderAndOpensLinks() {
		AppStore store = openStore();
		StickyGridHeadersGridView grid = store.findViewById(R.id.gridview);
		// Reflection reaches the StickyGridAdapter through the grid's mAdapter field and that
		// object's mDelegate.
		StickyGridAdapter apps = (StickyGridAdapter) ReflectionHelpers.getField(
		    ReflectionHelpers.getField(grid, "mAdapter"), "mDelegate");
		// Games holds Chess and Go and comes first; Reading holds News.
		assertEquals(2, apps.getNumHeaders());
		assertEquals(2, apps.getCountForHeader(0));
		assertEquals(1, apps.getCountForHeader(1));
		// Header 0's view is passed as the convertView for header 1, checking that a recycled
		// header gets the new text.
		View recycled = apps.getHeaderView(1, apps.getHeaderView(0, null, grid), grid);
		assertEquals("Reading", ((android.widget.TextView) recycled.findViewById(R.id.text1)).getText().toString());

		View chess = apps.getView(0, null, grid);
		assertEquals("Chess", ((android.widget.TextView) chess.findViewById(R.id.grid_item_label)).getText().toString());
		chess.performClick();
		assertEquals(Uri.parse("https://example.com/chess"), shadowOf(store).getNextStartedActivity().getData());

		// A touch at 90% of the page width, then a click on the Games header, must open one of the
		// two Games links; either is accepted.
		float right = Home.screenInfo.getPageWidth() * 0.9f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, right, 5, 0));
		grid.performHeaderClick(apps.getHeaderView(0, null, grid), 0);
		String link = shadowOf(store).getNextStartedActivity().getDataString();
		assertTrue(link, link.equals("https://example.com/chess") || link.equals("https://example.com/go"));
	}

	@Test
	public void searchOpensTheMarketAndButtonsLeave() {
		AppStore store = openStore();
		EditText search = store.findViewById(R.id.searchStoreEdit);
		// An empty search only shows a toast; with text, the button opens a market search and
		// clears the field.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("No text for search", ShadowToast.getTextOfLatestToast());
		search.setText("chess");
		store.findViewById(R.id.searchStoreBtn).performClick();
		assertEquals(Uri.parse("market://search?q=chess&c=apps"), shadowOf(store).getNextStartedActivity().getData());
		assertEquals("", search.getText().toString());

		// Without the Play Store package the button starts nothing; once installed it launches
		// that package, and back returns to Home.
		store.findViewById(R.id.playstoreBtn).performClick();
		assertNull(shadowOf(store).getNextStartedActivity());
		install("com.android.vending", "com.android.vending.AssetBrowserActivity", "Play Store");
		store.findViewById(R.id.playstoreBtn).performClick();
		assertEquals("com.android.vending", shadowOf(store).getNextStartedActivity().getComponent().getPackageName());
		store.findViewById(R.id.backStoreBtn).performClick();
		assertEquals(Home.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}
}
