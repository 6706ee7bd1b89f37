/*
 * Loads every god from the database into the shared SingleTon list each time the screen is
 * created, and shows each row with both names and an image fetched by Picasso. Tapping a god opens
 * BaseActivity with "SlokhaList" and that god's id and English name. A two-page pager holds
 * PostsFragment and a SlokhaListFragment flagged as favourites. Lyrics always open in BaseActivity
 * as "DetailedLyrics" with the Slokha itself as the extra, whether the slokha comes from a
 * notification's name or from the search screen's result.
 */
package com.pelnomex.devotionalv2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnomex.devotionalv2.calendar.CalendarActivity;
import com.pelnomex.devotionalv2.db.God;
import com.pelnomex.devotionalv2.db.Slokha;
import com.pelnomex.devotionalv2.db.SlokhaDao;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The gods, then the news and the favourites as pages; the buttons open the other screens. A
 * "slokhaName" extra (from a reminder's notification) opens that slokha's lyrics.
 */
public class HomeActivity extends FragmentActivity {

    /**
     * Request code for SearchActivity; onActivityResult checks it so that results from any other
     * request are ignored.
     */
    static final int SEARCH_REQUEST = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Reloaded on every create, so the gods SplashActivity just stored appear; the adapter and
        // the click listener both read this same list, keeping positions in step.
        SingleTon.sharedInstance().setGodsList(MyApp.getContext().getDaoSession().getGodDao().loadAll());
        final List<God> gods = SingleTon.sharedInstance().getGodsList();
        ListView godsList = findViewById(R.id.godsList);
        // The ArrayAdapter fills godName through super.getView, then the row's text is replaced
        // with the English name, two spaces, and the native name.
        godsList.setAdapter(new ArrayAdapter<God>(this, R.layout.god_list_item, R.id.godName, gods) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                God god = gods.get(position);
                ((TextView) view.findViewById(R.id.godName)).setText(god.getGodNameEn() + "  " + god.getGodName());
                Picasso.get().load(Uri.parse(god.getImageUrl())).into((ImageView) view.findViewById(R.id.godImage));
                return view;
            }
        });
        // The position indexes the same gods list the adapter shows, so the tapped row's id and
        // name are sent.
        godsList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, BaseActivity.class);
            intent.putExtra("actionName", "SlokhaList");
            intent.putExtra("godID", gods.get(position).getGodID());
            intent.putExtra("godNameEn", gods.get(position).getGodNameEn());
            startActivity(intent);
        });

        ViewPager pager = findViewById(R.id.homePager);
        // With this behaviour only the visible page is resumed; the other page stays at most
        // started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // getCount is 2, so position 0 is the news page and position 1 is the only other
                // case, the favourites list.
                if (position == 0) {
                    return new PostsFragment();
                }
                SlokhaListFragment favourites = new SlokhaListFragment();
                // The flag is set on the new instance before the pager adds it, so the fragment
                // has it when its view is built.
                favourites.isFavScreen = true;
                return favourites;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "News" : "Favourites";
            }
        });

        // Handles a launch from a reminder's notification that carries "slokhaName".
        openLyricsOf(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running activity gets a new intent, its extra is read from that intent here,
        // because getIntent() is not changed by this override.
        openLyricsOf(intent);
    }

    private void openLyricsOf(Intent intent) {
        String slokhaNameEn = intent.getStringExtra("slokhaName");
        if (slokhaNameEn != null) {
            SlokhaDao slokhaDao = MyApp.getContext().getDaoSession().getSlokhaDao();
            // Matches on the English name; with several matches the first is opened, and with none
            // nothing happens.
            List<Slokha> slokhas = slokhaDao.queryBuilder().where(SlokhaDao.Properties.SlokhaNameEn.eq(slokhaNameEn)).list();
            if (!slokhas.isEmpty()) {
                openLyrics(slokhas.get(0));
            }
        }
    }

    private void openLyrics(Slokha slokha) {
        Intent intent = new Intent(this, BaseActivity.class);
        intent.putExtra("actionName", "DetailedLyrics");
        intent.putExtra("slokhaObj", slokha);
        startActivity(intent);
    }

    /** The header buttons: each button's tag names its screen. */
    public void openScreen(View button) {
        // The tag must be a String: "Search" waits for a result, "Calendar" has its own activity,
        // and any other tag is passed unchanged as BaseActivity's actionName.
        String screen = (String) button.getTag();
        if (screen.equals("Search")) {
            startActivityForResult(new Intent(this, SearchActivity.class), SEARCH_REQUEST);
        } else if (screen.equals("Calendar")) {
            startActivity(new Intent(this, CalendarActivity.class));
        } else {
            Intent intent = new Intent(this, BaseActivity.class);
            intent.putExtra("actionName", screen);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or any other request is ignored; an accepted search must carry
        // "selectedSlokha".
        if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK) {
            openLyrics((Slokha) data.getSerializableExtra("selectedSlokha"));
        }
    }
}
