package com.pelnomex.devotionalv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/** Shows the post's page at webUrl. */
public class PostDetailFragment extends Fragment {

    String webUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // Links open inside the view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
        return webView;
    }
}
