/*
 * Robolectric tests that run the download manager, its broadcasts and the screens that use it from
 * end to end. Each test serves files from a temporary folder through a stub web server on port 80
 * and queues tasks through static DownloadManager calls. It then advances the host with Host.run
 * until a Recorder, registered in setUp before any task is added, has logged the expected
 * broadcast as a "type name status" string. A loopback server that stalls halfway keeps a transfer
 * in progress, and tearDown closes its sockets so the download thread can finish.
 */
package com.baidu.bvideoviewsample2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bvideoviewsample2.dl.services.DownloadBroadcastReceiver;
import com.baidu.bvideoviewsample2.dl.services.DownloadConfig;
import com.baidu.bvideoviewsample2.dl.services.DownloadInfo;
import com.baidu.bvideoviewsample2.dl.services.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Gives each test fresh folders, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File web;
    private Application app;
    private Recorder rec;

    /** Every broadcast as "TYPE name status". */
    static class Recorder extends DownloadBroadcastReceiver {
        /**
         * Holds add, complete, error, delete and status broadcasts in arrival order; tests search
         * it with contains, so one string also matches a repeated broadcast.
         */
        List<String> events = new ArrayList<String>();
        /**
         * Progress broadcasts are kept whole so a test can compare the sizes carried by the last
         * one.
         */
        List<DownloadInfo> progress = new ArrayList<DownloadInfo>();

        private void log(String type, DownloadInfo info) {
            // The name is the last element of saveDir, so a task saved as CARD/v1.mp4 with status
            // 1 logs "complete v1.mp4 1".
            events.add(type + " " + new File(info.saveDir).getName() + " " + info.status);
        }

        public void addTask(DownloadInfo info) { log("add", info); }
        public void updateProcess(DownloadInfo info) { progress.add(info); }
        public void completeTask(DownloadInfo info) { log("complete", info); }
        public void errorTask(DownloadInfo info) { log("error", info); }
        public void delTask(DownloadInfo info) { log("delete", info); }
        public void changeStatus(DownloadInfo info) { log("status", info); }
    }

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        web = tmp.newFolder();
        StubWebServer.start(web, 80);
        rec = new Recorder();
        rec.registerReceiver(app);
        // Runs the host once before any test step, so tests start with the recorder already
        // registered.
        Host.run(100);
    }

    /**
     * Sets only id, url and saveDir; the file lands in Host.CARD under the given name, which is
     * also the name Recorder logs.
     */
    private static DownloadInfo info(int id, String url, String name) {
        DownloadInfo info = new DownloadInfo();
        info.id = id;
        info.url = url;
        info.saveDir = new File(Host.CARD, name).getPath();
        return info;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Polls at most 100 rounds of Host.run(100) and stops early once the event is logged; the
     * assertion message lists every event seen if it never came.
     */
    private void runUntil(String event) {
        for (int i = 0; i < 100 && !rec.events.contains(event); i++) {
            Host.run(100);
        }
        assertTrue(rec.events + " lacks " + event, rec.events.contains(event));
    }

    /** Keeps the active network from being an allowed type. */
    private void disallowNetwork() {
        // Allows only the type the active network is not: on wifi only mobile is allowed,
        // otherwise only wifi, so queued tasks wait instead of downloading.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        DownloadManager.getInstance(app).setAllowedNetworkTypes(wifi ? DownloadManager.NETWORK_MOBILE : DownloadManager.NETWORK_WIFI);
    }

    @Test
    public void tasksDownloadWithProgressAndAPartialFileIsContinued() throws Exception {
        // 5000 bytes of repeating digits "0123456789…", checked byte for byte after download.
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 5000; i++) {
            big.append(i % 10);
        }
        Host.put(web, "media.example/v1.mp4", big.toString());
        Host.put(web, "media.example/v2.mp4", "0123456789");
        // A 4-byte partial file for v2; the expected "XXXX456789" shows the transfer resumed at
        // offset 4, keeping the local bytes and fetching only "456789".
        Host.put(Host.CARD, "v2.mp4.download", "XXXX");
        DownloadManager.addTask(app, info(1, "http://media.example/v1.mp4", "v1.mp4"));
        DownloadManager.addTask(app, info(2, "http://media.example/v2.mp4", "v2.mp4"));
        // runUntil checks membership, so the two tasks may finish in either order.
        runUntil("complete v2.mp4 1");
        runUntil("complete v1.mp4 1");
        // The first two events are the add broadcasts, in the order the tasks were queued.
        assertEquals(Arrays.asList("add v1.mp4 0", "add v2.mp4 0"), rec.events.subList(0, 2));
        assertEquals(big.toString(), read(new File(Host.CARD, "v1.mp4")));
        assertEquals("XXXX456789", read(new File(Host.CARD, "v2.mp4")));
        assertFalse(new File(Host.CARD, "v1.mp4.download").exists() || new File(Host.CARD, "v2.mp4.download").exists());
        DownloadInfo last = rec.progress.get(rec.progress.size() - 1);
        assertEquals(last.totalSize, last.dlSize);
        // Finished tasks leave nothing in the saved task list.
        assertTrue(DownloadConfig.getInstance(app).getDownloadInfoList().isEmpty());
    }

    @Test
    public void unreadableAddressAndExistingFileGoToTheErrorPath() throws Exception {
        // an error broadcast that carries no task, while one is listed
        app.sendBroadcast(new Intent(DownloadManager.BROADCAST_ADDR).putExtra("type", 6).putExtra("info", info(7, "http://media.example/x.mp4", "x.mp4")));
        // Right after this broadcast, which carries no info, task 7 is still known to the
        // recorder.
        app.sendBroadcast(new Intent(DownloadManager.BROADCAST_ADDR).putExtra("type", 9));
        Host.run(0);
        assertTrue(rec.haveDownloadInfo(7));
        // A leftover partial file for an address the server lacks; it is gone once task 1 reports
        // its error.
        File part = Host.put(Host.CARD, "missing.mp4.download", "part");
        Host.put(web, "media.example/here.mp4", "new");
        // An existing finished file; its contents stay "old" after task 2 reports an error.
        File here = Host.put(Host.CARD, "here.mp4", "old");
        DownloadManager.addTask(app, info(1, "http://media.example/missing.mp4", "missing.mp4"));
        DownloadManager.addTask(app, info(2, "http://media.example/here.mp4", "here.mp4"));
        // A task whose address cannot be parsed is not kept by the manager.
        DownloadManager.addTask(app, info(3, "not an address", "bad.mp4"));
        runUntil("error missing.mp4 1");
        assertFalse(part.exists());
        DownloadManager.removeTask(app, 1);
        runUntil("error here.mp4 1");
        assertEquals("old", read(here));
        assertFalse(DownloadManager.getInstance(app).containTask(3));
    }

    @Test
    public void pauseContinueRemoveAndPauseAll() throws Exception {
        // With the network disallowed, all three tasks stay queued; after 1.5 s no file for a.mp4
        // exists.
        disallowNetwork();
        Host.put(web, "media.example/a.mp4", "a");
        Host.put(web, "media.example/b.mp4", "b");
        Host.put(web, "media.example/c.mp4", "c");
        DownloadManager.addTask(app, info(1, "http://media.example/a.mp4", "a.mp4"));
        DownloadManager.addTask(app, info(2, "http://media.example/b.mp4", "b.mp4"));
        DownloadManager.addTask(app, info(3, "http://media.example/c.mp4", "c.mp4"));
        Host.run(1500);
        assertFalse(new File(Host.CARD, "a.mp4").exists());
        DownloadManager.removeTask(app, 3);
        DownloadManager.pauseAllTask(app);
        Host.run(100);
        // Removing c gives a delete broadcast, and pausing all moves a and b to status 2; both
        // stay in the saved list.
        assertTrue(rec.events.containsAll(Arrays.asList("delete c.mp4 0", "status a.mp4 2", "status b.mp4 2")));
        assertEquals(2, DownloadConfig.getInstance(app).getDownloadInfoList().size());
        // Continuing a sets it back to status 0, but it cannot download until the allowed types
        // are widened.
        DownloadManager.continueTask(app, 1);
        Host.run(100);
        assertTrue(rec.events.contains("status a.mp4 0"));
        DownloadManager.getInstance(app).setAllowedNetworkTypes(-1);
        runUntil("complete a.mp4 1");
        // b remains paused from pauseAllTask, so no file appears until it is paused and continued
        // again.
        Host.run(1500);
        assertFalse(new File(Host.CARD, "b.mp4").exists());
        DownloadManager.pauseTask(app, 2);
        DownloadManager.continueTask(app, 2);
        runUntil("complete b.mp4 1");
    }

    @Test
    public void unfinishedTasksComeBackAfterARestart() throws Exception {
        // Pausing task 7 with the network disallowed means its saved state is status 2 when the
        // host is prepared again.
        disallowNetwork();
        DownloadManager.addTask(app, info(7, "http://media.example/later.mp4", "later.mp4"));
        DownloadManager.pauseTask(app, 7);
        Host.run(100);
        Host.prepare();
        Recorder again = new Recorder();
        again.registerReceiver(app);
        Host.run(200);
        // A new recorder receives one add broadcast that carries the stored paused status.
        assertEquals(Arrays.asList("add later.mp4 2"), again.events);
    }

    @Test
    public void eagleStopStopsTheServiceOnceEveryTaskIsPaused() {
        disallowNetwork();
        DownloadManager.addTask(app, info(1, "http://media.example/a.mp4", "a.mp4"));
        // eagleStop with a task still waiting leaves the manager running after 1.5 s; once that
        // task is paused it stops and the process is killed.
        DownloadManager.eagleStop();
        Host.run(1500);
        assertTrue(DownloadManager.getInstance(app).isRunning());
        DownloadManager.pauseTask(app, 1);
        Host.run(2500);
        assertFalse(DownloadManager.getInstance(app).isRunning());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Sockets accepted by stallingServer threads, guarded by its own lock because tearDown closes
     * them from the test thread.
     */
    private static final List<Socket> stalled = new ArrayList<Socket>();

    /** Ends the stalled transfers, which would hold the download thread. */
    @After
    public void tearDown() throws Exception {
        synchronized (stalled) {
            for (Socket s : stalled) {
                s.close();
            }
        }
        // Gives the download thread time to see the closed socket before the next test.
        Host.run(300);
    }

    /** A server that sends half a file of 100000 bytes, then one more byte, then stalls. */
    private static String stallingServer() throws Exception {
        // Port 0 takes any free port and binding to loopback keeps the server local; the URL
        // returned carries the chosen port.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                // Each connection gets headers claiming 100000 bytes and 50000 zero bytes,
                // reaching 50%, then one more byte after 700 ms; the loop then blocks on accept
                // with that socket still open, so the transfer never completes.
                while (true) {
                    Socket s = server.accept();
                    synchronized (stalled) {
                        stalled.add(s);
                    }
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    out.write(new byte[50000]);
                    out.flush();
                    Thread.sleep(700);
                    out.write(0);
                    out.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so the endless accept loop does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://localhost:" + server.getLocalPort() + "/slow.mp4";
    }

    @Test
    public void downloadingTaskGoesBackToWaitingOnADisallowedNetwork() throws Exception {
        DownloadManager.addTask(app, info(1, stallingServer(), "slow.mp4"));
        // The stalled transfer is at status 1 while downloading; disallowing the network returns
        // it to status 0.
        runUntil("status slow.mp4 1");
        disallowNetwork();
        runUntil("status slow.mp4 0");
    }

    @Test
    public void downloadListShowsPausesResumesAndDeletes() throws Exception {
        DownLoadActivity screen = Host.start(DownLoadActivity.class, new Intent());
        // The empty view is shown before any task exists.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        DownloadManager.addTask(app, info(1, stallingServer(), "slow.mp4"));
        // 50% is 50000 of the 100000 bytes, the point where the stalling server pauses; waits at
        // most 50 rounds.
        for (int i = 0; i < 50 && !"50%".equals(rowText(screen, R.id.tips)); i++) {
            Host.run(100);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals("slow.mp4", rowText(screen, R.id.download_title));
        assertEquals("50%", rowText(screen, R.id.tips));
        assertEquals("downloading", rowText(screen, R.id.status_text));

        ListView list = screen.findViewById(R.id.size_ordered_list);
        // The row is rebuilt with no convertView, so it reflects current data; the first click
        // pauses the task (status 2) and the second resumes it (status 0).
        list.getAdapter().getView(0, null, list).findViewById(R.id.gametitle_Download5).performClick();
        runUntil("status slow.mp4 2");
        Host.run(200);
        assertEquals("paused", rowText(screen, R.id.status_text));
        list.getAdapter().getView(0, null, list).findViewById(R.id.gametitle_Download5).performClick();
        runUntil("status slow.mp4 0");
        Host.run(1500);
        // The resumed task keeps its single row.
        assertEquals(1, list.getAdapter().getCount());

        // Clicking the row opens a confirmation dialog; its positive button removes both the task
        // and the row.
        list.performItemClick(list, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this download?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(200);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(DownloadManager.getInstance(app).containTask(1));
    }

    /**
     * Reads a view from the first row only, building it anew; returns null when the list is empty.
     */
    private static String rowText(DownLoadActivity screen, int id) {
        ListView list = screen.findViewById(R.id.size_ordered_list);
        if (list.getAdapter().getCount() == 0) {
            return null;
        }
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void playerListsItsPlaylistAndItsButtonQueuesThenOpensTheDownloadList() throws Exception {
        // The played address is the second entry, yet the list shows both entries in playlist
        // order.
        ArrayList<String> playlist = new ArrayList<String>(Arrays.asList("http://media.example/one.mp4", "http://media.example/two.mp4"));
        NewVideoViewPlayingActivity player = Host.start(NewVideoViewPlayingActivity.class,
                new Intent().putExtra("url", playlist.get(1)).putStringArrayListExtra("playlist", playlist));
        ListView list = player.findViewById(R.id.playListView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Rows are numbered from 1 and titled with the last path element of the address.
        assertEquals("1", ((TextView) row.findViewById(R.id.iv_num)).getText().toString());
        assertEquals("one.mp4", ((TextView) row.findViewById(R.id.iv_msg)).getText().toString());
        assertEquals("Favorite", ((TextView) row.findViewById(R.id.checkBox)).getText().toString());
        Button button = row.findViewById(R.id.download);
        assertEquals("Download", button.getText().toString());

        // The first click queues the row's address as task 1 and relabels the button at once.
        button.performClick();
        assertEquals("Downloading", button.getText().toString());
        Host.run(200);
        assertTrue(DownloadManager.getInstance(app).containTask(1));
        assertTrue(rec.events.contains("add one.mp4 0"));
        button = list.getAdapter().getView(0, null, list).findViewById(R.id.download);
        assertEquals("Downloading", button.getText().toString());
        // Clicking a queued row's button opens DownLoadActivity with name "down" and starts
        // exactly one activity.
        button.performClick();
        Intent open = Host.nextActivity();
        assertEquals(DownLoadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("down", open.getStringExtra("name"));
        assertNull(Host.nextActivity());

        // with no playlist, the list holds just the address played
        player = Host.start(NewVideoViewPlayingActivity.class, new Intent().putExtra("url", "http://media.example/live.m3u8"));
        list = player.findViewById(R.id.playListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("live.m3u8", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.iv_msg)).getText().toString());
    }
}
