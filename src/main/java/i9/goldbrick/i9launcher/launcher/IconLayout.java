/*
 * One launcher icon: bind takes an app record, chooses the intent the icon starts, then builds its
 * content, either a folder preview or an app icon view, inside the inflated icon container,
 * together with a hidden delete badge. Hosts such as the dock set the slot size, content size and
 * host page before bind, because bind and init read them. In edit mode the icon animates its inner
 * wrapper and shows the badge. Clicking the badge opens the system uninstall screen for the
 * package taken from the launch intent.
 */
package i9.goldbrick.i9launcher.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvolin.AppStore;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.SettingsActivity;
import i9.goldbrick.i9launcher.common.AppStateManager;
import i9.goldbrick.i9launcher.common.DefaultIconAnimation;
import i9.goldbrick.i9launcher.common.ViewGroupRotateAnimation;
import i9.goldbrick.i9launcher.common.ZoomAnimation;
import i9.goldbrick.i9launcher.layout.AppItem;
import i9.goldbrick.i9launcher.layout.LauncherModel;

public class IconLayout extends FrameLayout {

    /**
     * Intent started for this icon. setComponent sets it for a normal app, and setActivity
     * replaces it for the special intent values handled in bind.
     */
    public Intent launchIntent;
    /**
     * True once setActivity has set the intent. It is passed to the app icon view and to the
     * package lookup of the uninstall badge.
     */
    public boolean hasActivity;
    public Context context;
    private boolean folder;
    public AppItem appItem;
    /**
     * Grid row and column, derived in bind from the item's 1-based position in the page, with four
     * columns per row.
     */
    public int row;
    public int column;

    private ViewGroupRotateAnimation shakeAnimation;
    private ZoomAnimation zoomAnimation;
    private DefaultIconAnimation defaultAnimation;

    /**
     * Page or dock holding this icon. bind hides the label when this is a folder page.
     */
    public FolderPage host;
    public FragmentManager fragmentManager;

    public Boolean selected = false;
    public boolean pressed = false;
    public boolean hovering = false;
    public boolean dragging = false;
    
    /**
     * Size of the whole icon slot, set by the host before bind. contentWidth and contentHeight
     * give the smaller square for the image.
     */
    public int iconWidth;
    public int iconHeight;
    
    /**
     * Delete badge, created once by addDeleteButton inside innerWrapper and kept hidden until
     * positionBadge shows it.
     */
    public ImageView deleteButton;
    public ViewGroup innerWrapper = null;
    public ViewGroup iconContainer = null;
    public int contentWidth;
    public int contentHeight;

    public IconLayout(Context context) {
        super(context);
    }
    
    public IconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public IconLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the size of the icon and of its content
     * @param width The icon's width
     * @param height The icon's height
     */
    public void setSize(int width, int height) {

        // The content square always comes from the screen's icon width here, overriding any
        // content size set earlier.
        this.contentWidth = this.contentHeight = Home.getScreenInfo().getIconWidth();
        this.iconWidth = width;
        this.iconHeight = height;

        setLayoutParams(new RelativeLayout.LayoutParams(iconWidth, iconHeight));
    }

    protected void init(){
        // The content is added first, and its container is resized to the content square before
        // the wrapper is looked up.
        ViewGroup iconContainer = (ViewGroup) findViewById(R.id.icon_container);
        iconContainer.addView(getIconContent());

        ViewGroup.LayoutParams layoutParams = iconContainer.getLayoutParams();
        layoutParams.width = contentWidth;
        layoutParams.height = contentHeight;
        iconContainer.setLayoutParams(layoutParams);
        
        // innerWrapper must be found before addDeleteButton, which adds the badge into it.
        // Reversing the order would throw a NullPointerException on the first bind.
        innerWrapper = (ViewGroup) findViewById(R.id.inner_wrapper);
        addDeleteButton();
        
        // Applies the slot size as layout params. This also resets the content size to the screen
        // icon width.
        setSize(iconWidth, iconHeight);
	}
    
