/*
 * Renders an app's launcher icon into a square bitmap and can also wire the icon to native ads.
 * bindApp picks a source drawable, scales a mask to the icon size and calls drawIcon once.
 * drawIcon either draws a bundled overlay, chosen by substring-matching the launch component, or
 * paints a random gradient, draws the app icon enlarged over it and clips the result to the mask;
 * calendar icons then get today's date drawn on them. The result is cached in baseDrawable and
 * reused while iconBuilt is set, and loadAd clears that flag when ads arrive.
 */
package i9.goldbrick.i9launcher.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.layout.AppItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AppIconView extends ImageView
{
	public int adState = 0;

	public AppItem appInfo;

	/**
	 * Once true, later bindApp calls only update the icon field and no longer render or set the
	 * image.
	 */
	public Boolean iconLoaded = false;

	/**
	 * Must hold a positive size before the first bindApp call, which narrows both fields to the
	 * same square side.
	 */
	public int iconWidth;

	public int iconHeight;

	public Drawable icon;
	/**
	 * Rendered icon from the last full drawIcon pass, reused while iconBuilt is true.
	 */
	public Drawable baseDrawable;
	public boolean adLoaded = false;
	/**
	 * Ad icons skip overlay matching and are never masked or given a gradient.
	 */
	public boolean isAdIcon;
	/**
	 * Shared by every instance; it holds the host layout of whichever view last called loadAd.
	 */
	public static IconLayout adIcon;

	/**
	 * Set to the first view whose app intent contains "calendar", and kept across instances.
	 */
	public static AppIconView calendarView;
	public boolean iconBuilt;

	public Intent intent;

	public AppIconView(Context context)
	{
		super(context);
	}

	public void bindApp(AppItem item)
	{

		this.appInfo = item;

		int iconId = 0;

		// A named icon is resolved as a drawable resource in this app's package; without one, the
		// per-package cache is used, with the store icon as a fallback.
		if (appInfo.icon != null)
		{
			try
			{
				iconId = getResources().getIdentifier(appInfo.icon, "drawable", getContext().getPackageName());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			icon = getResources().getDrawable(iconId);
		}
		else
		{
			if (MyApplication.getInstance().getIcons().containsKey(appInfo.packageName))
				icon = MyApplication.getInstance().getIcons().get(appInfo.packageName);
			else
				icon = getResources().getDrawable(R.drawable.ic_playstore);
		}

		if (!iconLoaded)
		{
			// The side is the smallest of the dimension and the current fields, e.g. dimension 60,
			// width 72 and height 64 give 60 for both.
			iconWidth = iconHeight = (int) Math.min(getResources().getDimension(R.dimen.launcher_app_icon_width), Math.min(iconWidth, iconHeight));

			Bitmap iconMask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);

			if (iconWidth != iconMask.getWidth() || iconHeight != iconMask.getHeight())
			{
				Bitmap scaledIconMask = Bitmap.createScaledBitmap(iconMask, iconWidth, iconHeight, true);
				// The unscaled mask is recycled once the scaled copy replaces it.
				iconMask.recycle();
				iconMask = scaledIconMask;
			}

			drawIcon(getContext(), iconWidth, iconHeight, iconMask);
			setImageDrawable(icon);
		}
		iconLoaded = true;
	}

	// Returns shortened string for use in String.contains() operations
	public static String getIntentPackage(Intent intent, Boolean isAdIcon)
	{
		String result = "";
		if (intent != null && !isAdIcon)
		{
			if (intent.getComponent() != null)
				result = intent.getComponent().getPackageName();
		}
		return result;
	}

	public void drawIcon(Context context, int width, int height, Bitmap iconMask)
	{
		if (iconBuilt)
		{
			// A cached drawable with empty bounds is not reused, so icon keeps its current value.
			if (!baseDrawable.getBounds().isEmpty())
				icon = baseDrawable;
		}
		else
		{
			// With a mask the source icon is pushed out by 7% on each side, e.g. width 100 gives
			// 7, so the mask trims its edges.
			int originX = (int) (iconMask != null ? (0.07 * width) : 0);
			int originY = (int) (iconMask != null ? (0.07 * height) : 0);
			Bitmap iconRendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas iconCanvas = new Canvas(iconRendered);
			boolean maskIcon = false;
			Drawable overlayDrawable = null;

			String intentPackage = getIntentPackage(intent, isAdIcon);
			// Some checks name activity classes, so the whole component, package/class, is matched.
			if (!intentPackage.isEmpty())
				intentPackage = intent.getComponent().flattenToString();

			// The first matching test wins, so order matters: "calculator" is tested before
			// "calendar", and only the weather test ignores case.
			if (intentPackage.contains("com.facebook.katana."))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_facebook);
			}
			else if (intentPackage.contains("PeopleActivity") || intentPackage.contains("htccontacts.Browse"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_contacts);
			}
			else if (intentPackage.contains("calculator"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_calc);
			}
			else if (intentPackage.contains("DialtactsActivity") || intentPackage.contains("Dialer"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_phone);
			}
			else if (intentPackage.contains("camera"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_camera);
			}
			else if (intentPackage.contains("Gallery") || intentPackage.contains("AlbumMain"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_photos);
			}
			else if (intentPackage.contains("ClockPackage") || intentPackage.contains("com.android.deskclock"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_clock);
			}
			else if (intentPackage.contains("com.android.email"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_mail);
			}
			else if (intentPackage.contains("com.google.android.maps.MapsActivity"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_maps);
			}
			else if (intentPackage.contains("com.android.settings.Settings"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_settings);
			}
			else if (intentPackage.contains("android.app.music") || intentPackage.contains("MusicBrowser"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_music);
			}
			else if (intentPackage.contains("com.android.vending"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_playstore);
			}
			else if (intentPackage.contains("calendar"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_calendar);
			}
			else if (intentPackage.contains("ConversationComposer") || intentPackage.contains("ui.ConversationList"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_messages);
			}
			else if (intentPackage.contains("Memo") || intentPackage.contains("Notes"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_notes);
			}
			else if (intentPackage.contains("myfiles") || intentPackage.contains("FileManager"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_folder);
			}
			else if (intentPackage.contains("com.google.android.apps.chrome"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_chrome);
			}
			else if (intentPackage.contains("com.google.android.youtube.app"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_youtube);
			}
			else if (intentPackage.contains("com.dropbox.android"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_dropbox);
			}
			else if (intentPackage.contains("com.google.android.apps.docs"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_googledrive);
			}
			else if (intentPackage.contains("com.instagram.android"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_instagram);
			}
			else if (intentPackage.contains("android.app.video"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_videos);
			}
			else if (intentPackage.contains("com.twitter.android"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_twitter);
			}
			else if ((intentPackage.toLowerCase(Locale.ENGLISH)).contains("weather"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_weather);
			}
			else if (intentPackage.contains("VoiceSearchActivity"))
			{
				overlayDrawable = context.getResources().getDrawable(R.drawable.ic_voice);
			}
			else
			{
				overlayDrawable = icon;
				// Only the app's own icon gets the gradient and mask; bundled overlays are drawn
				// at full size as they are.
				maskIcon = (iconMask != null) && !isAdIcon;
			}

			// If there is a mask and not an ad, draw a random gradient background
			if (maskIcon)
			{
				// Each masked render takes a fresh generator, so one app's two colours change on
				// every rebuild.
				random = new Random();
				random.setSeed(random.nextLong());
				
				int color1 =  Color.argb( 255,
                       random.nextInt( 256 ),
                       random.nextInt( 256 ),
                       random.nextInt( 256 ) );
				random.setSeed(random.nextLong());
				 int color2 =  Color.argb( 255,
	                       random.nextInt( 256 ),
	                       random.nextInt( 256 ),
	                       random.nextInt( 256 ) );

				Shader shader = new LinearGradient(0, 0, 0, iconCanvas.getHeight(), color1, color2, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				iconCanvas.drawPaint(paint);
				// With width 100 and originX 7 the bounds run from -7 to 107, so a 114-pixel icon
				// is centred on the 100-pixel canvas.
				overlayDrawable.setBounds(-originX, -originY, width + originX, height + originY);
			}
			else
				overlayDrawable.setBounds(0, 0, width, height);

			overlayDrawable.draw(iconCanvas);

			// In case there is a mask, draw it using a DstIn operation
			if (maskIcon)
			{
				Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// DST_IN keeps the drawn pixels only where the mask has alpha, so everything
				// outside the mask shape becomes transparent.
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				iconCanvas.drawBitmap(iconMask, 0, 0, maskPaint);
				maskPaint.setXfermode(null);
			}

			icon = new BitmapDrawable(context.getResources(), iconRendered);
			icon.setBounds(0, 0, width, height);

			// replace drawable with calendar
			if (appInfo.intent.contains("calendar"))
			{
				if (calendarView == null)
					calendarView = this;
				final SharedPreferences sharedPreferences = getContext().getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
				String calendarType = sharedPreferences.getString(getContext().getString(R.string.preferences_calendar_key), "value_calendar_month");
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("dd");
				String dayOfTheMonth = sdf.format(cal.getTime());
				String dayOfTheWeek = "";

				// The day setting puts the weekday abbreviation in the header and the month
				// setting puts the month abbreviation there; any other stored value leaves the
				// header empty.
				if (calendarType.equals("value_calendar_day"))
				{
					sdf = new SimpleDateFormat("E");
					dayOfTheWeek = sdf.format(cal.getTime());
				}
				else if (calendarType.equals("value_calendar_month"))
				{
					sdf = new SimpleDateFormat("MMM");
					dayOfTheWeek = sdf.format(cal.getTime());
				}

				float densityFactor = getResources().getDisplayMetrics().density;

				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// For height 90 the header is 30 minus a padding of 3, so 27 px text with its
				// baseline at y 27.
				int headerTextSize = height / 3;
				int paddingText = headerTextSize / 10;

				headerTextSize -= paddingText;
				textPaint.setTextSize(headerTextSize);
				Rect headerBounds = new Rect();
				textPaint.getTextBounds(dayOfTheWeek, 0, dayOfTheWeek.length(), headerBounds);
				textPaint.setColor(Color.parseColor(MyApplication.getInstance().getLoader().getString("calendar_text_color", "#000000")));
				// Centring subtracts originX from the width, so with a mask the text sits left of
				// true centre.
				iconCanvas.drawText(dayOfTheWeek, (width - (originX) - headerBounds.width()) / 2, headerTextSize, textPaint);

				// For height 90 the baseline is at 81 and the text size is 81 / 3 * 2 = 54, using
				// integer division.
				int numberTextSize = height - height / 10;
				textPaint.setTextSize(numberTextSize / 3 * 2);
				Rect numberBounds = new Rect();
				textPaint.getTextBounds(dayOfTheMonth, 0, dayOfTheMonth.length(), numberBounds);
				textPaint.setColor(Color.parseColor(MyApplication.getInstance().getLoader().getString("calendar_number_color", "#000000")));
				iconCanvas.drawText(dayOfTheMonth, (width - (originX) - numberBounds.width()) / 2, numberTextSize, textPaint);
			}
			// Caching here makes later drawIcon calls reuse this bitmap until iconBuilt is
			// cleared.
			baseDrawable = icon;

			iconBuilt = true;
		}
	}

	/**
	 * One generator shared by all instances; drawIcon replaces it, and loadAd uses it to pick ads.
	 */
	public static Random random = new Random();

	public void loadAd(final Context context, int width, int height, Bitmap iconMask)
	{
		// Local variables
		final StartAppNativeAd startAppAd;

		adState = 1;
		switch (adState)
		{
			case 1:
				startAppAd = new StartAppNativeAd(context);

				// The host IconLayout is taken as the view three parents up, so the view must sit
				// at that depth when this runs.
				adIcon = (IconLayout) this.getParent().getParent().getParent();

				// Asks for up to 10 native ads; adIndex lives in the listener and is shared with
				// the click handler it installs.
				startAppAd.loadAd(new NativeAdPreferences().setAdsNumber(10), new AdEventListener()
				{
					int adIndex;

					@Override
					public void onReceiveAd(Ad ad)
					{
						final ArrayList<NativeAdDetails> nativeAds = startAppAd.getNativeAds();

						if (nativeAds.size() > 0)
						{
							adLoaded = true;

							// Force the icon to be rebuilt
							iconBuilt = false;

							adIndex = random.nextInt(nativeAds.size());
						}

						// The click handler is attached even when no ads came back; it then does
						// nothing on click.
						adIcon.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (nativeAds != null && nativeAds.size() > 0)
								{
									nativeAds.get(adIndex).sendClick(context);
									// After each click a new random ad is picked for the next one.
									adIndex = random.nextInt(nativeAds.size());
								}
							}
						});
					}

					@Override
					public void onFailedToReceiveAd(Ad ad)
					{
					}
				});
				break;
			default:
				break;
		}
	}
}
