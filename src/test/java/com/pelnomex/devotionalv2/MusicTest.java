/*
 * Drives the music feature through Robolectric: the slokha list's play and queue buttons, the
 * player screen's controls, row deletion, and the service's own advance and error handling. Before
 * each test, three fake sources are registered with ShadowMediaPlayer (two playable ones lasting
 * 60 s and 90 s, and one that fails to load), and the test waits for the app's music service. The
 * tests share state through SingleTon's music list and screenName, the greenDAO session from app,
 * and the broadcasts recorded on the application shadow. Main-looper time only moves at the
 * explicit idle and idleFor calls, so timing-dependent assertions depend on where those calls sit.
 */
package com.pelnomex.devotionalv2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnomex.devotionalv2.db.DaoSession;
import com.pelnomex.devotionalv2.db.God;
import com.pelnomex.devotionalv2.db.MusicItem;
import com.pelnomex.devotionalv2.db.MusicItemDao;
import com.pelnomex.devotionalv2.db.Slokha;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MusicTest extends AppTest {

    /**
     * A and B are playable fake sources, and BAD fails when loaded; all three URLs are only keys
     * into ShadowMediaPlayer's registry.
     */
    static final String A = "http://music/a.mp3", B = "http://music/b.mp3", BAD = "http://music/bad.mp3";

    @Before
    public void bindService() throws Exception {
        // Clears any screen name a previous test left in the shared singleton; the tests clear it
        // again before each extra screen they open.
        SingleTon.sharedInstance().screenName = "";
        // MediaInfo(duration, preparationDelay): A lasts 60000 ms and is ready 100 ms after
        // preparing, which is the value the seek bar's max and the "00:01:00" label are checked
        // against.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new MediaInfo(60000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), new MediaInfo(90000, 100));
        // Setting BAD as a data source throws this IOException, which is what the last test relies
        // on to get the ERROR broadcast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException("unplayable"));
        app.startService();
        // Every test below uses musicService, so none may start before the service is available.
        waitFor(() -> app.musicService != null);
    }

    /**
     * Builds BaseActivity with the actionName and godID extras and runs it to resumed. It then
     * advances the main looper by 100 ms so that work the screen posted on start-up has run. The
     * controller is returned so that callers can drive later lifecycle steps.
     */
    private ActivityController<BaseActivity> open(String action, String godID) throws Exception {
        Intent intent = new Intent(app, BaseActivity.class).putExtra("actionName", action).putExtra("godID", godID);
        ActivityController<BaseActivity> activity = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static MusicItem item(String name, String url) {
        // The name fills both name fields; the id is left null for the DAO and the date is the
        // current time.
        return new MusicItem(null, name, name, url, new Date(), false);
    }

    private boolean sent(String action) {
        // Looks at every broadcast the application has sent since the test began, not just the
        // latest, so an earlier STOP or NEXT still counts.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /**
     * The index is a child position among the rows currently laid out, not an adapter position, so
     * it only reaches rows on screen.
     */
    private static View row(ViewGroup list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    /**
     * java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so a
     * successful schedule means the timer is still live; the no-op task it leaves behind does
     * nothing.
     */
    private static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void playButtonStoresPlaysAndOpensLyricsAndQueueOnlyAdds() throws Exception {
        DaoSession db = app.getDaoSession();
        db.getGodDao().insert(new God("1", "g", "Shiva", "x"));
        db.getSlokhaDao().insert(new Slokha("1", A, "a", "Alphabet", false, false, "l"));
        // Its name is part of the first one's.
        db.getSlokhaDao().insert(new Slokha("1", B, "b", "Alpha", false, false, "l"));
        ViewGroup list = open("SlokhaList", "1").get().findViewById(R.id.slokhaListView);

        list.getChildAt(0).performClick();
        row(list, 0, R.id.playButton).performClick();

        // The first stored item must be the full "Alphabet" with A's URL, so a lookup that matched
        // "Alpha" as a prefix or substring would fail here.
        MusicItem stored = db.getMusicItemDao().loadAll().get(0);
        assertEquals("Alphabet", stored.getSlokhaNameEn());
        assertEquals(A, stored.getMusicUrl());
        // The singleton's queue must hold exactly the stored item and nothing else.
        assertEquals(Arrays.asList(stored), SingleTon.sharedInstance().getMusicItemsList());
        Intent lyrics = shadowOf(app).getNextStartedActivity();
        assertEquals("DetailedLyrics", lyrics.getStringExtra("actionName"));
        assertEquals("Alphabet", ((Slokha) lyrics.getSerializableExtra("slokhaObj")).slokhaNameEn);
        waitFor(musicService::isPlaying);
        assertEquals(0, musicService.currentPlayingSongIndex);

        list.getChildAt(1).performClick();
        // Nulling the field mimics a click that comes before the service is bound; it is restored
        // straight after, so the rest of the test uses the real service.
        app.musicService = null; // as before the service is bound
        row(list, 1, R.id.addToQueueButton).performClick();
        app.musicService = musicService;

        assertEquals("Added to the playlist!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Alpha", db.getMusicItemDao().loadAll().get(1).getSlokhaNameEn());
        assertEquals(2, SingleTon.sharedInstance().getMusicItemsList().size());
        // One second is well past the 100 ms preparation delay, so if the queued item had started
        // playing it would show by the next check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the queued one does not interrupt", musicService.isPlaying() && musicService.currentPlayingSongIndex == 0);

        // Play on the queued row must jump to index 1, the row's place in the two-item queue.
        row(list, 1, R.id.playButton).performClick();
        waitFor(() -> musicService.currentPlayingSongIndex == 1);
    }

    @Test
    public void playerPlaysPausesSkipsSeeksDeletesAndOpensLyrics() throws Exception {
        MusicItemDao dao = app.getDaoSession().getMusicItemDao();
        dao.insert(item("Alpha", A));
        dao.insert(item("Beta", B));
        app.getDaoSession().getSlokhaDao().insert(new Slokha("1", A, "a", "Alpha", false, false, "l"));
        // The player reads its list from the singleton, so the DAO rows (with their assigned ids)
        // are copied there first.
        SingleTon.sharedInstance().setMusicItemsList(dao.loadAll());
        BaseActivity activity = open("MusicList", null).get();
        MusicFragment music = (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        View play = activity.findViewById(R.id.playOrPause);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        TextView current = activity.findViewById(R.id.currentTime), total = activity.findViewById(R.id.totalTime);
        ViewGroup list = activity.findViewById(R.id.musicListView);

        play.performClick();
        // The total label is hours:minutes:seconds, so 60000 ms reads 00:01:00.
        waitFor(() -> seekBar.getMax() == 60000 && total.getText().toString().equals("00:01:00"));
        assertTrue(musicService.isPlaying() && play.isSelected());

        play.performClick();
        // Runs the posted UI updates before the selected state is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(musicService.isPaused && !musicService.isPlaying() && !play.isSelected());

        activity.findViewById(R.id.next).performClick();
        // B's 90000 ms max and the status icon on row 1 together show that the player moved to the
        // second track.
        waitFor(() -> seekBar.getMax() == 90000 && row(list, 1, R.id.musicStatus).getVisibility() == View.VISIBLE);
        assertTrue(musicService.isPlaying() && play.isSelected());
        Timer first = music.timer;
        // Next from index 1 of a two-item list wraps to index 0.
        activity.findViewById(R.id.next).performClick();
        waitFor(() -> seekBar.getMax() == 60000);
        assertEquals("wraps to the first", 0, musicService.currentPlayingSongIndex);
        // The timer from the previous track must be cancelled and the current one live, so a track
        // change replaces the fragment's timer instead of adding another.
        assertTrue("one timer at a time", cancelled(first) && !cancelled(music.timer));
        // Previous from index 0 wraps to the last index, 1.
        activity.findViewById(R.id.previous).performClick();
        waitFor(() -> seekBar.getMax() == 90000);
        assertEquals("wraps to the last", 1, musicService.currentPlayingSongIndex);

        // Calls the listener directly with fromUser true, as a drag to 30 s would, and the
        // service's position must then reach at least 30000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        waitFor(() -> musicService.getCurrentPosition() >= 30000);

        // A second player screen, closed while the music plays, leaves no timer running.
        SingleTon.sharedInstance().screenName = "";
        ActivityController<BaseActivity> other = open("MusicList", null);
        Timer ticking = ((MusicFragment) other.get().getSupportFragmentManager().findFragmentById(R.id.contentLayout)).timer;
        // The whole teardown runs while music is still playing, and the timer taken from that
        // screen must end up cancelled.
        other.pause().stop().destroy();
        assertTrue(cancelled(ticking));

        // Row 0 is Alpha, which has a matching Slokha stored above, so the lyrics intent can carry
        // that object.
        row(list, 0, R.id.lyricsButton).performClick();
        Intent lyrics = shadowOf(app).getNextStartedActivity();
        assertEquals("DetailedLyrics", lyrics.getStringExtra("actionName"));
        assertEquals("Alpha", ((Slokha) lyrics.getSerializableExtra("slokhaObj")).slokhaNameEn);
        assertTrue(lyrics.getBooleanExtra("fromMusicPlayer", false));

        // Deleting the row above the playing one.
        activity.editOrDelete.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        row(list, 0, R.id.checkBox).performClick();
        activity.editOrDelete.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Beta", dao.loadAll().get(0).getSlokhaNameEn());
        // With the row above removed, the playing index drops from 1 to 0 while Beta keeps
        // playing, and the status icon follows it to row 0.
        assertTrue(musicService.isPlaying() && musicService.currentPlayingSongIndex == 0);
        assertEquals(View.VISIBLE, row(list, 0, R.id.musicStatus).getVisibility());

        // Deleting the playing row stops it.
        activity.editOrDelete.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        row(list, 0, R.id.checkBox).performClick();
        activity.editOrDelete.performClick();
        shadowOf(getMainLooper()).idle();

        // The queue is now empty in the database, and the service is neither playing nor paused.
        assertEquals(0, dao.count());
        assertTrue(sent("STOP"));
        assertFalse(musicService.isPlaying() || musicService.isPaused);
        // Both time labels fall back to the "-:-:-" placeholder once nothing is loaded.
        assertEquals("-:-:-", current.getText().toString());
        assertEquals("-:-:-", total.getText().toString());

        // A tick stays with its row when a scroll hands the row's view to another.
        for (int i = 0; i < 20; i++) dao.insert(item("Song" + i, A));
        SingleTon.sharedInstance().setMusicItemsList(dao.loadAll());
        SingleTon.sharedInstance().screenName = "";
        BaseActivity many = open("MusicList", null).get();
        ListView songs = many.findViewById(R.id.musicListView);
        many.editOrDelete.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        row(songs, 0, R.id.checkBox).performClick();
        // Scrolling by one full height hands row 0's view to a later row, and no row on screen may
        // show row 0's tick.
        songs.scrollListBy(songs.getHeight());
        for (int i = 0; i < songs.getChildCount(); i++) assertFalse(((CheckBox) row(songs, i, R.id.checkBox)).isChecked());
    }

    @Test
    public void finishedTrackPlaysTheNextAndAnUnplayableOneSendsError() throws Exception {
        // A mutable ArrayList holding two playable items followed by BAD at index 2.
        SingleTon.sharedInstance().setMusicItemsList(new ArrayList<>(Arrays.asList(item("Alpha", A), item("Beta", B), item("Bad", BAD))));
        musicService.playSong();
        waitFor(musicService::isPlaying);

        // Sixty-one seconds passes A's 60000 ms duration, so its completion must move playback to
        // index 1 and broadcast NEXT.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, musicService.currentPlayingSongIndex);
        assertTrue(musicService.isPlaying() && sent("NEXT"));

        // Next from index 1 reaches BAD, whose load failure must produce ERROR and leave nothing
        // playing.
        musicService.playNext();
        shadowOf(getMainLooper()).idle();
        assertTrue(sent("ERROR"));
        assertFalse(musicService.isPlaying());
    }
}
