/*
 * Gives a ListPreference row a white background that turns grey while its choice dialog is open
 * and goes back to white when the dialog is dismissed.
 */
package i9.goldbrick.i9launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomListPreference extends ListPreference {

	public CustomListPreference(Context context) {
		super(context);
		
		init(context);
	}
	
	public CustomListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}
	
	private void init(Context context)
	{

	}

    @Override
    protected View onCreateView( ViewGroup parent ) {
    	ViewGroup view = (ViewGroup)super.onCreateView( parent );
        view.setBackgroundColor(Color.rgb(255, 255, 255));
        
        // Kept for onClick and onDismiss, which both assume the row view has already been created.
        container = view;
        return view;
    }
    
    @Override
    protected void onClick() {
    	super.onClick();
        // Runs after super.onClick, which opens the list dialog.
        container.setBackgroundColor(Color.rgb(218, 218, 218));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
        container.setBackgroundColor(Color.rgb(255, 255, 255));
    }

    View container;

    
}
