/*
 * Feeds a grid with sticky section headers from a flat list of ParseObjects: each cell shows the
 * object's "icon" file and "title" and opens its "link" when tapped, while headers show
 * caller-given titles and per-section counts. Cell and header views are reused through
 * convertView, and a shared placeholder image covers icons that are loading or failed.
 */
package com.galvolin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.launcher.Home;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of ParseObjects split into sections; headerTitles and headerCounts are supplied by the caller.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
	/**
	 * Caches a cell's two child views in its tag so recycled cells skip findViewById.
	 */
	public static class GridItemHolder {
		ImageView iconView;
		TextView labelView;
	}

	Context context;

	/**
	 * Static, so all instances share it and each new adapter replaces it.
	 */
	public static BitmapDrawable placeholder;
	private final ArrayList<String> headerTitles;
	private final List<ParseObject> items;
	private ArrayList<Integer> headerCounts;
	private LayoutInflater inflater;

	@Override
	public Object getItem(int i) {
		return getParseObject(i);
	}

	public StickyGridAdapter(Context context,
			ArrayList<String> headerTitles, List<ParseObject> items,ArrayList<Integer> headerCounts) {
		this.headerTitles = headerTitles;
		this.items = items;
		this.headerCounts = headerCounts;
		inflater = LayoutInflater.from(context);
		this.context=context;

		// The placeholder is scaled square to 18.5% of the page width, e.g. 800 px gives 148 px.
		int size = (int) (Home.screenInfo.getPageWidth() * 0.185f);
	
		Bitmap placeholderImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.placeholder);
		Bitmap placeholderImageWhite = Bitmap.createScaledBitmap(placeholderImage, size, size, true);
		placeholder=new BitmapDrawable(context.getResources(), placeholderImageWhite);
	}

	@Override
	public int getCount() {
		return items.size();
	}



	public ParseObject getParseObject(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridItemHolder holder;
		ViewGroup v = (ViewGroup) convertView;
		
		if (v == null) {
			v = (ViewGroup) inflater.inflate(R.layout.mobile, null);
			holder = new GridItemHolder();
			ImageView iconView = (ImageView) v
					.findViewById(R.id.grid_item_image);
			TextView labelView = (TextView) v
					.findViewById(R.id.grid_item_label);
			holder.iconView = iconView;
			holder.labelView = labelView;
			v.setTag(holder);
		} else {
			holder = (GridItemHolder) v.getTag();
		}

		// A ParseException while reading the icon bytes falls back to the placeholder directly.
		try {
			
			
			Glide.with(context)
				.load(getParseObject(position).getParseFile("icon").getData())
				.placeholder(placeholder)
				.into(holder.iconView);
			
		} catch (ParseException e) {
			e.printStackTrace();
			holder.iconView.setImageDrawable(placeholder);
		}
		holder.labelView.setText(getParseObject(position).getString("title"));
		// A new listener is set on each bind so a recycled cell opens the link for its current
		// position; a missing or unparseable link is logged, not thrown.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String downloadURL = getParseObject(position).getString("link");
				
				try{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				browserIntent.setData(Uri.parse(downloadURL));
				context.startActivity(browserIntent);
				} catch (Exception e) {
					Log.d("click", e.toString());
				}
				
			}
		});

		return v;
	}

	@Override
	public int getCountForHeader(int i) {
		// i must be below headerCounts.size().
		return headerCounts.get(i);
	}

	@Override
	public int getNumHeaders() {
		return headerTitles.size();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View v = new View(context);
		TextView textView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.header, parent, false);
			textView = ((TextView) convertView.findViewById(R.id.text1));
			// Multiplying before dividing keeps integer precision: a 400 px page gives 12, raised
			// to 15; 800 gives 25; 1080 gives 33, capped at 27.
			int textSize = 25*Home.screenInfo.getPageWidth()/800;
			if (textSize <15) textSize=15;
			if (textSize > 27) {
				textSize = 27;
			}
			textView.setTextSize(textSize);
			// Padding follows the same ratio, 30 px at 800 px width; text size and padding are set
			// only when a header is first inflated.
			int paddingPixel = 30*Home.screenInfo.getPageWidth()/800;
			
			convertView.setPadding(paddingPixel, 0, paddingPixel, 0);
		}
		// A recycled header shows the title of the section it now stands for.
		((TextView) convertView.findViewById(R.id.text1)).setText(headerTitles.get(position));
		return convertView;
	}
}
