/*
 * Checks both uninstall paths for one icon: the delete badge shown after a long click, and the
 * first item of its context menu. Each must start an ACTION_DELETE intent whose data is the
 * package URI.
 */
package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import i9.goldbrick.i9launcher.launcher.IconLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Uninstall from an icon: its delete badge in edit mode, or its context menu. */
public class UninstallTest extends LauncherTestBase {

	IconLayout chess;

	@Before
	public void start() {
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
		// Chess is the only extra app installed, so it is the first icon on the second page.
		chess = app.pageAdapter.fragments.get(1).icons.get(0);
	}

	@Test
	public void deleteBadgeAsksToDeleteThePackage() {
		// The long click turns on edit mode, which makes the delete badge visible.
		chess.performLongClick();
		assertTrue(shown(chess.deleteButton));
		chess.deleteButton.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals(Uri.parse("package:com.example.chess"), intent.getData());
	}

	@Test
	public void contextMenuUninstallAsksToDeleteThePackage() {
		chess.showContextMenu();
		// Runs pending main-looper work so the menu dialog exists before it is fetched.
		idle(0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 is expected to be the uninstall entry.
		shadowOf(menu).clickOnItem(0);
		idle(0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals(Uri.parse("package:com.example.chess"), intent.getData());
	}
}