    public void setLabelVisible(Boolean visible) {
    	TextView tv = (TextView) findViewById(R.id.label);
        if (!visible) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
    }
    
    public void bind(AppItem appItem){
    	this.appItem = appItem;
        
    	this.setTag(R.string.view_appinfo, this);
    	this.setSoundEffectsEnabled(false);
    	
        TextView tv = (TextView) findViewById(R.id.label);
        tv.setText(this.appItem.title);

        if (this.host != null && this.host.isFolderPage()) {
            tv.setVisibility(View.INVISIBLE);
        }
        // positionInPage counts from 1, so position 6 gives row (6 - 1) / 4 = 1 and column (6 - 1)
        // % 4 = 1.
        this.row = (this.appItem.positionInPage-1) / 4;
        this.column = (this.appItem.positionInPage-1) % 4;


        // Every item first gets an intent: the custom ad action for this value, otherwise an
        // explicit launcher intent for its package and class. Each later check is a separate if,
        // so when several apply, the last one to call setActivity wins.
        if (this.appItem.intent.equals("startapp")){
       	 	this.setActivity(new Intent("android.intent.action.SHOW_CUSTOM_AD").putExtra("type", "startapp"));
        }
        else
    	{
        	this.setComponent(new ComponentName(this.appItem.packageName, this.appItem.className), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	}
        
        // A substring check, unlike the rest: any intent containing this text opens the messaging
        // app through the MMS/SMS type.
        if (this.appItem.intent.contains("ConversationComposer")) {
       	 Intent t = new Intent(Intent.ACTION_MAIN);
            t.addCategory(Intent.CATEGORY_DEFAULT);
            t.setType("vnd.android-dir/mms-sms");
            this.setActivity(t);
       }
        
        if (this.appItem.intent.equals(".*(w|W)eather.*"))
         {
              Intent weatherIntent = null;
              // The first cached app whose package name contains weather or Weather and has a
              // launch intent is used. Matching apps without one are skipped.
              for (AppItem app : LauncherModel.cachedApps)
              {
                   if (app.packageName.contains("weather") || app.packageName.contains("Weather"))
                   {
                       PackageManager packageManager = MyApplication.getInstance().home.getPackageManager();


                       weatherIntent = packageManager.getLaunchIntentForPackage(app.packageName);
                       if (weatherIntent != null)
                       {
                            this.setActivity(weatherIntent);
                            break;
                       }
                   }
              }
              // With no installed match, the icon opens a web search through a VIEW intent
              // instead.
              if (weatherIntent == null)
              {
                   try
                   {
                        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.searchmobileonline.com/?query=weather"));
                        this.setActivity(i);
                   }
                   catch (Exception e)
                   {
                   }
              }
         }
        
    	if (this.appItem.intent.equals("appstore_click")){
    		
    		// Opens the store activity inside this app.
    		Intent i = new Intent(MyApplication.getInstance().home.getApplicationContext(), AppStore.class);
			i.setAction("ada");
	        this.setActivity(i);
			// The latest icon bound with this value is kept in the shared static field.
			lastAppStoreIcon = this;
    	}   
    	
    	// Custom intents
    	if (this.appItem.intent.equals("chromeintent")) {
            // Opens a web page through a VIEW intent.
            this.setActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse("http://www.searchmobileonline.com/?pubid=YOUR_PUB_ID")));
       	}
    	if (this.appItem.intent.equals("android.intent.action.MUSIC_PLAYER")) {
    		Intent i = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
			this.setActivity(i);
       	}
    	if (this.appItem.intent.equals("com\\.google\\.android\\.phone.*")) {

    			// hasCTS ends up true exactly when the device reports a phone type other than
    			// none. Such devices get the dialer, and the others get the custom ad action.
    			boolean hasCTS = false;
    			TelephonyManager manager = (TelephonyManager) Home.home.getSystemService(Context.TELEPHONY_SERVICE);
    			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
    			    hasCTS = false;
    			}
    			else
    			{
    				hasCTS = true;
    			}
    			if (hasCTS)
    			{
    				this.setActivity(new Intent(Intent.ACTION_DIAL));
    			}
    			else
    			{
    				this.setActivity(new Intent("android.intent.action.SHOW_CUSTOM_AD").putExtra("type", "startapp"));
    			}
    		
    		
    	}
    	if (this.appItem.intent.equals("com\\.google\\.android\\.gm.*")) {
    		Intent email;
       	 	// API 15 and later open the default email app by category. Older versions fall back to
       	 	// a send intent with an empty recipient, subject and body.
       	 	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
       	 		email = new Intent(Intent.ACTION_MAIN);
       	 		email.addCategory(Intent.CATEGORY_APP_EMAIL);
       	 	} else {
       	 		email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				email.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
				email.putExtra(Intent.EXTRA_SUBJECT, "");
				email.putExtra(Intent.EXTRA_TEXT, "");
       	 	}
       	 	this.setActivity(email);
       	}
    	if (this.appItem.intent.equals("SettingsActivity")) {
			// Opens this app's own settings screen.
			Intent settings = new Intent(Home.home, SettingsActivity.class);
			settings.setAction("whatevs");
	        this.setActivity(settings);
    	}
    	if (this.appItem.intent.equals(".*(Gallery)|(AlbumMain)")) {
    			// Opens the shared image collection by viewing the external images content URI.
    			this.setActivity(new Intent(Intent.ACTION_VIEW, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    	}
    	if (this.appItem.intent.equals(".*videoplayer.*"))
        {
             // Same lookup as the weather case, matching videoplayer in the package name. If none
             // launches, one fixed package is tried, and if that isn't installed either, the icon
             // keeps its earlier intent.
             Intent weatherIntent = null;
             for (AppItem app : LauncherModel.cachedApps)
             {
                  if (app.packageName.contains("videoplayer"))
                  {
                      PackageManager packageManager = MyApplication.getInstance().home.getPackageManager();


                      weatherIntent = packageManager.getLaunchIntentForPackage(app.packageName);
                      if (weatherIntent != null)
                      {
                           this.setActivity(weatherIntent);
                           break;
                      }
                  }
             }
             if (weatherIntent == null)
             {
                  try
                  {
                       PackageManager packageManager = MyApplication.getInstance().home.getPackageManager();


                       weatherIntent = packageManager.getLaunchIntentForPackage("com.google.android.youtube");
                       if (weatherIntent != null)
                       {
                            this.setActivity(weatherIntent);
                       }
                  }
                  catch (Exception e)
                  {
                      
                  }
             }
        }

    	if (this.appItem.intent.equals(".*(Memo)|(Notes).*"))
        {
             // Same lookup, matching notes or memo in the package name, with its own fixed package
             // as the fallback. If neither launches, the earlier intent stays.
             Intent weatherIntent = null;
             
            for (AppItem app : LauncherModel.cachedApps)
            {
                 if (app.packageName.contains("notes") || app.packageName.contains("memo"))
                 {
                     PackageManager packageManager = MyApplication.getInstance().home.getPackageManager();


                     weatherIntent = packageManager.getLaunchIntentForPackage(app.packageName);
                     if (weatherIntent != null)
                     {
                          this.setActivity(weatherIntent);
                          break;
                     }
                 }
            }
             if (weatherIntent == null)
             {
                  try
                  {
                       PackageManager packageManager = MyApplication.getInstance().home.getPackageManager();


                       weatherIntent = packageManager.getLaunchIntentForPackage("com.google.android.keep");
                       if (weatherIntent != null)
                       {
                            this.setActivity(weatherIntent);
                       }
                  }
                  catch (Exception e)
                  {
                      
                  }
             }
        }

    	
        
        // The package tag and the content need the launch intent, so they come last.
    	this.setTag(R.string.view_package, this.getPackageName());
        // init builds the content and badge from the intent, sizes and host set so far.
        this.init();
        

    }

    /**
     * Builds the view placed in the icon container, using the slot and content sizes set before
     * bind.
     */
    private View getIconContent(){
        View child;
    	// A folder gets a preview built from the item's children. The fragment manager must be set
    	// before bind to reach it, and the container is also stored in the iconContainer field.
    	if (this.appItem.type == AppItem.TYPE_FOLDER) {

            FolderLayout fl = new FolderLayout(this.getContext(), this.iconWidth, this.iconHeight, this.contentWidth, this.contentHeight, this.appItem.children);

            fl.setFragmentManager(this.fragmentManager);

            child = fl;

            this.folder = true;
            this.iconContainer = (ViewGroup) this.findViewById(R.id.icon_container);
        } else {

        	AppIconView appIconView = new AppIconView(this.getContext());

            appIconView.iconWidth = this.iconWidth;
            appIconView.iconHeight = this.iconHeight;
            // The app view keeps the intent object and flag as they are now. A later setActivity
            // stores a new intent in this icon only, so the view sees it only after bind runs
            // again.
            appIconView.intent = this.launchIntent;
            appIconView.isAdIcon = this.hasActivity;

                appIconView.bindApp(this.appItem);

            child = appIconView;
            this.folder = false;
        }
    	return child;
    }

    public void positionBadge(){

        // Centers the badge on the content's left edge: with iconWidth 270, contentWidth 180 and a
        // 60 px badge, x = (270 - 180) / 2 - 30 = 15. Measured sizes are 0 before layout, so call
        // this after the icon has been measured.
        float bbX = ((iconWidth - this.contentWidth) / 2) - (deleteButton.getMeasuredWidth()/2);
        // The content's top is taken as iconHeight minus the content and label heights: with
        // iconHeight 300, content 180, label 40 and a 60 px badge, y = 300 - 220 - 30 = 50.
        float bbY = iconHeight - (contentHeight + this.findViewById(R.id.label).getMeasuredHeight()) - (deleteButton.getMeasuredHeight() / 2);

        deleteButton.setX(bbX);
        deleteButton.setY(bbY );
        deleteButton.setVisibility(View.VISIBLE);
    }
    public void hideBadge(){
        deleteButton.setVisibility(View.INVISIBLE);
    }
	  
    public void addDeleteButton(){
        // Created only once per icon, so a later bind keeps the same badge.
        if (deleteButton == null) {
		deleteButton = new ImageView(this.getContext());
		context = this.getContext();

		// Only apps get the delete image. Other item types get a badge with no picture.
		if (this.appItem.type == AppItem.TYPE_APP) {
	        Drawable d = this.getResources().getDrawable(R.drawable.deleteicon);
	        // The drawable is drawn into a square bitmap one third of iconWidth, e.g. 90 px for a
	        // 270 px slot, then wrapped so it keeps that size.
	        d.setBounds(0,0,iconWidth/3,iconWidth/3);
	        Bitmap b = Bitmap.createBitmap(iconWidth/3,iconWidth/3, Bitmap.Config.ARGB_8888);
	        d.draw(new Canvas(b));
	        d = new BitmapDrawable(context.getResources(), b);
	        d.setBounds(0,0,iconWidth/3,iconWidth/3);
	        deleteButton.setImageDrawable(d);
		}
        final IconLayout self = this;
		deleteButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				
				// Opens the system uninstall screen for the package of the launch intent. Icons
				// without an intent ignore the click.
				if (self.launchIntent != null){
					Uri uri = Uri.parse("package:" + AppIconView.getIntentPackage(self.launchIntent, hasActivity));
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, uri);
					context.startActivity(uninstallIntent);
				}
			}
		
        });

		innerWrapper.addView(deleteButton);
		deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the launch intent to start the given component
     * 
     * @param componentName The component's name
     * @param flags The flags to be set on the intent
     */
    public final void setComponent(ComponentName componentName, int flags) {
        // Replaces any earlier intent with an explicit launcher intent. hasActivity is left
        // unchanged.
        this.launchIntent = new Intent(Intent.ACTION_MAIN);
        this.launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.launchIntent.setComponent(componentName);
        this.launchIntent.setFlags(flags);
    }

    /**
     * Sets the given intent as the launch intent of the icon
     *
     * @param intent The intent to be set as intent for the icon
     */
    public final void setActivity(Intent intent) {
        // The intent is stored as given, and hasActivity marks that it is not the plain launcher
        // intent built by setComponent.
        this.launchIntent = intent;
        this.hasActivity = true;
    }

    /**
     * Returns a hash of the icon's title and intent
     * 
     * @return int The icon's hash
     */
    @Override
    public int hashCode() {
        // Computes 31 * title hash + intent hash, using 0 for a null string, so icons with equal
        // title and intent text share a hash.
        int result = this.appItem.title != null ? this.appItem.title.hashCode() : 0;
        result = 31 * result + (this.appItem.intent != null ? this.appItem.intent.hashCode() : 0);
        return result;
    }

    /**
     * Gets the current animation for the icon and sets the animation on the icon
     * 
     * @see i9.goldbrick.i9launcher.common.DefaultIconAnimation
     * @see i9.goldbrick.i9launcher.common.ZoomAnimation
     * @see i9.goldbrick.i9launcher.common.ViewGroupRotateAnimation
     */
    public void startEditAnimation() {
        // animationType picks the effect, and any value other than the shake and zoom keys gets
        // the default animation. innerWrapper must already exist, so bind has to run first.
        if (AppStateManager.animationType.equals("value_shake")) {
        	this.shakeAnimation = AppStateManager.getInstance().createShakeAnimation(this.getInnerWrapper());
            this.getInnerWrapper().startAnimation(this.shakeAnimation);
        } else if (AppStateManager.animationType.equals("value_zoom")) {
            this.zoomAnimation = AppStateManager.getInstance().createZoomAnimation(this.getInnerWrapper());
            this.getInnerWrapper().startAnimation(this.zoomAnimation);
        } else {
        	this.defaultAnimation = AppStateManager.getInstance().createDefaultAnimation(this.getInnerWrapper());
            this.getInnerWrapper().startAnimation(this.defaultAnimation.animation);
        }
    }

    /**
     * Get the current host for the icon
     * 
     * @return FolderPage The icon's host
     */
    public FolderPage getIconFragment() {
        return this.host;
    }

    /**
     * Sets the host for the icon
     * 
     * @param fragment The host
     */
    public void setIconFragment(FolderPage fragment) {
        this.host = fragment;
    }

    /**
     * Returns the package name of the icon, else an empty string.
     * 
     * @return String The package name of the icon
     */
    public String getPackageName() {
        String packageName = "";

        // Only intents with an explicit component give a package. An implicit intent set through
        // setActivity, such as the dial or music ones, yields the empty string.
        if (this.launchIntent != null) {
        	ComponentName cmp = this.launchIntent.getComponent();
            if (cmp != null) {
                packageName = cmp.getPackageName();
            }
        }

        return packageName;
    }

    /**
     * Returns the icons inner wrapper view
     * This is where the animation for the icon is applied
     *
     * @return ViewGroup the inner wrapper layout
     */
    public ViewGroup getInnerWrapper() {
        return innerWrapper;
    }

    /**
     * Get whether this icon is a folder or not
     *
     * @return Boolean true if the icon is a folder. False if not
     */
    public boolean isFolder() {
        return this.folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /**
     * Removes the icon from its host page with an animation
     */
    public void removeFromHost() {
        ((IconPageFragment)this.getIconFragment()).removeIconAnimated(this);
    }

    /**
     * Shared by all icons: the most recent icon bound with the store intent value, or null if
     * there has been none.
     */
    public static IconLayout lastAppStoreIcon = null;
}
