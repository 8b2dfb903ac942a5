/*
 * Checks self-contained rules under Robolectric without starting Home: the LayoutConfig and
 * AppItem JSON round trip, BitmapUtil's sampled decode, BoostActivity.formatBytes and the
 * asset-backed Loader. Each test builds its own input and shares no state with the others.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.galvolin.BoostActivity;
import com.loader.Loader;

import i9.goldbrick.i9launcher.common.BitmapUtil;
import i9.goldbrick.i9launcher.layout.AppItem;
import i9.goldbrick.i9launcher.layout.LayoutConfig;
import i9.goldbrick.i9launcher.layout.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Rules the jobs rest on: the saved layout's format, wallpaper sampling, the boost report, settings. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void layoutRoundTripKeepsFoldersAndDropsNullIcons() throws Exception {
		AppItem chess = new AppItem();
		chess.title = "Chess";
		chess.type = AppItem.TYPE_APP;
		chess.packageName = "com.example.chess";
		AppItem folder = new AppItem();
		folder.title = "Games";
		folder.type = AppItem.TYPE_FOLDER;
		folder.icon = "none";
		Page inside = new Page();
		inside.apps.add(chess);
		folder.children.add(inside);
		LayoutConfig layout = new LayoutConfig();
		Page page = new Page();
		page.apps.add(folder);
		layout.pages.add(page);
		// An empty dock page must survive the round trip, so the read layout still has one dock
		// row.
		layout.dock.add(new Page());

		// Written by toJson and read back by fromJson: the folder's child page and its app come
		// back nested, the app is flagged isApp, and its unset icon reads back as null.
		LayoutConfig read = LayoutConfig.fromJson(new JSONObject(layout.toJson()));
		AppItem readFolder = read.pages.get(0).apps.get(0);
		assertEquals("Games", readFolder.title);
		AppItem readChess = readFolder.children.get(0).apps.get(0);
		assertEquals("com.example.chess", readChess.packageName);
		assertEquals(true, readChess.isApp);
		assertNull(readChess.icon);
		assertEquals(1, read.dock.size());

		// A missing key stops reading: the rest keep their defaults.
		AppItem partial = AppItem.fromJson(new JSONObject("{\"title\":\"Half\",\"intent\":\"x\"}"));
		// Only title and intent are present, so type keeps its empty default; a null object gives
		// a layout with no pages.
		assertEquals("Half", partial.title);
		assertEquals(AppItem.TYPE_EMPTY, partial.type);
		assertEquals(0, LayoutConfig.fromJson(null).pages.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wallpaperIsSampledDownByPowersOfTwoNoSmallerThanAsked() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400x200 PNG. Asking for 100x50 allows a sample size of 4, so the width is 100. Asking
		// for 150x50 allows only 2, because 4 would give 100, narrower than asked, so the width is
		// 200. Native graphics make the encode and decode real.
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Bitmap sampled = BitmapUtil.decodeSampledStream(100, 50, new ByteArrayInputStream(png.toByteArray()), null);
		assertEquals(100, sampled.getWidth());
		sampled = BitmapUtil.decodeSampledStream(150, 50, new ByteArrayInputStream(png.toByteArray()), null);
		assertEquals(200, sampled.getWidth());
	}

	@Test
	public void boostReportsBytesInBinaryUnits() {
		// Negative sizes stay in bytes; 1536 bytes is 1.5 KB and prints as 2 KB with no decimals,
		// 50 MiB prints as 50 MB, and GB shows two decimals even when the second argument is 0.
		assertEquals("-5 B", BoostActivity.formatBytes(-5, 0));
		assertEquals("2 KB", BoostActivity.formatBytes(1536, 0));
		assertEquals("50 MB", BoostActivity.formatBytes(50L << 20, 0));
		assertEquals("2.00 GB", BoostActivity.formatBytes(2L << 30, 0));
	}

	@Test
	public void loaderReadsTheConfigAssetAndFallsBackToDefaults() {
		// Reads the config from the app's assets; a key missing there returns the given default.
		Loader loader = new Loader(MyApplication.getInstance().getAssets());
		loader.load();
		assertEquals("support@example.com", loader.getString("support_email", null));
		assertEquals("fallback", loader.getString("no_such_key", "fallback"));
	}
}
