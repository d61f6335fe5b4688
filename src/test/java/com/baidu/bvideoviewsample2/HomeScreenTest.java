/*
 * Robolectric tests of the home screen and the screens its tiles and settings open. Each test
 * serves files from a temporary folder through StubWebServer on port 80, starts screens through
 * Host, and then lets the main looper and started services run for a set wall-clock time with
 * Host.run before it checks views, preferences, dialogs and started intents. setUp resets static
 * state with Host.prepare first, then puts the two message files the home screen is expected to
 * show. The prayer-time test reads the real clock and waits for a set second before it builds its
 * page.
 */
package com.baidu.bvideoviewsample2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import stubs.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * TemporaryFolder gives each test a fresh folder, so pages put by one test never answer
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root folder the stub server answers from; each test adds its own pages under it.
     */
    private File web;
    /**
     * Page template with two %s slots, the area name and then the Fajr time. Zohr and Maghrib are
     * fixed at 0h00, so for most of the day they lie in the past when a test runs.
     */
    private static final String PAGE = "<html><body>Prayer times<br>Horaires<br><img src=\"m.gif\">Mercredi 16 Decembre 2026<br>"
            + "16/12/2026<br>%s Fajr: %s Lever: 6h25 Zohr: 0h00 Coucher: 18h40 Maghrib: 0h00 www.prayertimes.example</body></html>";

    @Before
    public void setUp() throws Exception {
        // Runs before anything else: it stops a download thread and clears singletons left over
        // from an earlier test.
        Host.prepare();
        web = tmp.newFolder();
        // Port 80, because the expected URLs, such as the result type in the area test, carry no
        // port.
        StubWebServer.start(web, 80);
        Host.put(web, "messages.example/APK/message.txt", "First news");
        Host.put(web, "messages.example/APK/messagetwo.txt", "Second news");
    }

    /**
     * Starts home with setup and visible, then runs 1.5 s so its startup fetches land before the
     * caller checks anything.
     */
    private NewTVMainActivity home() {
        NewTVMainActivity home = Host.start(NewTVMainActivity.class, new Intent());
        Host.run(1500);
        return home;
    }

    /**
     * Casts without a check: a wrong id fails with a NullPointerException or ClassCastException,
     * not an assertion message.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Back is expected to be consumed: the first press hides both message views, the second shows
     * them again, and the screen never finishes.
     */
    @Test
    public void messagesShowAndBackTogglesThem() {
        NewTVMainActivity home = home();
        assertEquals("Version: 1.0", text(home, R.id.versionmessage1));
        assertEquals("First news", text(home, R.id.messagetext));
        assertEquals("Second news", text(home, R.id.messagetexttwo));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.messagetext).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.messagetexttwo).getVisibility());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, home.findViewById(R.id.messagetext).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void prayerTimesAreShownAndOnlyATimeAheadPlaysTheCall() throws Exception {
        // times have whole minutes: begin 7 to 10 seconds before the next one
        int second;
        // Example: at 12:04:51 the loop ends and Fajr becomes 12h05, nine seconds ahead.
        while ((second = Calendar.getInstance().get(Calendar.SECOND)) < 50 || second > 53) {
            Thread.sleep(200);
        }
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 1);
        // The hour is not padded but the minute is: 9:05 gives 9h05, like the page's 6h25. At
        // 23:59 this gives 0h00.
        String fajr = next.get(Calendar.HOUR_OF_DAY) + "h" + String.format("%02d", next.get(Calendar.MINUTE));
        // The query string is part of the file name under the folder.
        Host.put(web, "prayertimes.example/post_it.php?vdata=run_prt&decal=0", String.format(PAGE, "Le Port (RUN-Le Port )", fajr));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer created from here on, so the last check can count the ones set
        // to the call sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        NewTVMainActivity home = home();
        // the times arrive a second time
        home.getTimeUpdate();
        // If the repeated fetch scheduled a second call, the count at the end would be two.
        Host.run(1500);
        assertEquals("Mercredi 16 Decembre 2026", text(home, R.id.messagetext1));
        assertEquals("16/12/2026", text(home, R.id.mytimetext));
        assertEquals("Le Port (RUN-Le Port )", text(home, R.id.messagearea));
        assertEquals("           Fajr : " + fajr + " ", text(home, R.id.messagetext2));
        assertTrue(text(home, R.id.messagetext4).contains("Zohr : 0h00"));
        assertTrue(text(home, R.id.messagetext6).contains("Maghrib: 0h00"));
        // Zohr and Maghrib are past: still the first player, not playing
        assertFalse(home.mp3.isPlaying());
        // 12 s covers the 7 to 10 s wait until Fajr, with margin.
        Host.run(12000);
        DataSource call = DataSource.toDataSource("android.resource://com.baidu.bvideoviewsample2/" + R.raw.prayer_call);
        assertEquals(call, shadowOf(home.mp3).getDataSource());
        assertTrue(home.mp3.isPlaying());
        // Exactly one player may carry the call source: neither the repeated fetch nor the past
        // times may add another.
        assertEquals(1, players.stream().filter(p -> call.equals(shadowOf(p).getDataSource())).count());
    }

    @Test
    public void aTimeInAnotherFormIsShownAndACallAfterTheScreenIsGoneIsDropped() throws Exception {
        Host.put(web, "prayertimes.example/post_it.php?vdata=run_prt&decal=0", String.format(PAGE, "Le Port (RUN-Le Port )", "n/a"));
        // Built through its own controller so the test can destroy it later.
        ActivityController<NewTVMainActivity> screen = Robolectric.buildActivity(NewTVMainActivity.class).setup();
        NewTVMainActivity home = screen.get();
        Host.run(1500);
        // A Fajr value that is not in the hour-h-minute form is shown exactly as given.
        assertEquals("           Fajr : n/a ", text(home, R.id.messagetext2));
        screen.destroy();
        // Destroying the screen is expected to shut its daily executor down.
        assertTrue(home.dailyexecutor.isShutdown());
        MediaPlayer released = home.mp3;
        // Runs a call task by hand after destroy. The player must stay the same object, so no new
        // player is made for a screen that is gone.
        home.new PrayerCallTask().run();
        Host.run(100);
        assertSame(released, home.mp3);
    }

    @Test
    public void areaPickFetchesItsTimesAndKeepsTheAddress() throws Exception {
        Host.put(web, "times.example/report.php?vdata=run_sdn&decal=0", String.format(PAGE, "St Denis (RUN-St-Denis)", "5h10"));
        NewTVMainActivity home = home();
        home.findViewById(R.id.settingbt).performClick();
        // The settings button is expected to start its screen for a result.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingLanguageActivity.class.getName(), request.intent.getComponent().getClassName());

        SettingLanguageActivity setting = Host.start(SettingLanguageActivity.class, request.intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Eleven areas are offered. Item 3 is expected to pick the area whose page was put at the
        // start of this test.
        assertEquals(11, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(0);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        Intent result = shadowOf(setting).getResultIntent();
        // The chosen URL comes back in the result intent's type, not in its data.
        assertEquals("http://times.example/report.php?vdata=run_sdn&decal=0", result.getType());
        assertTrue(logged("MobclickAgent", "citytype"));
        assertTrue(logged("ActivityTracker", "citytype run Saint-Denis"));

        // Hands the settings result to home the way onActivityResult would receive it. Home should
        // then fetch the new area's page and keep the URL.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        Host.run(1500);
        assertEquals("St Denis (RUN-St-Denis)", text(home, R.id.messagearea));
        assertEquals(result.getType(), home.getSharedPreferences("time_info", 0).getString("timeurl", ""));

        // No, and Back, return nothing
        SettingLanguageActivity no = Host.start(SettingLanguageActivity.class, new Intent());
        // No is expected to finish the screen with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(0);
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
        SettingLanguageActivity back = Host.start(SettingLanguageActivity.class, new Intent());
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertNull(shadowOf(back).getResultIntent());
    }

    /**
     * True if any message logged under the tag contains part; false when the tag has no entries.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newerVersionOffersTheUpdateAndOpensTheInstaller() throws Exception {
        // update.txt holds version;package URL. Version 2 is above the 1.0 shown on home, so the
        // Update dialog should appear.
        Host.put(web, "messages.example/APK/update.txt", "2;http://messages.example/APK/app2.apk");
        // The package body is plain text so it can be read back from the installer's file.
        Host.put(web, "messages.example/APK/app2.apk", "new package");
        home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(1500);
        // Skips other started activities until the first VIEW intent, the installer. If none
        // comes, install is null and getType fails.
        Intent install = Host.nextActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = Host.nextActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file, reached through the intent's path, must hold the served bytes.
        assertEquals("new package", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void sameVersionShowsNothingAndTheBoxCodeIsStoredOnlyWhenRead() throws Exception {
        // Same version 1 as the app, so no dialog is expected.
        Host.put(web, "messages.example/APK/update.txt", "1;http://messages.example/APK/app.apk");
        // Stores settime 5 before start. No code.txt is served yet, so 5 must survive the start.
        Host.enableBox(5);
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SharedPreferences box = RuntimeEnvironment.getApplication().getSharedPreferences("ourproject", 0);
        assertEquals(5, box.getInt("settime", -1));
        Host.put(web, "messages.example/APK/code.txt", "0");
        // Once code.txt answers 0, a direct check with the flag true is expected to write 0 into
        // settime.
        new UpdateManager(RuntimeEnvironment.getApplication(), true).checkourUpdateInfo();
        Host.run(1000);
        assertEquals(0, box.getInt("settime", -1));
    }

    @Test
    public void updateCheckRunsOnlyOnceADay() {
        NewTVMainActivity home = home();
        SharedPreferences info = home.getSharedPreferences("update_info", 0);
        // The first call stamps curtime in update_info with a positive time.
        home.istestupdate();
        long first = info.getLong("curtime", 0);
        assertTrue(first > 0);
        // A second call within the day leaves the stamp as it was.
        home.istestupdate();
        assertEquals(first, info.getLong("curtime", 0));
        // Moves the stamp 25 h back (T becomes T minus 90,000,000 ms), past a day, so the next
        // call runs again and stamps a time not earlier than T.
        info.edit().putLong("curtime", first - 25L * 3600 * 1000).commit();
        home.istestupdate();
        assertTrue(info.getLong("curtime", 0) >= first);
    }

    @Test
    public void offlineResumeSaysSoAndStoresTwo() {
        // Goes offline before home starts, so its startup sees no network.
        Host.offline();
        NewTVMainActivity home = home();
        assertEquals("no network,please connect network.", text(home, R.id.messagetext));
        assertEquals(2, home.getSharedPreferences("ourproject", 0).getInt("settime", 0));
    }

    @Test
    public void dailyTaskOpensTheChannelOneListAndAResumeKeepsOneSchedule() {
        ActivityController<NewTVMainActivity> screen = Robolectric.buildActivity(NewTVMainActivity.class).setup();
        NewTVMainActivity home = screen.get();
        Host.run(1500);
        ScheduledExecutorService first = home.dailyexecutor;
        // Pause then resume must replace the executor: the old one shut down and a new one live,
        // so only one schedule runs.
        screen.pause().resume();
        assertTrue(first.isShutdown());
        assertFalse(home.dailyexecutor.isShutdown());
        Host.run(1500);
        // Drains the intents started so far, so the next one comes from the daily task.
        while (Host.nextActivity() != null) {
        }
        // Runs the daily task at once instead of waiting a day.
        home.new DailyUpdateTask().run();
        Host.run(200);
        Intent open = Host.nextActivity();
        assertEquals(NewUpdateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://public-updates.example/", open.getDataString());
    }

    /**
     * Walks the tree depth-first in child order and collects TVItem views. It does not look inside
     * a TVItem, so the list follows layout order, which checkTiles relies on.
     */
    private static List<TVItem> tiles(View view, List<TVItem> found) {
        if (view instanceof TVItem) {
            found.add((TVItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tiles(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * labelIconScreen is flat triples of label, drawable id and target class, so 15 values mean 5
     * tiles. For each tile it clicks the view with clickId and expects the next started activity
     * to be that triple's class.
     */
    private static void checkTiles(Activity screen, int clickId, Object... labelIconScreen) {
        List<TVItem> tiles = tiles(screen.getWindow().getDecorView(), new ArrayList<TVItem>());
        assertEquals(labelIconScreen.length / 3, tiles.size());
        for (int i = 0; i < tiles.size(); i++) {
            TVItem tile = tiles.get(i);
            assertEquals(labelIconScreen[3 * i], ((TextView) tile.findViewById(R.id.m_textView)).getText().toString());
            ImageView icon = tile.findViewById(R.id.m_imageView);
            // Compares the resource id the icon drawable was created from.
            assertEquals(labelIconScreen[3 * i + 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            tile.findViewById(clickId).performClick();
            // Each click must start exactly one activity, or the queue falls out of step with
            // later tiles.
            assertEquals(((Class<?>) labelIconScreen[3 * i + 2]).getName(), Host.nextActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tilesShowLabelAndIconAndStartTheirScreens() {
        // Home tiles are clicked on their background view, the other screens' tiles on their
        // image.
        checkTiles(home(), R.id.m_imageViewBg,
                "TV", R.drawable.webtv1, TVMainActivity.class,
                "Radio", R.drawable.khojaradio1, RATVMainActivity.class,
                "Coran", R.drawable.mmsssa, CoTVMainActivity.class,
                "Links", R.drawable.liens7links, KHMainActivity.class,
                "Photos", R.drawable.photopic, GarryActivity.class);
        checkTiles(Host.start(TVMainActivity.class, new Intent()), R.id.m_imageView,
                "KHOJATV1", R.drawable.khojatv1, MainActivity.class,
                "FRANCAIS", R.drawable.khojatv2, SecondMainActivity.class,
                "ENGLISH", R.drawable.khojatv3, ThreeMainActvity.class,
                "ENFANTS-KIDS", R.drawable.khojatv4, FourMainActivity.class,
                "RECETTE-RECIPE", R.drawable.khojatv5, FiveMainActivity.class);
        checkTiles(Host.start(RATVMainActivity.class, new Intent()), R.id.m_imageView,
                "Radio", R.drawable.khojaradio1, RadioMainActivity.class,
                "Radio Live", R.drawable.tvlitem, MyWebActivity.class,
                "Radio Kasida", R.drawable.tvlitem, MySencondWebActivity.class);
        checkTiles(Host.start(CoTVMainActivity.class, new Intent()), R.id.m_imageView,
                "Coran MP3", R.drawable.tvlitem, NewMusicloadActivity.class);
        checkTiles(Host.start(KHMainActivity.class, new Intent()), R.id.m_imageView,
                "Web TV", R.drawable.tvlitem, TvMainActivity.class,
                "Video 1", R.drawable.tvlitem, MyThreeWebActivity.class,
                "Video 2", R.drawable.tvlitem, MyFourWebActivity.class,
                "FTP", R.drawable.tvlitem, FTPloadvidioActivity.class,
                "Downloads", R.drawable.tvlitem, DownLoadActivity.class);
    }

    @Test
    public void installedAppsListLaunchAndMissingOnesStartNothing() {
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        // Registers another app with a MAIN, LAUNCHER and DEFAULT activity, so getAllAppInfo
        // should list it beside this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, launcher);
        List<String> packages = new ArrayList<String>();
        AppInfo found = null;
        for (AppInfo app : AppInfo.getAllAppInfo(RuntimeEnvironment.getApplication())) {
            packages.add(app.packageName);
            if (app.packageName.equals(other.getPackageName())) {
                found = app;
            }
        }
        assertTrue(packages.contains("com.baidu.bvideoviewsample2"));
        assertNotNull(found);

        TVMainActivity screen = Host.start(TVMainActivity.class, new Intent());
        // Putting an installed app on a tile is expected to load its icon and make a click launch
        // that component.
        screen.item1.setAppInfo(found);
        assertNotNull(((ImageView) screen.item1.findViewById(R.id.m_imageView)).getDrawable());
        screen.item1.findViewById(R.id.m_imageView).performClick();
        assertEquals(other, Host.nextActivity().getComponent());

        AppInfo settings = new AppInfo();
        settings.packageName = "com.android.settings";
        // activityName holds an action name here. startActivity is expected to start it as an
        // action and return true.
        settings.activityName = "android.settings.WIFI_SETTINGS";
        assertTrue(settings.startActivity(screen));
        assertEquals("android.settings.WIFI_SETTINGS", Host.nextActivity().getAction());

        AppInfo missing = new AppInfo();
        missing.packageName = "com.example.missing";
        missing.activityName = "com.example.missing.Main";
        missing.bUpdate = false;
        // For an uninstalled package, getAppName returns an empty string and sets bUpdate.
        assertEquals("", missing.getAppName(screen));
        assertTrue(missing.bUpdate);
        // its background image from a file, with no app image
        missing.bgBmpPath = new File("src/main/res/drawable/picture_temp1.png").getAbsolutePath();
        Drawable background = missing.getAppDrawable(screen);
        // The source-tree PNG is 48 px wide, so this width shows the drawable was decoded from
        // bgBmpPath.
        assertEquals(48, background.getIntrinsicWidth());
        screen.item1.setAppInfo(missing);
        screen.item1.findViewById(R.id.m_imageView).performClick();
        // Clicking a tile with an uninstalled app starts nothing.
        assertNull(Host.nextActivity());
    }
}
