/*
 * Test host support: it resets static state between tests, moves time forward and routes started
 * service intents into a single DownloadService controller. prepare must run before each test. run
 * loops main-looper idling and service delivery until a wall-clock deadline, so background threads
 * get real time to finish. service and startId are static and outlive a test: prepare clears
 * service, but startId keeps counting.
 */
package com.baidu.bvideoviewsample2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.baidu.bvideoviewsample2.dl.services.DownloadConfig;
import com.baidu.bvideoviewsample2.dl.services.DownloadManager;
import com.baidu.bvideoviewsample2.dl.services.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The host's part that Robolectric leaves out: timers and threads get time, started service
 * intents reach the one DownloadService, the card folder exists.
 */
public class Host {
    /**
     * Card folder that prepare empties and then recreates.
     */
    public static final File CARD = new File("/storage/external_storage/sdcard1");
    /**
     * Built from the first delivered intent; every later intent goes to the same controller.
     */
    private static ServiceController<DownloadService> service;
    /**
     * Never reset, so start ids keep rising across all tests in the run.
     */
    private static int startId;

    /**
     * An empty card folder, external storage mounted, every sound playable for 500 ms, and the
     * download singletons of an earlier test gone, as after the app's process ended.
     */
    public static void prepare() throws Exception {
        // Stops a download thread left from an earlier test by clearing its isRunning flag, waits
        // up to 3 s, then drops the singleton.
        DownloadManager old = (DownloadManager) field(DownloadManager.class, "instance").get(null);
        if (old != null) {
            field(DownloadManager.class, "isRunning").set(old, false);
            old.join(3000);
        }
        field(DownloadManager.class, "instance").set(null, null);
        field(DownloadConfig.class, "instance").set(null, null);
        field(NewGameId.class, "instance").set(null, null);
        service = null;
        NewUpdateActivity.deleteFile(CARD);
        CARD.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports a 500 ms length, so players can prepare and play any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Begins behind the box's enable check, as its code stores it. */
    public static void enableBox(int code) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ourproject", 0).edit().putInt("settime", code).commit();
    }

    /**
     * Reflection for private static fields; throws NoSuchFieldException if a name no longer
     * exists.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Writes a file of a stand-in site: root/HOST/PATH. */
    public static File put(File root, String path, String text) throws IOException {
        // path is host/path plus any query string, so a.example/x.php?q=1 becomes a nested file
        // named x.php?q=1.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** No active network, no Wi-Fi. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /**
     * Idles the main looper and delivers services every 20 ms until millis have passed, then idles
     * once more. With 0 it still does one round, which just flushes pending work.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            deliverServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void deliverServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents that resolve to no declared service are dropped, not delivered.
            if (app.getPackageManager().resolveService(intent, 0) == null) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    public static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }
}
