/*
 * Builds one zoomable calendar page: a centred RelativeLayout holding an ImageView sized to the
 * screen dimensions stored in SingleTon. Picasso fills the image from the configured host plus
 * language, year and page path, with both caches bypassed. Every touch passes through a
 * GestureDetector before normal dispatch. A confirmed single tap, or one reported through the
 * ZoomView listener, is forwarded to the ViewPagerInterface. The static handleEvent flag can
 * swallow one detector tap.
 */
package com.pelnomex.devotionalv2.calendar;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnomex.devotionalv2.MyApp;
import com.pelnomex.devotionalv2.R;
import com.pelnomex.devotionalv2.SingleTon;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Locale;

public class PageView extends ZoomView implements ZoomView.ZoomViewListener {

    ViewPagerInterface viewPagerInterface = null;
    RelativeLayout mainLayout = null;
    int originalWidth = -1;
    int originalHeight = -1;
    int scaledWidth, scaledHeight;
    double xScale, yScale, scale;
    ImageView imageView;
    GestureDetector mGesture = null;
    String path = "";
    /**
     * Static, so it is shared by every page. Clearing it suppresses the next single tap confirmed
     * by the detector on any page, and that tap sets it back to true.
     */
    public static boolean handleEvent = true;
    String language ="telugu";

    public PageView(Context context, String imageName, ViewPagerInterface viewPagerInterface) {
        super(context);
        this.path = imageName;
        // The language string resource replaces the "telugu" default before any image is
        // requested.
        language = context.getResources().getString(R.string.language);
        mGesture = new GestureDetector(context, new GestureListener());
        this.viewPagerInterface = viewPagerInterface;
        mainLayout = new RelativeLayout(context);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setGravity(Gravity.CENTER);
        // Asks ancestors not to intercept this page's touches.
        requestDisallowInterceptTouchEvent(true);
        addView(mainLayout);
        // Registers this page for ZoomView callbacks, so onReceivedSingleTap and the zoom methods
        // below are routed here.
        setListner(this);
        try {
            // A failure while building the image is only printed, so construction still succeeds
            // and the layout may stay empty.
            displayImage(imageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayImage(String imageName) {

        // The year is read on every load, so the image URL follows the device clock, as
        // <calendar host>language/<year>/<path>; the host is the "calendarUrl" setting.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // FIT_XY stretches the picture to exactly the stored screen size, ignoring its aspect
        // ratio.
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) SingleTon.screenWidth, (int) SingleTon.screenHeight));
        mainLayout.addView(imageView);

        // The host is joined to the formatted part by plain concatenation, so it must end with a
        // separator for the URL to form a path. Locale.US keeps the year in ASCII digits. The
        // no-cache policies force a fresh download each time a page is built, with the placeholder
        // shown meanwhile.
        Picasso.get()
                .load(Uri.parse(MyApp.getSharedPreferences().getString("calendarUrl", getContext().getString(R.string.calendar_url))
                        + String.format(Locale.US, "%s/%d/%s", language, year, path)))
                .placeholder(R.drawable.calendar_placeholder)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imageView, new Callback() {
            // Both callbacks only log, and a failed load is not retried.
            @Override
            public void onSuccess() {
                Log.d("PICASSO", "onSuccess: ");
            }

            @Override
            public void onError(Exception e) {
                Log.d("PICASSO", "onError: " + e.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onReceivedSingleTap() {
        viewPagerInterface.onSingleTapConfirmed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before children do, and its return value is ignored so
        // dispatch continues unchanged.
        mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onZoomEnded() {
    }

    @Override
    public void onZoomStarted(float centerX, float centerY, float scale) {
    }

    @Override
    public void onZooming(float centerX, float centerY, float scale) {

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {

            return super.onDown(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            // When the flag was cleared, this tap is consumed only to restore it, so exactly one
            // tap goes unreported.
            if (handleEvent) {
                viewPagerInterface.onSingleTapConfirmed();
            } else {
                handleEvent = true;
            }
            return super.onSingleTapConfirmed(ev);
        }
    }
}
