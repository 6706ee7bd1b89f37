/*
 * Shows a slokha's lyrics on two pager pages, local language and English, each read from a file in
 * the app's files directory. onCreateView sets a pager adapter at once over whatever files are
 * already there, then requests the slokha and writes both texts to those files. After the writes
 * it sets a new adapter over them. The radio buttons and the pager keep each other in step. The
 * slokha field must be set before the view is created, since paths are built from it.
 */
package com.pelnomex.devotionalv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnomex.devotionalv2.db.Slokha;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import org.json.JSONObject;

public class DetailedLyricsFragment extends Fragment {


    ViewPager lyricsPager;
    RadioGroup radioGroup;
    RadioButton localLangButton,englishButton;
    ProgressBar progressBar;
    Slokha slokha;
    String slokhaPath, slokhaPathEn;
    FloatingActionButton musicButton;
    /**
     * When true, the button that opens the music list is hidden.
     */
    public boolean fromMusicPlayer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.lyrics_detail_fragment, null);

        musicButton = fragmentView.findViewById(R.id.musicButton);
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the music list in BaseActivity; that activity finishes at once if the
                // music list is already the current screen.
                Intent baseActivity = new Intent(getContext(),BaseActivity.class);
                baseActivity.putExtra("actionName","MusicList");
                getContext().startActivity(baseActivity);
            }
        });

        if (fromMusicPlayer)
            musicButton.setVisibility(View.GONE);


        radioGroup = fragmentView.findViewById(R.id.radioGroup);
        localLangButton = fragmentView.findViewById(R.id.localLangOption);
        englishButton = fragmentView.findViewById(R.id.englishOption);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button-to-page mapping: the local-language button is page 0 and English is page
                // 1.
                if (checkedId == localLangButton.getId())
                    lyricsPager.setCurrentItem(0);
                else if (checkedId == englishButton.getId())
                    lyricsPager.setCurrentItem(1);
            }
        });

        // The pager is found after the radio listener is created; the listener only runs on later
        // user checks, when the field is already set.
        lyricsPager = fragmentView.findViewById(R.id.lyricsPager);
        lyricsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors swipes onto the buttons; checking one also fires the group listener
                // above, which asks for the page already shown.
                if (position == 0)
                {
                    localLangButton.setChecked(true);
                    englishButton.setChecked(false);
                }
                else if (position == 1)
                {
                    localLangButton.setChecked(false);
                    englishButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        progressBar = fragmentView.findViewById(R.id.contentProgressBar);

        // Example: with slokhaName "X", the local text lives in the files directory at "/X" and
        // the English text at "/en_X".
        slokhaPath = this.getActivity().getFilesDir()+"/"+slokha.slokhaName;
        slokhaPathEn = this.getActivity().getFilesDir()+"/"+"en_"+slokha.slokhaName;

        showLoading();

        DevotionalRequest request = new DevotionalRequest(getContext());
        // The server is queried by the English name, while the cache files are named after
        // slokhaName.
        request.getSlokhaForSlokhaName(slokha.slokhaNameEn, new DevotionalRequestHandler() {
            @Override
            public void handleSuccess(String message) {
                try {
                    // The reply must be a JSON object with slokhaText and slokhaTextEn; any
                    // exception in parsing or writing skips the new adapter, yet loading is still
                    // dismissed.
                    JSONObject slokhaResponse = new JSONObject(message);

                    SingleTon.sharedInstance().writeToFile(slokhaPath,slokhaResponse.getString("slokhaText"));
                    SingleTon.sharedInstance().writeToFile(slokhaPathEn,slokhaResponse.getString("slokhaTextEn"));

                    // Set only after both files are written, so the pager is rebuilt over the
                    // updated files.
                    lyricsPager.setAdapter(new LyricsPagerAdapter(getFragmentManager()));

                }catch (Exception e)
                {

                }

                dismissLoading();
            }

            @Override
            public void handleFailure(String message) {

                dismissLoading();
                // Only the local-language file is checked; an existing cache suppresses the toast
                // even if the English file is missing.
                File slokhaFile = new File(slokhaPath);
                // Only report the failure when no cached lyrics are available
                if (!slokhaFile.exists())
                {
                    try {
                        // The try covers the fragment being detached, when getActivity() returns
                        // null.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Failed to connect.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }catch (Exception e)
                    {

                    }
                }

            }
        });

        // Set before the request answers, so lyrics cached by an earlier visit can show while it
        // is pending.
        lyricsPager.setAdapter(new LyricsPagerAdapter(getFragmentManager()));


        return fragmentView;
    }

    /**
     * Always two pages; position 0 reads the local file and any other position reads the English
     * one.
     */
    class LyricsPagerAdapter extends FragmentPagerAdapter
    {

        public LyricsPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            LyricsFragment lyricsFragment = new LyricsFragment();

            if (position == 0)
                lyricsFragment.filePath = slokhaPath;
            else
                lyricsFragment.filePath = slokhaPathEn;

            return lyricsFragment;
        }
    }

    /**
     * Runs on the UI thread so it can be called from network callbacks; if the fragment has no
     * activity, the exception is swallowed and nothing is shown.
     */
    public void showLoading()
    {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e)
        {

        }
    }
    public void dismissLoading()
    {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }catch (Exception e)
        {

        }
    }

}
