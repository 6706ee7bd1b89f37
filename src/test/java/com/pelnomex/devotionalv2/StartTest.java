package com.pelnomex.devotionalv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnomex.devotionalv2.db.Slokha;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class StartTest extends AppTest {

    @Test
    public void startLoadsGodsIntoTheDatabaseAndOpensHome() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("[{\"godID\":\"1\",\"godName\":\"శివుడు\",\"godNameEn\":\"Shiva\",\"imageUrl\":\"x\","
                + "\"slokhas\":[{\"slokhaName\":\"లింగాష్టకం\",\"slokhaNameEn\":\"Lingashtakam\",\"musicUrl\":\"\",\"dynamicLink\":\"l\"}]}]"));
        useServer(server.url("/").toString());
        Slokha stored = new Slokha("1", "", "old", "Lingashtakam", false, true, "l");
        app.getDaoSession().getSlokhaDao().insert(stored);

        Intent home = startApp();

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        String body = URLDecoder.decode(server.takeRequest().getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("\"request\":\"gods\"") && body.contains("\"language\":\"telugu\""));
        assertEquals("Shiva", app.getDaoSession().getGodDao().load("1").getGodNameEn());
        app.getDaoSession().clear();
        Slokha slokha = app.getDaoSession().getSlokhaDao().load("Lingashtakam");
        assertEquals("లింగాష్టకం", slokha.slokhaName);
        assertTrue("a stored favourite stays one", slokha.getIsFavorite());
        assertEquals("Shiva", slokha.getGod().getGodNameEn());
        assertTrue(SingleTon.screenWidth > 0 && SingleTon.screenHeight > 0);
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> app.musicService == musicService);
        assertTrue(ShadowLog.getLogsForTag("Fabric").size() + ShadowLog.getLogsForTag("MobileAds").size() == 2);
    }

    @Test
    public void offlineStartGoesOnWithWhatIsStored() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        useServer(server.url("/").toString());

        assertNotNull(startApp());
        assertEquals(0, app.getDaoSession().getGodDao().count());
    }

    @Test
    public void newTokenSubscribesToBothTopics() {
        Robolectric.setupService(DevotionalMessagingService.class).onNewToken("token");

        assertEquals("subscribeToTopic /topics/generalDevotional", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        assertEquals("subscribeToTopic /topics/telugu", ShadowLog.getLogsForTag("FirebaseMessaging").get(1).msg);
    }
}
