package i9.goldbrick.i9launcher.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME activity, disabled in the manifest. Home enables it for a moment so that Android
 * asks which home screen to use.
 */
public class FakeHome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
