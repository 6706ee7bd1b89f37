/*
 * Builds its view in code, a padded 18sp TextView inside a ScrollView, filled by
 * SingleTon.readFile, so filePath must be set before the view is created.
 */
package com.pelnomex.devotionalv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** One page of lyrics: the text of the file at filePath, scrollable. */
public class LyricsFragment extends Fragment {

    String filePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView lyrics = new TextView(getContext());
        // 16dp in pixels: at density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        lyrics.setPadding(padding, padding, padding, padding);
        lyrics.setTextSize(18);
        lyrics.setText(SingleTon.sharedInstance().readFile(filePath));
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(lyrics);
        return scrollView;
    }
}
