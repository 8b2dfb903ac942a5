/*
 * Pages through ParseObjects, inflating one image_item view per page that shows the object's
 * "banner" file and opens its "link" in a viewer when tapped. instantiateItem returns the page
 * view itself as the key, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.galvolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.ParseObject;

import i9.goldbrick.i9launcher.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	
    Context context;
    public List<ParseObject> items;
    
    public ImagePagerAdapter(Context context, List<ParseObject> items) {
        this.context = context;
        this.items=items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        
    	Log.d("instattiateg", "pos="+position);
    	
    	// The context must be an Activity for this cast to succeed.
    	View page= ((Activity) context).getLayoutInflater().inflate(R.layout.image_item, container, false);
    	ImageView imageView= (ImageView) page.findViewById(R.id.imageView);
    	imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

				try{
            	// The link is read at tap time from the object then at this position; any failure,
            	// such as a missing link, is swallowed.
            	String link=items.get(position).getString("link");
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            	browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            	context.startActivity(browserIntent);
				}
				catch(Exception e){

					}
			}
		});
    	
    	
    	try {
			// Pages without a banner keep the layout's own image; a ParseException while reading
			// the bytes is only printed.
			if (items.get(position).getParseFile("banner")!=null){
				Glide.with(context)
				.load(items.get(position).getParseFile("banner").getData())
				.into(imageView);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
        container.addView(page);

        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
