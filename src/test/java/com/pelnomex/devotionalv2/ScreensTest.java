/*
 * Exercises the lyrics, news, post detail, horoscope and calendar screens against a MockWebServer
 * whose base URL is handed to the app through useServer. Responses are queued in order with
 * answer, where null gives an HTTP 500, and requests are read back in arrival order with sent.
 * sent URL-decodes the body, so JSON fields can be matched as plain substrings. BaseActivity
 * screens are chosen by the actionName extra. Pager pages are found by the
 * "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its fragments. The
 * server is shut down after each test.
 */
package com.pelnomex.devotionalv2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelnomex.devotionalv2.calendar.CalendarActivity;
import com.pelnomex.devotionalv2.calendar.PageView;
import com.pelnomex.devotionalv2.calendar.ViewIssueFragment;
import com.pelnomex.devotionalv2.database.News;
import com.pelnomex.devotionalv2.db.Slokha;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class ScreensTest extends AppTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void serve() {
        useServer(server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void answer(String... bodies) {
        // Each argument becomes one response in queue order; null stands for a failed request
        // answered with status 500.
        for (String body : bodies) server.enqueue(body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body));
    }

    private String sent() throws Exception {
        // Each call takes the next request, waiting up to 10 seconds, so calls must follow the
        // order in which the app sends requests.
        return URLDecoder.decode(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8");
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent screen(String action) {
        return new Intent().putExtra("actionName", action);
    }

    private static BaseActivity open(Intent intent) {
        // Clears the shared screen name before every screen is built, as the other tests do.
        SingleTon.sharedInstance().screenName = "";
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    private static Intent lyrics() {
        // The slokha's URL is empty, and its non-English name is also the name of the lyrics cache
        // file.
        return screen("DetailedLyrics").putExtra("slokhaObj", new Slokha("1", "", "స్తోత్రం", "Hymn", false, false, "l"));
    }

    private static Fragment page(FragmentActivity a, int pager, int i) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i);
    }

    private static String lyricsPage(FragmentActivity a, int i) {
        Fragment f = page(a, R.id.lyricsPager, i);
        // Null until the page fragment and its view exist; otherwise the first child of the page's
        // root is read as a TextView.
        return f == null || f.getView() == null ? null : text(((ViewGroup) f.getView()).getChildAt(0));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String row(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list));
    }

    private static <T extends View> T content(BaseActivity a) {
        // Unchecked cast: the caller's variable type decides what the first child of contentLayout
        // is taken to be.
        return (T) ((ViewGroup) a.findViewById(R.id.contentLayout)).getChildAt(0);
    }

    private void waitLoaded(BaseActivity a) throws Exception {
        waitFor(() -> a.findViewById(R.id.contentProgressBar).getVisibility() == View.GONE);
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), UTF_8);
    }

    @Test
    public void lyricsAreFetchedCachedPagedAndOpenThePlayer() throws Exception {
        BaseActivity a = open(lyrics());
        // Before any answer is queued, page 0 already exists and shows empty text.
        waitFor(() -> "".equals(lyricsPage(a, 0)));
        // The answer comes once the pages show, so they must reload.
        answer("{\"slokhaText\":\"మాట\",\"slokhaTextEn\":\"Words\"}");
        String body = sent();
        // The request names the slokha by its English name.
        assertTrue(body, body.contains("\"request\":\"slokha\"") && body.contains("\"slokhaNameEn\":\"Hymn\""));
        waitFor(() -> "మాట".equals(lyricsPage(a, 0)) && "Words".equals(lyricsPage(a, 1)));
        // Both texts are cached as files: the native text under the non-English name, and the
        // English text under the same name prefixed with "en_".
        assertEquals("మాట", file("స్తోత్రం"));
        assertEquals("Words", file("en_స్తోత్రం"));
        a.findViewById(R.id.englishOption).performClick();
        // The English option selects pager page 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.lyricsPager)).getCurrentItem());
        a.findViewById(R.id.musicButton).performClick();
        assertEquals("MusicList", started().getStringExtra("actionName"));
    }

    @Test
    public void offlineLyricsToastOnlyWithoutACache() throws Exception {
        // Two failing responses are queued, one for each open.
        answer(null, null);
        waitLoaded(open(lyrics()));
        assertEquals("Failed to connect.", ShadowToast.getTextOfLatestToast());

        Files.write(new File(app.getFilesDir(), "స్తోత్రం").toPath(), "cached".getBytes(UTF_8));
        BaseActivity a = open(lyrics());
        waitLoaded(a);
        // The count stays at 1, so the second open, with a cache file present, showed no toast
        // even though the server failed again.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("cached", lyricsPage(a, 0));
    }

    private static String post(int id, String title) {
        long date = new GregorianCalendar(2020, Calendar.JANUARY, 5).getTimeInMillis();
        // The id is formatted with %s. The date is sent as the millisecond string for 5 January
        // 2020 in the default time zone, which the list shows as "January 05,2020".
        return String.format("{\"postID\":\"%s\",\"title\":\"%s\",\"imageURL\":\"x\",\"date\":\"%d\",\"url\":\"u\",\"language\":\"telugu\"}", id, title, date);
    }

    /** A pull on the list, as SwipeRefreshLayout reports it once the spinner has run. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private mListener field by reflection and calls onRefresh directly, skipping
        // the gesture and the spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void newsLoadsPagesByOffsetUntilEmptyAndOpensAPost() throws Exception {
        answer("[" + post(1, "First") + "," + post(2, "Second") + "]");
        // The empty second page is delayed by one second, so it is still outstanding when row 1 is
        // bound again below.
        server.enqueue(new MockResponse().setBody("[]").setBodyDelay(1, TimeUnit.SECONDS));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PostsFragment posts = (PostsFragment) page(home, R.id.homePager, 0);
        RecyclerView list = home.findViewById(R.id.postsList);

        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Second", text(list.getChildAt(1).findViewById(R.id.postTitle)));
        assertEquals("January 05,2020", text(list.getChildAt(1).findViewById(R.id.postDate)));
        String body = sent();
        assertTrue(body, body.contains("\"request\":\"news\"") && body.contains("\"offset\":0"));
        // The second page is asked for at offset 2, the number of posts already loaded.
        assertTrue(sent().contains("\"offset\":2"));
        // The last row bound again while its request is out asks for nothing more.
        list.getAdapter().notifyItemChanged(1);
        waitFor(() -> !posts.getHasMoreNews());
        // Only two requests ever arrive: the first page and the empty one.
        assertEquals("the empty page stopped the loads", 2, server.getRequestCount());

        list.getChildAt(0).performClick();
        Intent detail = started();
        assertEquals("PostDetail", detail.getStringExtra("actionName"));
        assertEquals("First", ((News) detail.getSerializableExtra("postObj")).title);

        // A pull asks for the newest page again; it holds one new post beside the stored ones.
        answer("[" + post(3, "Third") + "," + post(1, "First") + "]");
        pull(home.findViewById(R.id.swipeRefresh));
        // After the pull, the list holds three posts: Third is added at the end and First is not
        // repeated.
        waitFor(() -> posts.getNewsArray().length == 3);
        assertEquals("Third", posts.getNewsArray()[2].title);
        assertTrue(sent().contains("\"offset\":0"));

        // Offline, a later start shows the stored posts once they are read: the list is told.
        answer((String) null);
        // Only create runs, so the lifecycle callback can be registered before the posts fragment
        // makes its view.
        ActivityController<HomeActivity> offline = Robolectric.buildActivity(HomeActivity.class).create();
        // A one-element array serves as a counter that the anonymous observer can change.
        int[] told = new int[1];
        offline.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof PostsFragment) ((RecyclerView) v.findViewById(R.id.postsList)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        told[0]++;
                    }
                });
            }
        }, false);
        offline.start().resume().visible();
        waitFor(() -> told[0] > 0);
    }

    @Test
    public void newsOneShortOfTwoAdBlocksEndsOnItsLastPost() throws Exception {
        StringBuilder news = new StringBuilder();
        // Builds a single 399-post page; with i == 1 the opening bracket is added, and every later
        // post is preceded by a comma.
        for (int i = 1; i <= 399; i++) news.append(i == 1 ? "[" : ",").append(post(i, "N" + i));
        answer(news + "]");
        RecyclerView posts = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.postsList);
        waitFor(() -> posts.getChildCount() > 0);
        // The last adapter position must hold N399, so nothing is shown after the last post.
        assertEquals("N399", text(rowAt(posts, posts.getAdapter().getItemCount() - 1).findViewById(R.id.postTitle)));
        // The first request is the offset 0 page and is discarded; the next one must ask for
        // offset 399.
        sent();
        assertTrue("its binding asks for the next page", sent().contains("\"offset\":399"));
    }

    @Test
    public void postDetailShowsThePostPage() {
        News post = new News();
        post.title = "First";
        post.url = "http://example.com/post";
        BaseActivity a = open(screen("PostDetail").putExtra("postObj", post));

        assertEquals("First", text(a.findViewById(R.id.screenName)));
        // The post's URL must be the last one loaded into the WebView that fills contentLayout.
        assertEquals(post.url, shadowOf((WebView) content(a)).getLastLoadedUrl());
    }

    @Test
    public void horoscopeListsSignsAndOpensTheirMonths() throws Exception {
        // One sign with two months, so the detail screen should list exactly these two rows.
        answer("[{\"base\":\"b\",\"en_sign\":\"Aries\",\"tl_sign\":\"మేషం\",\"months\":[{\"month_name\":\"January\",\"month_value\":\"Good\"},"
                + "{\"month_name\":\"February\",\"month_value\":\"Calm\"}]}]");
        ListView signs = content(open(screen("Horoscope")));

        // The adapter is only set once the response is parsed, so its presence marks the load as
        // done.
        waitFor(() -> signs.getAdapter() != null);
        assertTrue(sent().contains("\"request\":\"horoscope\""));
        assertTrue(row(signs, 0).contains("Aries"));
        // Clicks position 0 with no view and id 0, and the screen this starts is then opened as a
        // new BaseActivity.
        signs.performItemClick(null, 0, 0);
        BaseActivity detail = open(started());
        assertEquals("Aries", text(detail.findViewById(R.id.screenName)));
        ListView months = content(detail);
        // Each month row shows the month's name and value on two lines.
        assertEquals("January\nGood", row(months, 0));
        assertEquals("February\nCalm", row(months, 1));
    }

    private static void touch(View view, int action, float... xs) {
        // Builds one pointer per x value, with ids 0 upwards and all at y = 50.
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = 50;
        }
        long t = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta state, button state, x and y precision of
        // 1, device id, edge flags, source and flags, all 0 except the precisions.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void calendarOpensOnThisMonthTogglesTheHeaderOnceZoomsAndGoesBack() throws Exception {
        Calendar now = Calendar.getInstance();
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        CalendarActivity c = controller.get();
        int month = now.get(Calendar.MONTH);

        // Twelve pages, opening on the page whose index equals the current month number counted
        // from 0.
        assertEquals(12, c.viewPager.getAdapter().getCount());
        assertEquals(month, c.viewPager.getCurrentItem());
        // This month's image path, built from the year and the lower-case English month name.
        String want = "/calendar/telugu/" + now.get(Calendar.YEAR) + "/"
                + new SimpleDateFormat("MMMM", Locale.US).format(now.getTime()).toLowerCase(Locale.US) + ".png";
        // Neighbour pages load too; the server holds every answer back.
        while (!want.equals(server.takeRequest(10, TimeUnit.SECONDS).getPath())) ;
        // instantiateItem returns the fragment the adapter already holds for that position.
        PageView page = ((ViewIssueFragment) c.viewPager.getAdapter().instantiateItem(c.viewPager, month)).pageView;
        ImageView image = (ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.calendar_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());

        touch(page, MotionEvent.ACTION_DOWN, 50);
        touch(page, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A single tap followed by a one-second wait must hide the header once, not hide and show
        // it again.
        assertEquals(View.INVISIBLE, c.findViewById(R.id.header).getVisibility());

        touch(page, MotionEvent.ACTION_DOWN, 100);
        // The second pointer's index, 1, is shifted into the action bits of ACTION_POINTER_DOWN.
        touch(page, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300);
        touch(page, MotionEvent.ACTION_MOVE, 50, 350);
        // The fingers start 200 px apart (100 and 300) and end 400 px apart (0 and 400), a spread
        // that must scale the page above 1.
        touch(page, MotionEvent.ACTION_MOVE, 0, 400);
        assertTrue(page.getChildAt(0).getScaleX() > 1);

        // Turned, the kept page answers the new activity.
        c = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the recreate, the page is fetched again from the new activity's adapter.
        page = ((ViewIssueFragment) c.viewPager.getAdapter().instantiateItem(c.viewPager, month)).pageView;
        touch(page, MotionEvent.ACTION_DOWN, 50);
        touch(page, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, c.findViewById(R.id.header).getVisibility());

        c.backAction(page);
        // backAction, given the page view, must finish the activity.
        assertTrue(c.isFinishing());
    }
}
