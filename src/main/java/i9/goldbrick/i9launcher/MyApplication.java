/*
 * Holds launcher-wide state for the process. onCreate clears editMode and startPage, publishes the
 * instance for getInstance and enables the Parse local datastore. loadLayout fills the layout
 * model from a bundled asset, and getLoader builds the Loader on demand. The other fields are
 * plain flags and references set by other code.
 */
package i9.goldbrick.i9launcher;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import com.loader.Loader;
import com.parse.Parse;

import i9.goldbrick.i9launcher.common.AppSettings;
import i9.goldbrick.i9launcher.launcher.Home;
import i9.goldbrick.i9launcher.layout.LauncherModel;
import i9.goldbrick.i9launcher.layout.LayoutConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class MyApplication extends Application {

	public int startPage;
	public boolean editMode;
	
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication instance = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		editMode = false;
		instance = this;
		
		startPage=0; 
		
		Parse.enableLocalDatastore(getApplicationContext());
	}

	private LauncherModel model = null;
	private Loader loader = null;
	public AppSettings pageAdapter;
	public Home home;

	/**
	 * Reads and parses the asset on the calling thread. Must run before getLayout or
	 * getIcons, which dereference model.
	 */
	public void loadLayout() {

		String json = readDefaultLayout();
		model = new LauncherModel(json);
	}

	
	public boolean firstRun = false;

	
	public boolean showAds = false;

	public boolean darkTheme = false;
	
	/**
	 * Joins the asset's lines with their line breaks dropped. If the asset can't be opened or
	 * read, it returns an empty JSON array instead.
	 */
	public String readDefaultLayout() {
		String json = "[]";
		try {
			AssetManager assetManager = getAssets();
			InputStream in = assetManager.open(LauncherModel.DEFAULT_CONFIG_FILE);
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader r = new BufferedReader(inputStreamReader);

			StringBuilder total = new StringBuilder();
			for (String line; (line = r.readLine()) != null; ) {
				total.append(line);
			}
			r.close();
			return total.toString();

		} catch (Exception e) {
		}

		return json;
	}


	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public Loader getLoader() {
		// The first call creates the Loader and runs load() on the calling thread; later calls
		// return that same instance.
		if (loader == null) {
			loader = new Loader(getAssets());
			loader.load();
		}

		return loader;
	}


	public LayoutConfig getLayout() {
		return model.getLayout();
	}

	public LauncherModel getModel() {
		return model;
	}
	
	public Map<String, Drawable> getIcons()
	{
		return model.iconCache;
	}
}
