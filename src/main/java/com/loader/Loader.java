/*
 * Loads key=value settings from one asset through load, then answers lookups with getString. Any
 * lookup before a successful load returns the caller's default.
 */
package com.loader;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The app's settings, read from the plain key=value asset CONFIG_ASSET. */
public class Loader {

	public static final String CONFIG_ASSET = "config.properties";

	private final AssetManager assets;
	private final Properties values = new Properties();

	public Loader(AssetManager assets) {
		this.assets = assets;
	}

	/**
	 * A missing asset is only logged, so every getString afterwards returns the caller's default.
	 */
	public void load() {
		try {
			InputStream in = assets.open(CONFIG_ASSET);
			values.load(in);
			in.close();
		} catch (IOException e) {
			Log.d("Loader", "no " + CONFIG_ASSET + ": " + e.getMessage());
		}
	}

	public String getString(String key, String defaultValue) {
		return values.getProperty(key, defaultValue);
	}
}
