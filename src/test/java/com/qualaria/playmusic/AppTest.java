package com.qualaria.playmusic;

import android.content.pm.Signature;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.qualaria.playmusic.activity.MainActivity;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.config.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test host: the song server stand-in runs once per JVM as a child process, and the app's
 * singletons, which keep the application context of the test that made them, start afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Process server;
    /** What startMain started, ended after each test as Android ends them (receivers, timers). */
    private static final List<ActivityController<MainActivity>> activities = new ArrayList<>();

    static {
        // The host's part: a bind creates the app's service after the binding activity's onCreate,
        // and hands the connection its binder, in Android's order
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void startHost() throws Exception {
        for (String name : new String[]{"data.PlayerSession", "util.MusicServiceHolder", "util.SongHistory",
                "util.PrefsHelper", "util.ImageLoader", "musicplayer.MusicService"}) {
            Field field = Class.forName("com.qualaria.playmusic." + name).getDeclaredField("instance");
            field.setAccessible(true);
            if (field.get(null) instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
        // The host's part: an installed package always carries its signing certificate.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.qualaria.playmusic").signatures = new Signature[]{new Signature("00")};
        // -Dsongserver.port moves the server (and the app's base URL setting) to another port.
        String port = System.getProperty("songserver.port", "8765");
        AppConfig.BASE_URL = "http://localhost:" + port + "/";
        AppConstants.SONG_INFO_URL = AppConfig.BASE_URL + "song?id=";
        AppConstants.SONGS_URL = AppConfig.BASE_URL + "songs";
        AppConstants.SEARCH_URL = AppConfig.BASE_URL + "search?q=";
        if (server == null) {
            server = new ProcessBuilder("java", "stubs/server/SongServer.java", port).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertTrue("song server: " + line, line != null && line.contains("listening"));
        }
    }

    /** Creates MainActivity as Android would. */
    protected static MainActivity startMain() {
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        return activities.get(activities.size() - 1).get();
    }

    @After
    public void endHost() {
        for (ActivityController<MainActivity> activity : activities) {
            activity.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        activities.clear();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
