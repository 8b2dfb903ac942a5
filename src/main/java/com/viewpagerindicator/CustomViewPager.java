/*
 * Extends ViewPager so paging can be switched off, its height can wrap the tallest page, and page
 * scroll speed can be scaled. Touch handling goes to ViewPager only while pagingEnabled is true.
 * Both constructors turn off child clipping, then use reflection to replace ViewPager's private
 * scroller with a DurationScroller built on ViewPager's own interpolator. setScrollDurationFactor
 * reaches that scroller.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    /**
     * Stays null until initScroller succeeds, and stays null if the reflective lookup throws; in
     * that case setScrollDurationFactor does nothing.
     */
    private DurationScroller scroller = null;
    public boolean pagingEnabled = true;

    public CustomViewPager( Context context, AttributeSet attrs ) {
        super( context, attrs );
        setClipChildren(false);

        initScroller();
    }

    public CustomViewPager( Context context ) {
        super( context );
        setClipChildren(false);

        initScroller();
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        if ( pagingEnabled ) {
            return super.onTouchEvent( event );
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent event ) {
        // Returning false leaves gestures with the children, so they still get taps while swiping
        // is off.
        if ( pagingEnabled ) {
            return super.onInterceptTouchEvent( event );
        }
        return false;
    }

    public void setPagingEnabled( boolean enabled ) {
        pagingEnabled = enabled;
    }


    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int mode = MeasureSpec.getMode( heightMeasureSpec );
        // Without an exact height, use the tallest child's height.
        if ( mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST ) {
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
            int maxChildHeight = 0;
            for ( int i = 0; i < getChildCount(); i++ ) {
                View child = getChildAt( i );

                // Each child is measured with unbounded height so it reports its natural height
                // rather than one capped by the pager.
                int makeMeasureSpec = MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED );

                child.measure( widthMeasureSpec, makeMeasureSpec );


                int h = child.getMeasuredHeight();
                if ( h > maxChildHeight ) {
                    maxChildHeight = h;
                }
            }
            // For example, children of 120 and 300 px give an exact 300 px height for the final
            // measure pass.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec( maxChildHeight, MeasureSpec.EXACTLY );

        }

        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    private void initScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField( "mScroller" );
            scroller.setAccessible( true );

            Field interpolator = ViewPager.class.getDeclaredField( "sInterpolator" );

            interpolator.setAccessible( true );

            // Passing null to get reads the static interpolator field.
            this.scroller = new DurationScroller( getContext(), (Interpolator) interpolator.get( null ) );

            scroller.set( this, this.scroller );
        } catch ( Exception e ) {
        }
    }

    public void setScrollDurationFactor( double scrollFactor ) {
        if ( scroller != null ) {
            scroller.setScrollDurationFactor( scrollFactor );
        }
    }

}
