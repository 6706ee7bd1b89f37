/*
 * Hosts one PageView for one image path. newInstance stores the path, context and callback
 * directly on the instance. onCreateView marks the fragment retained and builds the page against
 * the current activity, centred with wrap-content size. If building fails, the hosting activity is
 * finished.
 */
package com.pelnomex.devotionalv2.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ViewIssueFragment extends Fragment {
    public String issueFolderPath = "";
    public PageView pageView = null;
    Handler handler = new Handler();
    String path = "";
    private Context context;
    ViewPagerInterface viewPagerInterface;

    public static Fragment newInstance(Context context, ViewPagerInterface viewPagerInterface, String path) {
        ViewIssueFragment fragment = new ViewIssueFragment();
        // These values are set on the object, not in an arguments bundle, so they last only as
        // long as this instance. Retention keeps the instance across configuration changes.
        fragment.path = path;
        fragment.context = context;
        fragment.viewPagerInterface = viewPagerInterface;
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // A retained fragment outlives a rotated activity, so the page is built for the current one.
        context = getActivity();
        // The hosting activity must implement ViewPagerInterface, since taps from the page are
        // sent to it.
        viewPagerInterface = (ViewPagerInterface) context;
        try {
            pageView = new PageView(context, path, viewPagerInterface);
            FrameLayout.LayoutParams paperParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            paperParams.gravity = Gravity.CENTER;
            pageView.setLayoutParams(paperParams);
            // Stops the pager and other ancestors from intercepting touches that reach this page.
            pageView.requestDisallowInterceptTouchEvent(true);
        } catch (Exception e) {
           // Any exception while building the page closes the whole activity rather than showing
           // an empty page.
           getActivity().finish();
        }
        return pageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        setRetainInstance(true);
        super.onActivityCreated(savedInstanceState);
    }
}
