/*
 * Makes a Preference row white and flashes it grey when clicked, then restores white 222 ms later
 * through a Handler. The Handler and the container are both created in onCreateView, so onClick
 * relies on the row view already existing.
 */
package i9.goldbrick.i9launcher;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomPreference extends Preference {

	public CustomPreference(Context context) {
		super(context);
		
		init(context);
	}
	
	public CustomPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}
	
	public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		init(context);
	}
	
	private void init(Context context)
	{

	}

    @Override
    protected View onCreateView( ViewGroup parent ) {
        ViewGroup view = (ViewGroup)super.onCreateView( parent );
        view.setBackgroundColor(Color.rgb(255, 255, 255));
        
        // Created here on the thread that builds the view, so the delayed reset in onClick also
        // runs on that thread.
        handler = new Handler();
        container = view;
        
        return view;
    }
    
    @Override
    protected void onClick() {
        // Grey is applied before the click is passed on; the delayed runnable below turns it back
        // to white.
        container.setBackgroundColor(Color.rgb(218, 218, 218));
        
    	super.onClick();
    	
    	handler.postDelayed(new Runnable() {
			
			public void run() {
				container.setBackgroundColor(Color.rgb(255, 255, 255));
			}
		}, 222);
    }

    View container;
    Handler handler;
    
}
