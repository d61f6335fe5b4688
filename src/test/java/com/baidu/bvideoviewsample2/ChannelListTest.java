/*
 * Robolectric tests of the channel screens against a stub web server on port 80 that serves a
 * temporary folder, with one subfolder per host. Before each test, Host is prepared with box code
 * 1 and five hosts get small .mp4 files; local copies go under the card's MyTv folder. The tests
 * walk the splash-to-list path and check that each channel list clears its own unlisted files and
 * plays a kept one. They also check downloads, the gates, offline listing, stopping, resuming and
 * five retries, the player's playlist wrap, and that the crash handler writes a report and hands
 * the exception on.
 */
package com.baidu.bvideoviewsample2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.bvideoviewsample2.dl.services.DownloadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    /**
     * A fresh folder per test, deleted afterwards, serves as the web root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File web;
    private static final File MYTV = new File(Host.CARD, "MyTv");

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.enableBox(1);
        web = tmp.newFolder();
        StubWebServer.start(web, 80);
        // Each file sits under a folder named after its host, and its text is the body a download
        // must produce, as the content check of news1.mp4 shows.
        Host.put(web, "catalog-a.example/news1.mp4", "news one");
        Host.put(web, "catalog-a.example/news2.mp4", "news two");
        Host.put(web, "catalog-b.example/fr1.mp4", "french");
        Host.put(web, "catalog-c.example/en1.mp4", "english");
        Host.put(web, "catalog-d.example/kid1.mp4", "kids");
        Host.put(web, "catalog-e.example/rec1.mp4", "recipe");
    }

    /**
     * Builds every row through getView and reads its iv_msg text; a list without an adapter gives
     * an empty result.
     */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.favoriteListView);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.iv_msg)).getText().toString());
        }
        return rows;
    }

    @Test
    public void splashOpensChannelOneWhichOpensItsList() {
        Host.start(Myactivity.class, new Intent(Intent.ACTION_MAIN));
        // 4.5 s of simulated time lets the splash screen open MainActivity.
        Host.run(4500);
        Intent main = Host.nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity channel = Host.start(MainActivity.class, main);
        // MainActivity finishes as soon as it has opened the public channel's list.
        assertTrue(channel.isFinishing());
        Intent list = Host.nextActivity();
        assertEquals(NewUpdateActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("http://public-updates.example/", list.getDataString());
    }

    @Test
    public void channelsOpenTheirFoldersKeepListedFilesAndPlayThem() throws Exception {
        // Four values per channel: the screen class, the MyTv folder, the file its catalog lists,
        // and the expected title.
        Object[] channels = {
                SecondMainActivity.class, "French", "fr1.mp4", "List STREAMTV 2 FRANCAIS FRENCH",
                ThreeMainActvity.class, "English", "en1.mp4", "List STREAMTV 3 ANGLAIS ENGLISH",
                FourMainActivity.class, "Child", "kid1.mp4", "List STREAMTV 4 ENFANTS CHILDREN",
                FiveMainActivity.class, "Recipe", "rec1.mp4", "List STREAMTV 5\u00a0 RECETTE RECIPE"};
        for (int i = 0; i < channels.length; i += 4) {
            String folder = (String) channels[i + 1];
            // Three local files: one the catalog lists, one in the same folder that it doesn't
            // list, and one in another channel's folder.
            File kept = Host.put(MYTV, folder + "/" + channels[i + 2], "local");
            File old = Host.put(MYTV, folder + "/old.mp4", "no longer listed");
            File otherOld = Host.put(MYTV, "Public/other.mp4", "another channel's");
            Host.start(((Class<?>) channels[i]).asSubclass(Activity.class), new Intent());
            NewUpdateActivity list = Host.start(NewUpdateActivity.class, Host.nextActivity());
            Host.run(1500);
            assertEquals(channels[i + 3], ((TextView) list.findViewById(R.id.textView)).getText().toString());
            assertEquals("/MyTv/" + folder + "/", list.LOADFILE);
            assertEquals(6, list.m_mapThreathe.size());
            // Only the channel's own unlisted file is deleted; the other folder is untouched.
            assertFalse(old.exists());
            assertTrue(otherOld.exists());
            assertEquals(Arrays.asList(channels[i + 2]), rows(list));

            ListView view = list.findViewById(R.id.favoriteListView);
            // Clicking the only row plays the local copy, with a one-entry playlist.
            view.performItemClick(view, 0, 0);
            Intent play = Host.nextActivity();
            assertEquals(NewVideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(kept.getPath(), new File(play.getStringExtra("url")).getPath());
            assertEquals(1, play.getStringArrayListExtra("playlist").size());
            Activity player = Host.start(NewVideoViewPlayingActivity.class, play);
            ListView playing = player.findViewById(R.id.playListView);
            // The player's row for a local file shows Downloaded on its button.
            assertEquals("Downloaded", ((TextView) playing.getAdapter().getView(0, null, playing).findViewById(R.id.download)).getText().toString());
        }
    }

    @Test
    public void aDownloadFromThePlayersListGoesToMyTvWhileAChannelListIsOpen() throws Exception {
        // A French list is opened first so the test can check that the download leaves its rows
        // alone.
        NewUpdateActivity list = Host.start(NewUpdateActivity.class, new Intent().setData(android.net.Uri.parse("http://catalog-b.example/")));
        Host.run(1500);
        List<String> before = rows(list);
        Activity player = Host.start(NewVideoViewPlayingActivity.class, new Intent().putExtra("url", "http://catalog-a.example/news1.mp4"));
        ListView playing = player.findViewById(R.id.playListView);
        playing.getAdapter().getView(0, null, playing).findViewById(R.id.download).performClick();
        // The button's download is expected in the public MyTv directory.
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory("/MyTv/"), "news1.mp4");
        saved.delete();
        // Polls up to 50 steps of 100 ms for the file to appear.
        for (int i = 0; i < 50 && !saved.exists(); i++) {
            Host.run(100);
        }
        Host.run(500);
        assertEquals("news one", new String(Files.readAllBytes(saved.toPath())));
        // The open French list keeps the same rows after a download into the shared folder.
        assertEquals(before, rows(list));
    }

    @Test
    public void gatesStopTheListWithoutTheBoxCodeOrTheCard() {
        Intent intent = new Intent().setData(android.net.Uri.parse("http://catalog-b.example/"));
        // Box code 0 stops the list with a toast.
        Host.enableBox(0);
        Host.start(NewUpdateActivity.class, intent);
        assertEquals("TV box error", ShadowToast.getTextOfLatestToast());
        Host.enableBox(1);
        NewUpdateActivity.deleteFile(Host.CARD);
        Host.start(NewUpdateActivity.class, intent);
        // The expected text ends with a space, which equals compares too.
        assertEquals("No TF Card ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadableListingOrOfflineListsLocalFilesAndDeletesNothing() throws Exception {
        // Removing the host's folder makes the catalog unreadable to the list.
        NewUpdateActivity.deleteFile(new File(web, "catalog-b.example"));
        File fr = Host.put(MYTV, "French/fr.mp4", "local");
        NewUpdateActivity french = Host.start(NewUpdateActivity.class, new Intent().setData(android.net.Uri.parse("http://catalog-b.example/")));
        Host.run(1500);
        assertTrue(fr.exists());
        // The local file survives and is still listed.
        assertEquals(Arrays.asList("fr.mp4"), rows(french));

        Host.offline();
        File a = Host.put(MYTV, "Public/a.mp4", "a");
        File b = Host.put(MYTV, "Public/b.mp4", "b");
        NewUpdateActivity list = Host.start(NewUpdateActivity.class, new Intent().setData(android.net.Uri.parse("http://public-updates.example/")));
        // Checked with no Host.run: when offline, the local files are listed as soon as the screen
        // starts.
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), rows(list));
        assertTrue(a.exists() && b.exists());
    }

    @Test
    public void channelOneDownloadsStopsResumesAndRetriesAFailingFileFiveTimes() throws Exception {
        // a link whose file can't be read
        Files.createSymbolicLink(new File(web, "catalog-a.example/broken.mp4").toPath(), new File(web, "gone").toPath());
        // Without any click, the loop waits up to 5 s for the download manager to hold seven
        // tasks.
        NewUpdateActivity list = Host.start(NewUpdateActivity.class, new Intent().setData(android.net.Uri.parse("http://public-updates.example/")));
        for (int i = 0; i < 100 && DownloadManager.getInstance(list).getTotalTaskCount() < 7; i++) {
            Host.run(50);
        }
        // Stopping hides the download row, and no further .mp4 files appear during the next 2.5 s.
        list.findViewById(R.id.stopautodownload).performClick();
        Host.run(300);
        assertEquals(View.GONE, list.findViewById(R.id.downloaditem).getVisibility());
        int done = count(MYTV);
        Host.run(2500);
        assertEquals(done, count(MYTV));
        // Fewer than six shows that the stop came before all files were saved.
        assertTrue(done < 6);

        list.findViewById(R.id.autodownload).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.downloaditem).getVisibility());
        // mapErrList is keyed by the address's String.hashCode.
        int broken = "http://catalog-a.example/broken.mp4".hashCode();
        // Waits up to 30 s for six saved files and five recorded failures of the broken link.
        for (int i = 0; i < 300 && !(count(MYTV) == 6 && Integer.valueOf(5).equals(list.mapErrList.get(broken))); i++) {
            Host.run(100);
        }
        assertEquals(6, count(MYTV));
        assertEquals("news one", new String(Files.readAllBytes(new File(MYTV, "Public/news1.mp4").toPath())));
        assertEquals(Integer.valueOf(5), list.mapErrList.get(broken));
        Host.run(2500);
        // Another 2.5 s still leaves no file for the broken link, and the list shows only the two
        // readable files.
        assertFalse(new File(MYTV, "Public/broken.mp4").exists());
        assertEquals(Arrays.asList("news1.mp4", "news2.mp4"), rows(list));
        assertTrue(list.listMember.name.getText().toString().endsWith(".mp4"));
        // The download row ends showing a .mp4 name at 100%.
        assertEquals("100%", list.listMember.loadprogress.getText().toString());
    }

    /**
     * Counts .mp4 files under dir at any depth; a partial file ends in .download, so it is not
     * counted.
     */
    private static int count(File dir) {
        int n = 0;
        for (File f : dir.listFiles()) {
            n += f.isDirectory() ? count(f) : f.getName().endsWith(".mp4") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void playerPlaysTheAddressThenTheNextOfThePlaylist() {
        // Starting at b, completions go to c and then wrap round to a.
        Intent intent = new Intent().putExtra("url", "http://media.example/b.mp4")
                .putStringArrayListExtra("playlist", new ArrayList<String>(Arrays.asList(
                        "http://media.example/a.mp4", "http://media.example/b.mp4", "http://media.example/c.mp4")));
        Activity player = Host.start(NewVideoViewPlayingActivity.class, intent);
        VideoView video = player.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://media.example/b.mp4", shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The activity ignores its MediaPlayer argument, so null is enough.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals("http://media.example/c.mp4", shadow.getVideoPath());
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals("http://media.example/a.mp4", shadow.getVideoPath());
    }

    @Test
    public void crashHandlerWritesAReportAndHandsOn() throws Exception {
        final List<Throwable> before = new ArrayList<Throwable>();
        // This handler is in place before the screen starts; the crash handler must pass the
        // exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> before.add(e));
        Host.offline();
        // Opening the list offline is expected to install the crash handler.
        Activity list = Host.start(NewUpdateActivity.class, new Intent().setData(android.net.Uri.parse("http://catalog-b.example/")));
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("broken channel");
        });
        thread.start();
        // join returns only after the uncaught handler has run on that thread, so the report
        // exists when it is checked.
        thread.join();
        assertEquals(1, before.size());
        File[] reports = list.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report.contains("IllegalStateException: broken channel"));
        // The report holds the stack trace, with frames from this test's lambda.
        assertTrue(report.contains("at com.baidu.bvideoviewsample2.ChannelListTest"));
    }
}
