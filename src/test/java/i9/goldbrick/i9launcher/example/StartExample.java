package i9.goldbrick.i9launcher.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import i9.goldbrick.i9launcher.LauncherTestBase;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher with Robolectric as its host (README: "Start"). It installs a few apps, lets
 * Home load its layout, prints what the home screen holds and writes target/home.png.
 * Not part of the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends LauncherTestBase {

	@Test
	public void start() throws Exception {
		install("com.example.gallery", "com.example.gallery.Gallery", "Gallery");
		install("com.example.calendar", "com.example.calendar.CalendarActivity", "Calendar");
		install("com.example.weather", "com.example.weather.WeatherActivity", "Weather");
		install("com.example.chess", "com.example.chess.ChessActivity", "Chess");
		install("com.example.maps", "com.example.maps.MapsActivity", "Maps");
		startHome();
		idle(5000);

		for (IconPageFragment page : app.pageAdapter.fragments) {
			System.out.println("page " + page.fragmentIndex + ": " + titles(page.icons));
		}
		System.out.println("dock: " + titles(home.dock.getApplications()));

		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/home.png");
	}
}
