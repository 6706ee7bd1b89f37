/*
 * A pager whose paging can be held back: while the last value given to updateZoomValue is above 1
 * it stops intercepting touches, so a zoomed page keeps the gesture. Clearing userInteraction
 * makes it ignore its own touch events. The enable and disable methods switch whether ancestors
 * may intercept its touches.
 */
package com.pelnomex.devotionalv2.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager implements ViewPagerInterface {
    private boolean enabled = false;
    int count = 0;
    private float zoomValue = 1.0f;
    public boolean userInteraction = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a zoom above 1 stops interception. The starting value of 1.0 still pages, while for
        // example 1.5 returns false here.
        if (zoomValue > 1f) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!userInteraction) {
                return false;
            } else {
                return super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    @Override
    public void onSingleTapConfirmed() {

    }

    @Override
    public void thumbTapped(int pageIndex) {

    }

    @Override
    public void enablePinch() {

    }

    @Override
    public void enable() {
        // The flag turns repeated calls into no-ops. Because it starts false, the first enable()
        // sends no real change, and only a call that flips the flag sends a request.
        if (!enabled) {
            requestDisallowInterceptTouchEvent(false);
            enabled = true;
        }
    }

    @Override
    public void disable() {
        if (enabled) {
            requestDisallowInterceptTouchEvent(true);
            enabled = false;
        }
    }

    @Override
    public void updateZoomValue(float zoom) {
        zoomValue = zoom;
    }
}
