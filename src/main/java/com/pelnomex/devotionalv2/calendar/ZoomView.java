/*
 * Feeds every touch to a ScaleGestureDetector first, then tracks down, extra-finger, finger-up and
 * move events itself. A pinch scales the single child, clamps the scale, re-clamps its offset and
 * reports to the listener. A move while zoomed, with no pinch running, pans the child within
 * limits that keep it covering the frame. A touch that neither moved past the touch slop nor added
 * a finger counts as a tap, clearing PageView.handleEvent before calling onReceivedSingleTap.
 */
package com.pelnomex.devotionalv2.calendar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that zooms its child by pinch (1x to 4x, about the centre) and pans it by drag while
 * zoomed. A tap goes to onReceivedSingleTap.
 */
public class ZoomView extends FrameLayout {

    public interface ZoomViewListener {
        void onZoomStarted(float centerX, float centerY, float scale);

        void onZooming(float centerX, float centerY, float scale);

        void onZoomEnded();
    }

    private ZoomViewListener listener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The system's distance in pixels a finger may drift and still count as a tap.
     */
    private final int touchSlop;
    /**
     * The scale applied to the child; 1 means not zoomed, and panning only happens above 1.
     */
    private float scale = 1f;
    /**
     * down is where the touch began, for the tap test; last is the previous point, for pan deltas.
     */
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public ZoomView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (listener != null) listener.onZoomStarted(detector.getFocusX(), detector.getFocusY(), scale);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1 to 4: 3.5 times a factor of 1.5 gives 5.25, kept at 4; 1.2 times
                // 0.5 gives 0.6, kept at 1.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                View child = getChildAt(0);
                child.setScaleX(scale);
                child.setScaleY(scale);
                // Re-clamps the offset to the limits of the new scale; zooming back to 1 makes the
                // limits 0 and recentres the child.
                panBy(0, 0);
                if (listener != null) listener.onZooming(detector.getFocusX(), detector.getFocusY(), scale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) listener.onZoomEnded();
            }
        });
    }

    /**
     * One listener at a time; null turns the callbacks off.
     */
    public void setListner(ZoomViewListener listener) {
        this.listener = listener;
    }

    /** Called for a tap that neither moved nor pinched. */
    public void onReceivedSingleTap() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees each event first so a pinch is recognised whatever the switch below
        // does.
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                moved = false;
                // While zoomed, drags pan this page instead of turning it.
                getParent().requestDisallowInterceptTouchEvent(scale > 1f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means the touch is not a tap, and the parent must not take the
                // gesture.
                moved = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two fingers down, the remaining one is index 1 if index 0 lifted, else
                // index 0; resetting last from it stops the pan jumping.
                int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(remaining);
                lastY = ev.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 24 px, a drift of (20, 15) is 25 px away and marks the touch as
                // moved.
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) moved = true;
                if (scale > 1f && !scaleDetector.isInProgress()) panBy(ev.getX() - lastX, ev.getY() - lastY);
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // PageView's own gesture detector sees this tap too: it lets this one go.
                    PageView.handleEvent = false;
                    onReceivedSingleTap();
                }
                break;
        }
        // Every event is consumed, so this view receives the rest of each gesture.
        return true;
    }

    /** Moves the zoomed child, keeping it over the whole frame. */
    private void panBy(float dx, float dy) {
        View child = getChildAt(0);
        // A child 1000 px wide at scale 2 may shift (2 - 1) * 1000 / 2 = 500 px either way,
        // keeping its scaled edges outside the frame.
        float maxX = (scale - 1f) * child.getWidth() / 2f;
        float maxY = (scale - 1f) * child.getHeight() / 2f;
        child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX() + dx)));
        child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY() + dy)));
    }
}
