package i9.goldbrick.i9launcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends LauncherTestBase {

	@Test
	public void homeShowsPagesAndDock() {
		install("com.example.gallery", "com.example.gallery.Gallery", "Gallery");
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		startHome();
		assertEquals("Photos,Calendar,Weather,Notes,Videos,Settings,More apps", titles(app.settings.fragments.get(0).icons));
		assertEquals("Phone,Mail,Music,App Store", titles(home.dock.getApplications()));
	}
}
