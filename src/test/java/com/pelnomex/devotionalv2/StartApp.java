package com.pelnomex.devotionalv2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnomex.devotionalv2.stubs.DevotionalServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (mvn test -Dtest=StartApp): the stand-in server on its port, then the launcher under
 * Robolectric, the app's host, to the home screen; prints its texts and saves target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        HttpServer server = DevotionalServer.start(8089);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, startApp()).setup().get();
            View root = home.getWindow().getDecorView();
            // Let the news and the pictures arrive.
            waitFor(() -> ((ViewGroup) home.findViewById(R.id.postsList)).getChildCount() > 0 && picturesShown(root));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Saved target/home.png");
        } finally {
            server.stop(0);
        }
    }

    private static boolean picturesShown(View view) {
        if (view instanceof ImageView) return !view.isShown() || ((ImageView) view).getDrawable() != null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!picturesShown(((ViewGroup) view).getChildAt(i))) return false;
            }
        }
        return true;
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
