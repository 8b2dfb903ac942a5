/*
 * Shows a store screen inside the launcher: a banner pager that slides by itself, a search box
 * that hands queries to the market app, and a grid of app links grouped under headers. Banners and
 * apps come from two queries against the local Parse datastore, and each query's callback fills
 * its adapter. Until the banner callback runs, the pager has no adapter and pageTotal stays 0. One
 * Handler and one Runnable drive the slideshow: the runnable is rescheduled on each page selection
 * and on resume, and removed on pause. A touch listener records whether a press began near the
 * right edge, and a header click acts only when it did.
 */
package com.galvolin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.viewpagerindicator.CustomViewPager;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.launcher.Home;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppStore extends Activity {

	Handler handler;
	Runnable slideRunnable;
	CustomViewPager viewPager;
	ImagePagerAdapter bannerAdapter;
	/**
	 * Number of banner pages, set when the banner query returns; it stays 0 before that.
	 */
	int pageTotal;
	/**
	 * Set by the grid's touch listener on each press; a header click acts only when it is true,
	 * and then clears it.
	 */
	boolean edgeTapped = false;
	/**
	 * Index the slideshow moves from, kept in step with the pager by onPageSelected.
	 */
	int currentSlide = 0;
	/**
	 * Direction flag: false moves forward, true moves backward, so the slideshow bounces between
	 * the ends instead of wrapping.
	 */
	boolean slidingBack = false;
	
    /**
     * Header names in the order first met in the app list; headerCounts holds, at the same index,
     * how many apps carry that header.
     */
    ArrayList<String> headerNames = new ArrayList<String>();
    ArrayList<Integer> headerCounts = new ArrayList<Integer>();
	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.app_store);
		
		// Parse is initialised before the queries below run; the ids come from the loader, with
		// fallback values when a key is missing.
		Parse.initialize(this, MyApplication.getInstance().getLoader().getString("parse_app_id", "YOUR_PARSE_APP_ID"), MyApplication.getInstance().getLoader().getString("parse_client_id", "YOUR_PARSE_CLIENT_KEY"));
		
	    // View.animate needs this API level, so older devices show the info panel at once, without
	    // the 2 s fade-in.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	        ViewGroup group = (ViewGroup) findViewById(R.id.store_info);
	        group.setAlpha(0f);
	        group.animate().alpha(1f).setDuration(2000);
	    }
		
		handler = new Handler();
	    slideRunnable = new Runnable() {
	        public void run() {

	             // Example with pageTotal 3, starting at 0: slides go 1, 2; at 2 the end is hit,
	             // so it moves to 1 and sets slidingBack; then 0; at 0 it turns again to 1 and
	             // clears the flag.
	             if (slidingBack == false) {
                    if (currentSlide < pageTotal - 1) {
                    	currentSlide++;
                    } else {
                    	currentSlide--;
                    	slidingBack = true;
                    }
	             } else {
                    if (currentSlide > 0) {
                    	currentSlide--;
                    } else {
                    	currentSlide++;
                    	slidingBack = false;
                    }
	             }
	             // Changing the page fires onPageSelected, which schedules the next run, so the
	             // slideshow keeps itself going.
	             viewPager.setCurrentItem(currentSlide, true);
	        }
	    };
		
		ImageView playstoreBtn = (ImageView) findViewById(R.id.playstoreBtn);
		playstoreBtn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	PackageManager manager = getPackageManager();
    		Intent i = manager.getLaunchIntentForPackage("com.android.vending");
    		// Without the Play Store there is nothing to start.
    		if (i != null)
    			startActivity(i);
	    }
	    });
		
		final EditText searchEdit = (EditText) findViewById(R.id.searchStoreEdit);
		searchEdit.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// An empty box gives a toast; otherwise the text is URL-encoded into a market
					// search limited to apps, and the box is cleared after the activity starts.
					// Returning false leaves the action unconsumed.
					if (searchEdit.getText().toString().equals(""))
					{
						Toast.makeText(AppStore.this, "No text for search", Toast.LENGTH_LONG).show();
					} else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://search?q=" + Uri.encode(searchEdit.getText().toString()) + "&c=apps"));
						startActivity(intent);
						searchEdit.setText("");
					}
				return false;
			}
		});
		
		final ImageView searchStoreBtn = (ImageView) findViewById(R.id.searchStoreBtn);
		searchStoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same empty check and market search as the keyboard action above.
				if (searchEdit.getText().toString().equals(""))
				{
					Toast.makeText(AppStore.this, "No text for search", Toast.LENGTH_LONG).show();
				} else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=" + Uri.encode(searchEdit.getText().toString()) + "&c=apps"));
					startActivity(intent);
					searchEdit.setText("");
				}
			}
		});
		
		ImageView backStoreBtn = (ImageView) findViewById(R.id.backStoreBtn);
		backStoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the launcher's Home activity without finishing this one, so this screen
				// stays on the back stack.
				Intent homeIntent = new Intent(AppStore.this, Home.class);
				startActivity(homeIntent);
			}
		});
		
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
                // Both user swipes and slideshow moves land here, so the timer restarts at a full
                // 5 s after every page change.
                currentSlide = position;
                handler.removeCallbacks(slideRunnable);
                int slideOffset = 5000;
                handler.postDelayed(slideRunnable, slideOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
		
			
			// Banners are read from the local datastore only, kept when their country_code
			// contains the stored code (default "all"), and sorted by their order field.
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Banners");
			query.fromLocalDatastore();
			query.whereContains("country_code", MyApplication.getInstance().home.prefs.getString("countryCodeBanners", "all"));
			query.addAscendingOrder("order");
			query.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> bannerList, ParseException e) {
					// On failure nothing is set, so the pager stays empty and pageTotal stays 0.
					if (e == null) {
						bannerAdapter = new ImagePagerAdapter(AppStore.this, bannerList);
						pageTotal = bannerAdapter.getCount();
						viewPager.setAdapter(bannerAdapter);
					}
				}
			});
		// Keeps up to 15 pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(15);
		viewPager.setScrollDurationFactor(5);
		
		final StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
		gridView.setAreHeadersSticky(false);
		
		
		//all apps
    	String queryCategory = MyApplication.getInstance().home.prefs.getString("queryAppstoreString", "AppStore");
		
    	// The class to query is read from preferences, with AppStore as the default, and rows are
    	// sorted by their order field.
    	ParseQuery<ParseObject> queryApps = new ParseQuery<ParseObject>(queryCategory);
    	queryApps.fromLocalDatastore();
    	queryApps.addAscendingOrder("order");
    	queryApps.findInBackground(new FindCallback<ParseObject>() {
			public void done(final List<ParseObject> appList, ParseException e) {
				if (e == null) {
					// Counts apps per header in one pass. Example: headers A, A, B give names [A,
					// B] and counts [2, 1].
					for (int x = 0; x < appList.size(); x++)
					{
						String header = appList.get(x).getString("headers");
						if (headerNames.contains(header))
						{
							int index = headerNames.indexOf(header);
							headerCounts.set(index, headerCounts.get(index) + 1);
						} else
						{
							headerNames.add(header);
							headerCounts.add(1);
						}
					}
					
					StickyGridAdapter adapter = new StickyGridAdapter(getApplicationContext(), headerNames, appList, headerCounts);
			        gridView.setAdapter(adapter);
					
					gridView.setOnTouchListener(new View.OnTouchListener() {
			            public boolean onTouch(View v, MotionEvent event) {
							// Only the first touch of a gesture is checked: a press at x >= 0.8 ×
							// page width marks an edge tap, for example 640 px and up on an 800 px
							// page. Returning false leaves the event to the grid, so scrolling and
							// clicks still work.
							if(event.getAction() == MotionEvent.ACTION_DOWN)
							{
								edgeTapped = false;
								float edge = 0.8F * Home.screenInfo.getPageWidth();
								if (event.getX() >= edge)
								{
									edgeTapped = true;
								}
							}
							return false;
			            }
			        });
					
					gridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener(){
						@Override
						public void onHeaderClick(AdapterView<?> parent, View view, long id) {

	    					// id is used directly as an index into headerNames. The link is
	    					// picked at random among the apps under that header.
	    					if (edgeTapped)
	    					{
	    						// Collects the link of every app whose header equals the clicked
	    						// one.
	    						final ArrayList<String> appLinks = new ArrayList<String>();
	    						for (int i = 0; i < appList.size(); i++)
	    						{
	    							if (appList.get(i).getString("headers").equals(headerNames.get((int)id)))
	    								appLinks.add(appList.get(i).getString("link"));
	    						}
	    						
	    						// Picks one of those links uniformly at random; nextInt throws
	    						// IllegalArgumentException if no app matched.
	    						Random randomGenerator = new Random();
	    						int randIndex = randomGenerator.nextInt(appLinks.size());
	    						String link = appLinks.get(randIndex);
	    						
	    						// Any failure to start the link, such as no activity handling its
	    						// URI, is caught and logged.
	    						try {
	    			    			Intent linkIntent = new Intent(Intent.ACTION_VIEW);
	    			    	        linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			    			linkIntent.setData(Uri.parse(link));
	    			    			startActivity(linkIntent);
	    						} catch (Exception e)
	    						{
	    							Log.d("click", e.toString());
	    						}
	    						// Cleared so the next header click needs a fresh edge press.
	    						edgeTapped = false;
	    					}
						}
				    });
				}
			}
		});
    	
		
		// The first slide comes 5 s after creation, as onResume schedules it again. Later ones are
		// scheduled from onPageSelected.
		handler.postDelayed(slideRunnable, 5000);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The slideshow goes on 5 s after the screen shows again.
	    handler.removeCallbacks(slideRunnable);
	    handler.postDelayed(slideRunnable, 5000);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // No slide runs while the screen is away, so the runnable stops holding it.
	    handler.removeCallbacks(slideRunnable);
	}

	@Override
	public void onStop() {
	  super.onStop();
	}
}
