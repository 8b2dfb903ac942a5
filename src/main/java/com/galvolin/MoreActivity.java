package com.galvolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The notification panel's "more" button: opens the system settings screen. */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent("android.settings.SETTINGS"));
		finish();
	}
}
