/*
 * Drives Home, the slokha list, search and the calendar under Robolectric, against two stored gods
 * that have one slokha each. Each test builds activities directly, clicks their views, and checks
 * the intents they start, the rows they show and what the database holds afterwards. Entities are
 * cached, so tests clear the session before reading a saved change back.
 */
package com.pelnomex.devotionalv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnomex.devotionalv2.calendar.CalendarActivity;
import com.pelnomex.devotionalv2.db.God;
import com.pelnomex.devotionalv2.db.Slokha;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Home, the gods and their slokha lists, favourites, sharing, search and going back. */
public class HomeTest extends AppTest {

    /**
     * Every request to the mock server gets an empty JSON array, so whatever the screens fetch
     * adds nothing to the stored gods and slokhas.
     */
    @Before
    public void storeGods() {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("[]");
            }
        });
        useServer(server.url("/").toString());
        // The shared screen name decides whether a newly opened screen closes itself, so a value
        // left over from an earlier test would change that.
        SingleTon.sharedInstance().screenName = "";
        app.getDaoSession().getGodDao().insert(new God("1", "శివుడు", "Shiva", "x"));
        app.getDaoSession().getGodDao().insert(new God("2", "గణేశుడు", "Ganesha", "x"));
        app.getDaoSession().getSlokhaDao().insert(new Slokha("1", "", "లింగాష్టకం", "Lingashtakam", false, false, "link1"));
        app.getDaoSession().getSlokhaDao().insert(new Slokha("2", "", "వక్రతుండ", "Vakratunda", false, false, "link2"));
    }

    /**
     * godNameEn is always "Shiva" whatever godID is passed; the analytics check in
     * shareAndLyricsButtons relies on this.
     */
    private BaseActivity slokhaList(String godID) {
        Intent intent = new Intent(app, BaseActivity.class).putExtra("actionName", "SlokhaList")
                .putExtra("godID", godID).putExtra("godNameEn", "Shiva");
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    /**
     * The slokha list and Home's favourites page both show their rows in a view with this id.
     */
    private static View row(Activity activity, int position) {
        return rowAt(activity.findViewById(R.id.slokhaListView), position);
    }

    @Test
    public void aTappedGodOpensItsSlokhasAndARowTapShowsItsControls() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView gods = home.findViewById(R.id.godsList);
        assertEquals(2, gods.getAdapter().getCount());
        // Position 1 is the second stored god, so the started intent carries godID "2" and the
        // name Ganesha.
        gods.performItemClick(null, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("SlokhaList", opened.getStringExtra("actionName"));
        assertEquals("2", opened.getStringExtra("godID"));
        assertEquals("Ganesha", opened.getStringExtra("godNameEn"));

        BaseActivity list = slokhaList("1");
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.slokhaListView)).getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Lingashtakam", ((TextView) row.findViewById(R.id.slokhaNameEn)).getText());
        // The first tap shows the row's extra controls, and the second tap hides them again.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.extraControlsLayout).getVisibility());
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.extraControlsLayout).getVisibility());
    }

    @Test
    public void theHeartSavesAFavouriteThatHomeShowsWhenItsPageIsShown() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        row(slokhaList("1"), 0).findViewById(R.id.favButton).performClick();
        // Clearing makes load read the saved column rather than the instance that the tap changed.
        app.getDaoSession().clear();
        assertTrue(app.getDaoSession().getSlokhaDao().load("Lingashtakam").getIsFavorite());

        ((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(1);
        // Page 1 of the pager is Favourites, whose list uses the same view id as the slokha list.
        View favourite = row(home, 0);
        assertEquals("Lingashtakam", ((TextView) favourite.findViewById(R.id.slokhaNameEn)).getText());
        favourite.findViewById(R.id.favButton).performClick();
        app.getDaoSession().clear();
        assertFalse(app.getDaoSession().getSlokhaDao().load("Lingashtakam").getIsFavorite());

        // A Home whose pager opens on Favourites, before their view exists.
        ActivityController<HomeActivity> onFavourites = Robolectric.buildActivity(HomeActivity.class).create();
        ((ViewPager) onFavourites.get().findViewById(R.id.homePager)).setCurrentItem(1);
        // Favourites was selected while the activity was only created; after the remaining
        // lifecycle steps its empty-state view must show, because no favourite is left.
        onFavourites.start().resume().visible();
        assertEquals(View.VISIBLE, onFavourites.get().findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void shareAndLyricsButtons() {
        BaseActivity list = slokhaList("1");
        row(list, 0).findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND intent in a chooser; its text joins the English and Telugu
        // names with the slokha's link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Check this \"Lingashtakam(లింగాష్టకం)\" in Devotional App.\n\nlink1", share.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 0).findViewById(R.id.detailButton).performClick();
        Intent lyrics = shadowOf(list).getNextStartedActivity();
        assertEquals("DetailedLyrics", lyrics.getStringExtra("actionName"));
        assertEquals("Lingashtakam", ((Slokha) lyrics.getSerializableExtra("slokhaObj")).slokhaNameEn);
        // Only the first FirebaseAnalytics log line is checked; it must be the lyrics event
        // carrying the god name from the intent's extra.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.matches("logEvent lyrics .*GodName=Shiva.*"));
    }

    @Test
    public void searchFiltersByEitherNameAndHomeOpensTheChosenLyrics() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Search opens from whichever view in Home's window carries the tag "Search".
        home.openScreen(home.findViewById(R.id.godsList).getRootView().findViewWithTag("Search"));
        Intent searchIntent = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        RecyclerView results = search.findViewById(R.id.searchSuggestions);
        ((TextView) search.findViewById(R.id.searchEditText)).setText("వక్ర");
        // The Telugu fragment matches only Vakratunda's Telugu name.
        assertEquals(1, results.getAdapter().getItemCount());
        ((TextView) search.findViewById(R.id.searchEditText)).setText("linga");
        // Lowercase "linga" must still find Lingashtakam at row 0; tapping that row finishes
        // search with the chosen slokha in its result.
        rowAt(results, 0).performClick();
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();

        // Handing the result back to Home makes it open that slokha's lyrics.
        shadowOf(home).receiveResult(searchIntent, Activity.RESULT_OK, result);
        Intent lyrics = shadowOf(home).getNextStartedActivity();
        assertEquals("DetailedLyrics", lyrics.getStringExtra("actionName"));
        assertEquals("Lingashtakam", ((Slokha) lyrics.getSerializableExtra("slokhaObj")).slokhaNameEn);
    }

    @Test
    public void backClearsTheScreenAndARepeatOfTheShownScreenClosesItself() {
        BaseActivity list = slokhaList("1");
        // A second list for the same god, opened while the first is shown, finishes at once.
        assertTrue(slokhaList("1").isFinishing());
        clickBack(list);
        assertTrue(list.isFinishing());
        // Back also resets the shared screen name, so the same list can then open again.
        assertEquals("", SingleTon.sharedInstance().screenName);
        assertFalse(slokhaList("1").isFinishing());

        // The search and calendar screens also finish on Back.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        clickBack(search);
        assertTrue(search.isFinishing());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        clickBack(calendar);
        assertTrue(calendar.isFinishing());
    }

    /** The layout's "Back" button, wired to backAction by android:onClick. */
    private static void clickBack(Activity activity) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matching by text finds views whose text contains "Back", ignoring case; the first match
        // is clicked, and if nothing matches, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
