package com.pelnomex.devotionalv2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
        for (String body : bodies) server.enqueue(body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body));
    }

    private String sent() throws Exception {
        return URLDecoder.decode(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8");
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent screen(String action) {
        return new Intent().putExtra("actionName", action);
    }

    private static BaseActivity open(Intent intent) {
        SingleTon.sharedInstance().screenName = "";
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    private static Intent lyrics() {
        return screen("DetailedLyrics").putExtra("slokhaObj", new Slokha("1", "", "స్తోత్రం", "Hymn", false, false, "l"));
    }

    private static Fragment page(FragmentActivity a, int pager, int i) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i);
    }

    private static String lyricsPage(FragmentActivity a, int i) {
        Fragment f = page(a, R.id.lyricsPager, i);
        return f == null || f.getView() == null ? null : text(((ViewGroup) f.getView()).getChildAt(0));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String row(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list));
    }

    private static <T extends View> T content(BaseActivity a) {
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
        waitFor(() -> "".equals(lyricsPage(a, 0)));
        // The answer comes once the pages show, so they must reload.
        answer("{\"slokhaText\":\"మాట\",\"slokhaTextEn\":\"Words\"}");
        String body = sent();
        assertTrue(body, body.contains("\"request\":\"slokha\"") && body.contains("\"slokhaNameEn\":\"Hymn\""));
        waitFor(() -> "మాట".equals(lyricsPage(a, 0)) && "Words".equals(lyricsPage(a, 1)));
        assertEquals("మాట", file("స్తోత్రం"));
        assertEquals("Words", file("en_స్తోత్రం"));
        a.findViewById(R.id.englishOption).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.lyricsPager)).getCurrentItem());
        a.findViewById(R.id.musicButton).performClick();
        assertEquals("MusicList", started().getStringExtra("actionName"));
    }

    @Test
    public void offlineLyricsToastOnlyWithoutACache() throws Exception {
        answer(null, null);
        waitLoaded(open(lyrics()));
        assertEquals("Failed to connect.", ShadowToast.getTextOfLatestToast());

        Files.write(new File(app.getFilesDir(), "స్తోత్రం").toPath(), "cached".getBytes(UTF_8));
        BaseActivity a = open(lyrics());
        waitLoaded(a);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("cached", lyricsPage(a, 0));
    }

    @Test
    public void newsLoadsPagesByOffsetUntilEmptyAndOpensAPost() throws Exception {
        long date = new GregorianCalendar(2020, Calendar.JANUARY, 5).getTimeInMillis();
        String post = "{\"postID\":\"%s\",\"title\":\"%s\",\"imageURL\":\"x\",\"date\":\"" + date + "\",\"url\":\"u\",\"language\":\"telugu\"}";
        answer("[" + String.format(post, 1, "First") + "," + String.format(post, 2, "Second") + "]", "[]", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PostsFragment posts = (PostsFragment) page(home, R.id.homePager, 0);
        RecyclerView list = home.findViewById(R.id.postsList);

        waitFor(() -> !posts.getHasMoreNews() && list.getChildCount() == 2);
        assertEquals("Second", text(list.getChildAt(1).findViewById(R.id.postTitle)));
        assertEquals("January 05,2020", text(list.getChildAt(1).findViewById(R.id.postDate)));
        String body = sent();
        assertTrue(body, body.contains("\"request\":\"news\"") && body.contains("\"offset\":0"));
        assertTrue(sent().contains("\"offset\":2"));
        // A pull refreshes the same way; the server fails this time.
        posts.updateNews();
        waitFor(() -> home.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertTrue(sent().contains("\"offset\":2"));
        assertEquals("the empty page stopped the loads", 3, server.getRequestCount());

        list.getChildAt(0).performClick();
        Intent detail = started();
        assertEquals("PostDetail", detail.getStringExtra("actionName"));
        assertEquals("First", ((News) detail.getSerializableExtra("postObj")).title);

        // A later start: its first page holds one new post beside the stored ones.
        answer("[" + String.format(post, 3, "Third") + "," + String.format(post, 1, "First") + "]", "[]");
        PostsFragment again = (PostsFragment) page(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.homePager, 0);
        waitFor(() -> again.getNewsArray().length == 3);
        assertEquals("Third", again.getNewsArray()[2].title);
    }

    @Test
    public void postDetailShowsThePostPage() {
        News post = new News();
        post.title = "First";
        post.url = "http://example.com/post";
        BaseActivity a = open(screen("PostDetail").putExtra("postObj", post));

        assertEquals("First", text(a.findViewById(R.id.screenName)));
        assertEquals(post.url, shadowOf((WebView) content(a)).getLastLoadedUrl());
    }

    @Test
    public void horoscopeListsSignsAndOpensTheirMonths() throws Exception {
        answer("[{\"base\":\"b\",\"en_sign\":\"Aries\",\"tl_sign\":\"మేషం\",\"months\":[{\"month_name\":\"January\",\"month_value\":\"Good\"},"
                + "{\"month_name\":\"February\",\"month_value\":\"Calm\"}]}]");
        ListView signs = content(open(screen("Horoscope")));

        waitFor(() -> signs.getAdapter() != null);
        assertTrue(sent().contains("\"request\":\"horoscope\""));
        assertTrue(row(signs, 0).contains("Aries"));
        signs.performItemClick(null, 0, 0);
        BaseActivity detail = open(started());
        assertEquals("Aries", text(detail.findViewById(R.id.screenName)));
        ListView months = content(detail);
        assertEquals("January\nGood", row(months, 0));
        assertEquals("February\nCalm", row(months, 1));
    }

    private static void touch(View view, int action, float... xs) {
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
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void calendarOpensOnThisMonthTogglesTheHeaderOnceZoomsAndGoesBack() throws Exception {
        Calendar now = Calendar.getInstance();
        CalendarActivity c = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        int month = now.get(Calendar.MONTH);

        assertEquals(12, c.viewPager.getAdapter().getCount());
        assertEquals(month, c.viewPager.getCurrentItem());
        String want = "/calendar/telugu/" + now.get(Calendar.YEAR) + "/"
                + new SimpleDateFormat("MMMM", Locale.US).format(now.getTime()).toLowerCase(Locale.US) + ".png";
        // Neighbour pages load too; the server holds every answer back.
        while (!want.equals(server.takeRequest(10, TimeUnit.SECONDS).getPath())) ;
        PageView page = ((ViewIssueFragment) c.viewPager.getAdapter().instantiateItem(c.viewPager, month)).pageView;
        ImageView image = (ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.calendar_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());

        touch(page, MotionEvent.ACTION_DOWN, 50);
        touch(page, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, c.findViewById(R.id.header).getVisibility());

        touch(page, MotionEvent.ACTION_DOWN, 100);
        touch(page, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300);
        touch(page, MotionEvent.ACTION_MOVE, 50, 350);
        touch(page, MotionEvent.ACTION_MOVE, 0, 400);
        assertTrue(page.getChildAt(0).getScaleX() > 1);

        c.backAction(page);
        assertTrue(c.isFinishing());
    }
}
