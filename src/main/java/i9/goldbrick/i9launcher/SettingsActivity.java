package i9.goldbrick.i9launcher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import i9.goldbrick.i9launcher.common.AppStateManager;

/** The launcher's preferences, kept in the prefs file Home reads ("launcher_prefs"). */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("launcher_prefs");
		addPreferencesFromResource(R.xml.preferences);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/** The edit-mode animation applies from the next edit; Home reads the rest when it resumes or redraws. */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(getString(R.string.preferences_animation_key))) {
			AppStateManager.animationType = prefs.getString(key, "value_shake");
		}
	}
}
