package i9.goldbrick.i9launcher.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import i9.goldbrick.i9launcher.MyApplication;

import java.util.List;

/**
 * Fills Parse's local datastore, which AppStore reads: the banners and the app list are fetched
 * from the Parse server and pinned in place of the previous copies.
 */
public class ParseService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyApplication app = MyApplication.getInstance();
		Parse.initialize(this, app.getLoader().getString("parse_app_id", "YOUR_PARSE_APP_ID"),
		    app.getLoader().getString("parse_client_id", "YOUR_PARSE_CLIENT_KEY"));
		final String appList = getSharedPreferences("launcher_prefs", MODE_PRIVATE)
		    .getString("queryAppstoreString", "AppStore");
		new Thread(new Runnable() {
			@Override
			public void run() {
				refresh("Banners");
				refresh(appList);
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** Replaces the pinned copies of one class with what the server holds now. */
	void refresh(String className) {
		try {
			List<ParseObject> objects = ParseQuery.getQuery(className).find();
			ParseObject.unpinAll(className);
			ParseObject.pinAll(className, objects);
		} catch (ParseException e) {
			Log.d("ParseService", className + ": " + e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
