/*
 * Hosts one content fragment, chosen by the "actionName" intent extra, under a title bar and a
 * banner ad. SingleTon's screenName records the screen currently shown. A launch whose action
 * equals it, ignoring case, finishes at once instead of stacking a duplicate; any other launch
 * stores the new action there. Each branch reads its own extras, sets fields on the fragment and
 * adds it to contentLayout. Leaving through backAction clears screenName so the same action can
 * open again.
 */
package com.pelnomex.devotionalv2;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnomex.devotionalv2.database.News;
import com.pelnomex.devotionalv2.db.Slokha;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseActivity extends FragmentActivity implements ReminderListFragment.OnFragmentInteractionListener {

    ReminderListFragment reminderListFragment;
    ImageButton editOrDelete;
    TextView screenName;
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        screenName = findViewById(R.id.screenName);

        editOrDelete = findViewById(R.id.editOrDelete);
        editOrDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderListFragment reminderListFragment = BaseActivity.this.reminderListFragment;
            }
        });

        String actionName = getIntent().getStringExtra("actionName");
        boolean shouldBeLoaded = true;
        // Example: with screenName "MusicList", a new launch with "musiclist" matches, so this
        // instance finishes; a null actionName extra is not handled before this call.
        if (actionName.equalsIgnoreCase(SingleTon.sharedInstance().screenName))
        {
            finish();
            // finish() does not end onCreate, so this flag is what stops every branch below from
            // adding a fragment.
            shouldBeLoaded = false;
        }
        else
            SingleTon.sharedInstance().screenName = actionName;


        SlokhaListFragment slokhaListFragment;
        if (actionName.equalsIgnoreCase("SlokhaList") && shouldBeLoaded)
        {
            slokhaListFragment = new SlokhaListFragment();
            // Data reaches the fragment through plain fields set before the transaction commits,
            // not through an arguments bundle.
            slokhaListFragment.godID = getIntent().getStringExtra("godID");
            screenName.setText(getIntent().getStringExtra("godNameEn"));

            getSupportFragmentManager().beginTransaction().add(R.id.contentLayout,slokhaListFragment).commit();
        }
        PostDetailFragment postDetailFragment;
        if (actionName.equalsIgnoreCase("PostDetail") && shouldBeLoaded)
        {
            // The "postObj" extra must hold a News; its url goes to the fragment and its title
            // becomes the screen title.
            News post = (News)getIntent().getSerializableExtra("postObj");
            postDetailFragment = new PostDetailFragment();
            postDetailFragment.webUrl = post.url;

            screenName.setText(post.title);

            getSupportFragmentManager().beginTransaction().add(R.id.contentLayout,postDetailFragment).commit();
        }
        DetailedLyricsFragment detailedLyricsFragment;
        if (actionName.equalsIgnoreCase("DetailedLyrics") && shouldBeLoaded)
        {
            Slokha slokha = (Slokha)getIntent().getSerializableExtra("slokhaObj");
            detailedLyricsFragment = new DetailedLyricsFragment();
            // A missing extra defaults to false; true makes the lyrics fragment hide its button
            // that opens the music list.
            detailedLyricsFragment.fromMusicPlayer = getIntent().getBooleanExtra("fromMusicPlayer",false);
            detailedLyricsFragment.slokha = slokha;

            // DetailedLyricsFragment reads slokha in onCreateView, so it must be set before this
            // commit.
            screenName.setText(slokha.slokhaName);

            getSupportFragmentManager().beginTransaction().add(R.id.contentLayout,detailedLyricsFragment).commit();
        }

        HoroscopeFragment horoscopeFragment;
        if (actionName.equalsIgnoreCase("Horoscope") && shouldBeLoaded)
        {
            horoscopeFragment = new HoroscopeFragment();

            screenName.setText("Horoscope");

            getSupportFragmentManager().beginTransaction().add(R.id.contentLayout,horoscopeFragment).commit();
        }

        if (actionName.equalsIgnoreCase("ReminderList") && shouldBeLoaded)
        {
            // Unlike the other branches, this fragment is kept in a field so the edit button's
            // listener can reach it.
            reminderListFragment = new ReminderListFragment();

            screenName.setText("ReminderList");

            getSupportFragmentManager().beginTransaction().add(R.id.contentLayout,reminderListFragment).commit();
        }
        HoroscopeDetailFragment horoscopeDetailFragment;
        if (actionName.equalsIgnoreCase("HoroscopeDetail") && shouldBeLoaded)
        {
            horoscopeDetailFragment = new HoroscopeDetailFragment();

            String selectedSign = getIntent().getStringExtra("selectedSign");
            screenName.setText(selectedSign);

            // The "months" extra is a JSON array string; if parsing fails the trace is printed and
            // no fragment is added, leaving only the title set.
            String horoscopeListJsonStr = getIntent().getStringExtra("months");
            try {
                JSONArray horoscopeList = new JSONArray(horoscopeListJsonStr);
                horoscopeDetailFragment.horoscopeList = horoscopeList;

                getSupportFragmentManager().beginTransaction().add(R.id.contentLayout,horoscopeDetailFragment).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        MusicFragment musicFragment;
        if (actionName.equalsIgnoreCase("MusicList") && shouldBeLoaded)
        {
            musicFragment = new MusicFragment();

            screenName.setText("Music Player");

            getSupportFragmentManager().beginTransaction().add(R.id.contentLayout,musicFragment).commit();
        }
    }

    public void backAction(View v)
    {
        // Clearing the current screen lets a later launch of the same action pass the duplicate
        // check in onCreate.
        SingleTon.sharedInstance().screenName = "";

        finish();
        // Slides the closing screen out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // The system back button takes the same path; the view argument is not used, so null is
        // fine.
        backAction(null);
    }

    /**
     * Required by ReminderListFragment's listener interface; interactions are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
