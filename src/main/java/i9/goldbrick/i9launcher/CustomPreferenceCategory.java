/*
 * Restyles a preference category header as blue text on a light grey band, with the text enlarged
 * by one eighth and 20 px of padding above and below.
 */
package i9.goldbrick.i9launcher;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomPreferenceCategory extends PreferenceCategory {

	public CustomPreferenceCategory(Context context) {
		super(context);
		
		init(context);
	}
	
	public CustomPreferenceCategory(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}
	
	public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		init(context);
	}
	
	private void init(Context context)
	{

	}

    @Override
    protected View onCreateView( ViewGroup parent ) {
        TextView view = (TextView)super.onCreateView( parent );
        view.setTextColor(Color.rgb(0, 121, 255));
        view.setBackgroundColor(Color.rgb(239, 239, 244));
        
        float textSize = view.getTextSize();
        // For example, a 32 px size becomes 36 px.
        textSize += textSize/8f;
        
        int paddingTop = 20;        
        // Left padding is kept and right padding is cleared.
        view.setPadding(view.getPaddingLeft(), paddingTop, 0, paddingTop);
        // Set in pixels because getTextSize returned pixels; the default sp unit would scale the
        // value by font density a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return view;
    }

}
