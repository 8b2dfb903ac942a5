/*
 * Draws a checkbox as a rounded slide switch: a green track when checked, a white track with a
 * grey outline when not, and a round knob that slides between the ends. Sizes are taken from the
 * canvas on the first draw only. A check change resets knobOffset to the starting end, then posts
 * a runnable on the Handler that moves the knob 8 px every 2 ms and redraws each step until the
 * far end. It also recolors its grandparent view as a pressed highlight, so it needs at least
 * three ancestor views.
 */
package i9.goldbrick.i9launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CustomCheckBox extends CheckBox {

	Paint checkedPaint;
	Paint uncheckedPaint;
	Paint knobPaint;
	RectF trackRect;
	RectF innerRect;
	/**
	 * Horizontal knob shift in px, from 0 (left, unchecked) to viewWidth - viewHeight (right,
	 * checked).
	 */
	float knobOffset;
	float radius;
	boolean needsLayout;
	int viewWidth, viewHeight;

	public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CustomCheckBox(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context, attrs);
	}

	public CustomCheckBox(Context context) 
	{
		super(context);
		init(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{	
		boolean checked = isChecked();
		
		if(needsLayout)
		{
			viewWidth = canvas.getWidth();
			viewHeight = canvas.getHeight();
			
			innerRect.set(3, 3, viewWidth-3, viewHeight-3);
			trackRect.set(0, 0, viewWidth, viewHeight);
			
			// A box that is already checked at first draw starts with the knob at the right end,
			// with no animation.
			if(checked)
				knobOffset = viewWidth - viewHeight;
			
			needsLayout = false;
			radius = viewHeight/2;
		}
		
		if(checked)
		{
			canvas.drawRoundRect(trackRect, radius, radius, checkedPaint);
		}
		else
		{
			canvas.drawRoundRect(trackRect, radius, radius, uncheckedPaint);
			// The white inner rect is inset 3 px, which leaves a 3 px grey outline from the track
			// drawn beneath it.
			canvas.drawRoundRect(innerRect, radius, radius, knobPaint);
		}
		
		// A grey circle followed by a white one 1 px smaller gives the knob a 1 px ring; for
		// example, height 40 puts its center x at 20 + knobOffset.
		canvas.drawCircle(canvas.getHeight()/2 + knobOffset, canvas.getHeight()/2, canvas.getHeight()/2 - 3, uncheckedPaint);
		canvas.drawCircle(canvas.getHeight()/2 + knobOffset, canvas.getHeight()/2, canvas.getHeight()/2 - 4, knobPaint);
	}
	
	Handler handler;
	private void init(Context context, AttributeSet attrs)
	{
		needsLayout = true;
		knobOffset = 0;
		
		handler = new Handler();
		
		slideInRunnable = new Runnable() {
			
			public void run() {
				knobOffset += 8;
				// The clamp makes the last step land exactly on the end: width 100 and height 40
				// give steps 0, 8, ..., 56, then 64 clamped to 60, and reposting stops there.
				if(knobOffset > viewWidth - viewHeight)
					knobOffset = viewWidth - viewHeight;
				
				invalidate();
				
				if(knobOffset < viewWidth - viewHeight)
					handler.postDelayed(slideInRunnable, 2);
			}
		};
		
		slideOutRunnable = new Runnable() {
			
			public void run() {
				knobOffset -= 8;
				if(knobOffset < 0)
					knobOffset = 0;
				
				invalidate();
				
				if(knobOffset > 0)
					handler.postDelayed(slideOutRunnable, 2);
			}
		};
		
		checkedPaint = new Paint();
		checkedPaint.setAntiAlias(true);
		checkedPaint.setColor(Color.rgb(76, 216,100));
		
		uncheckedPaint = new Paint();
		uncheckedPaint.setAntiAlias(true);
		uncheckedPaint.setColor(Color.rgb(229, 229, 229));
		
		knobPaint = new Paint();
		knobPaint.setAntiAlias(true);
		knobPaint.setColor(Color.WHITE);
		
		trackRect = new RectF();
		innerRect = new RectF();
		
		this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked)
				{
					knobOffset = viewWidth - viewHeight;
					handler.postDelayed(slideOutRunnable, 10);
				}
				else
				{
					knobOffset = 0;
					handler.postDelayed(slideInRunnable, 10);
				}
			}
		});
	}
	
	Runnable slideInRunnable, slideOutRunnable; 
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		View layout = (View)this.getParent().getParent();
		layout.setBackgroundColor(Color.rgb(255, 255, 255));
		
		// set padding of the enclosing layout to 0
		View layout2 = (View)this.getParent().getParent().getParent();
		layout2.setPadding(0, 0, 0, 0);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		
		if(pressed)
		{
			((View)this.getParent().getParent()).setBackgroundColor(Color.rgb(218, 218, 218));
		}
		else
		{
			((View)this.getParent().getParent()).setBackgroundColor(Color.rgb(255, 255, 255));
		}
	}
}
