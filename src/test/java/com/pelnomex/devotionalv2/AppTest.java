package com.pelnomex.devotionalv2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnomex.telugudevotional.EntryActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app under Robolectric with what a device would add: Picasso's provider installed, and
 * bindService reaching a created MusicService. Koin is global, so each test stops it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MyApp app;
    protected MusicService musicService;

    @Before
    public void installHost() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        musicService = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class), musicService.onBind(null));
    }

    @After
    public void stopKoin() {
        // Robolectric then calls onTerminate, whose stopService expects the start's startService.
        app.startService();
        GlobalContextKt.stopKoin();
    }

    /** Launches the app as the launcher does and returns the activity that the start opens. */
    protected Intent startApp() throws InterruptedException {
        Robolectric.buildActivity(EntryActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Points the app's server and calendar settings at a server of the test's own. */
    protected static void useServer(String url) {
        MyApp.getSharedPreferences().edit().putString("serverUrl", url).putString("calendarUrl", url + "calendar/").commit();
    }

    /** The row at a position of a list, scrolled into view and laid out. */
    protected static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
