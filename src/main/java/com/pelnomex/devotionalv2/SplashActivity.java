/*
 * Records the screen size in SingleTon, starts the music service through MyApp, then asks the
 * server for the gods. A successful answer is parsed and written to the database, each god and
 * then each of its slokhas linked to that god. On success, on a parse error or on a network
 * failure, Home opens and the splash finishes, so Home always shows whatever the database holds.
 */
package com.pelnomex.devotionalv2;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelnomex.devotionalv2.db.God;
import com.pelnomex.devotionalv2.db.GodDao;
import com.pelnomex.devotionalv2.db.Slokha;
import com.pelnomex.devotionalv2.db.SlokhaDao;

/**
 * Measures the screen, starts the music service, loads the gods and their slokhas from the server
 * into the database, then opens Home. Offline it goes on with what is stored.
 */
public class SplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Static fields, so other screens can read the size without measuring again.
        SingleTon.screenWidth = metrics.widthPixels;
        SingleTon.screenHeight = metrics.heightPixels;

        MyApp.getContext().startService();

        new DevotionalRequest(this).getGods(new DevotionalRequestHandler() {
            @Override
            public void handleSuccess(String message) {
                // A malformed answer throws while parsing; it is logged, and rows already written
                // before the error stay.
                try {
                    saveGods(message);
                } catch (RuntimeException e) {
                    LogHelper.d("SplashActivity", e.getMessage());
                }
                openHome();
            }

            @Override
            public void handleFailure(String message) {
                LogHelper.d("SplashActivity", message);
                openHome();
            }
        });
    }

    /** Stores each god and its slokhas; a stored slokha keeps its favourite mark. */
    private void saveGods(String message) {
        Gson gson = new Gson();
        GodDao godDao = MyApp.getContext().getDaoSession().getGodDao();
        SlokhaDao slokhaDao = MyApp.getContext().getDaoSession().getSlokhaDao();
        for (JsonElement godJson : JsonParser.parseString(message).getAsJsonArray()) {
            God god = gson.fromJson(godJson, God.class);
            // Replaces any stored god with the same key, so repeated launches update rather than
            // duplicate.
            godDao.insertOrReplace(god);
            for (JsonElement slokhaJson : godJson.getAsJsonObject().getAsJsonArray("slokhas")) {
                Slokha slokha = gson.fromJson(slokhaJson, Slokha.class);
                // The slokha's JSON is nested under its god, so the link is taken from the god
                // just parsed.
                slokha.godID = god.getGodID();
                // Looked up by the English name; a slokha marked favourite stays favourite after
                // each refresh, and a new one starts unmarked.
                Slokha stored = slokhaDao.load(slokha.slokhaNameEn);
                slokha.isFavorite = stored != null && stored.getIsFavorite();
                slokhaDao.insertOrReplace(slokha);
            }
        }
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing keeps the splash off the back stack.
        finish();
    }
}
