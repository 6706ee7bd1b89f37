package com.pelnomex.devotionalv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The app's calls to its server. Each posts a JSON "data" field naming the request and the app's
 * language; the server's address is the "serverUrl" setting, R.string.server_url by default.
 */
public class DevotionalRequest {

    private final Context context;
    private final DevotionalGetInterface service;

    public DevotionalRequest(Context context) {
        this.context = context;
        String serverUrl = MyApp.getSharedPreferences().getString("serverUrl", context.getString(R.string.server_url));
        Handler mainHandler = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder().baseUrl(serverUrl).callbackExecutor(mainHandler::post).build()
                .create(DevotionalGetInterface.class);
    }

    /** Answers the gods, each with its "slokhas". */
    public void getGods(DevotionalRequestHandler handler) {
        send(data("gods"), handler);
    }

    /** Answers {"slokhaText", "slokhaTextEn"}. */
    public void getSlokhaForSlokhaName(String slokhaNameEn, DevotionalRequestHandler handler) {
        JsonObject data = data("slokha");
        data.addProperty("slokhaNameEn", slokhaNameEn);
        send(data, handler);
    }

    /** Answers the page of news after offset, an empty array past the end. */
    public void getAllNews(DevotionalRequestHandler handler, int offset) {
        JsonObject data = data("news");
        data.addProperty("offset", offset);
        send(data, handler);
    }

    /** Answers the signs, as HoroscopeUnit. */
    public void getHoroscope(DevotionalRequestHandler handler) {
        send(data("horoscope"), handler);
    }

    private JsonObject data(String request) {
        JsonObject data = new JsonObject();
        data.addProperty("request", request);
        data.addProperty("language", context.getString(R.string.language));
        return data;
    }

    private void send(JsonObject data, final DevotionalRequestHandler handler) {
        service.makeRequest(data.toString(), "android").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    handler.handleFailure(response.code() + " " + response.message());
                    return;
                }
                try {
                    handler.handleSuccess(response.body().string());
                } catch (IOException e) {
                    handler.handleFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.handleFailure(String.valueOf(t.getMessage()));
            }
        });
    }
}
