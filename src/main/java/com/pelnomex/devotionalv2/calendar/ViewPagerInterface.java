/*
 * Callbacks that pages and the pager use to report taps and zoom, and to switch swiping on and
 * off.
 */
package com.pelnomex.devotionalv2.calendar;

public interface ViewPagerInterface {
    public void onSingleTapConfirmed();

    public void thumbTapped(int pageIndex);

    public void enablePinch();

    public void enable();

    public void disable();

    public void updateZoomValue(float zoom);
}
