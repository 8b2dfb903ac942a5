package i9.goldbrick.i9launcher.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import i9.goldbrick.i9launcher.launcher.Home;

/** Brings Home back after the system restored it from saved state. */
public class RestartService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
