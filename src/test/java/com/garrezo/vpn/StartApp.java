/*
 * Launches the app's launcher activity under Robolectric, then follows each activity it starts, up
 * to step 9, and captures every screen with show(). StartApplication starts its own BackendServer
 * in each onCreate and points the cloud config at "/cloud", so a config is served. The main
 * looper's clock is moved by hand with idleFor, while background threads get real time from
 * Thread.sleep.
 */
package com.garrezo.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.prefs.AppPrefs;
import backend.BackendServer;

import com.garrezo.vpn.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app under Robolectric as Android would, with the backend
 * stand-in on 127.0.0.1, and saves a PNG of each screen shown to target/screens/.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.StartApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** BaseApplication on a device whose settings point at the backend stand-in. */
    public static class StartApplication extends BaseApplication {
        static BackendServer backend;

        @Override
        public void onCreate() {
            try {
                // A new server for each app instance; start() stops it at the end.
                backend = BackendServer.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Set before the AppPrefs writes that follow.
            AppPrefs.application = this;
            AppPrefs.putString("cloud_config_url", backend.url("/cloud"));
            AppPrefs.putString("server_list_url", backend.url("/servers"));
            super.onCreate();
        }
    }

    private static void show(Activity activity, int step) throws Exception {
        // Runs queued main-thread work for 500 ms of simulated time so the screen settles before
        // it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        // At least 1x1, because a view that is not yet laid out has zero size and
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by step and activity, for example 2-HomeActivity.png.
        File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("showing: " + activity.getClass().getName() + "  (" + png + ")");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent names the first activity; setup() takes it through create, start and
        // resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        show(activity, 1);
        // past the launch screen: every activity the app starts is brought up in turn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next;
        // Each started intent is taken once, and the loop stops at step 10, so at most eight
        // activities follow the first.
        for (int step = 2; (next = shadowOf(app).getNextStartedActivity()) != null && step < 10; step++) {
            Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Real time, because the simulated looper clock does not move other threads.
            Thread.sleep(1000); // background work such as the server list fetch
            show(shown, step);
        }
        StartApplication.backend.stop();
    }
}
