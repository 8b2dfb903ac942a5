package i9.goldbrick.i9launcher.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import i9.goldbrick.i9launcher.launcher.Home;

/** What Home lets go of when it leaves the screen. */
public class HomeHelper {

	private final Home home;

	public HomeHelper(Home home) {
		this.home = home;
	}

	/** Closes the keyboard that the folder title editor may have opened. */
	public void release() {
		InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(home.getWindow().getDecorView().getWindowToken(), 0);
	}
}
