/*
 * Robolectric tests for the FTP helper and the FTP screen, run against a fake FTP server on port
 * 21 whose files are copied from a temporary folder in setUp. Listener lambdas append each
 * reported step, with its progress or size value, to steps, so tests compare the exact step
 * strings in order. Tests that check an unreachable server stop it early, and tearDown stops it
 * again.
 */
package com.baidu.bvideoviewsample2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bvideoviewsample2.dl.ftp.FTP;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import stubs.StubFtpServer;

@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FakeFtpServer server;
    private final List<String> steps = new ArrayList<String>();
    /**
     * The download listener logs "step progress" and the upload listener logs "step size", with
     * one space between them.
     */
    private final FTP.DownLoadProgressListener download = (step, process, file) -> steps.add(step + " " + process);
    private final FTP.UploadProgressListener upload = (step, size, file) -> steps.add(step + " " + size);

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        File root = tmp.newFolder();
        Host.put(root, "clip1.mp4", "clip one");
        Host.put(root, "clip2.mp4", "clip two");
        Host.put(root, "clip3.mp4", "clip three");
        // A ten-byte remote file that the resume tests compare against.
        Host.put(root, "dir/v.mp4", "0123456789");
        server = StubFtpServer.start(root, 21);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Reads a file straight from the fake server's file system, not through FTP.
     */
    private String remote(String path) throws Exception {
        InputStream in = ((FileEntry) server.getFileSystem().getEntry(path)).createInputStream();
        return new String(in.readAllBytes());
    }

    @Test
    public void ftpScreenOffersTheFilesAfterTheFirstAndDownloadsTheFirst() throws Exception {
        FTPloadvidioActivity screen = Host.start(FTPloadvidioActivity.class, new Intent());
        File first = new File(Environment.getExternalStoragePublicDirectory("/MyTv/"), "clip1.mp4");
        // Waits at most 50 rounds for the file to appear, then 300 more so its write can finish.
        for (int i = 0; i < 50 && !first.exists(); i++) {
            Host.run(100);
        }
        Host.run(300);
        assertEquals("clip one", read(first));
        ListView list = screen.findViewById(R.id.size_ordered_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.download_title)).getText().toString());
        }
        assertEquals(Arrays.asList("clip2.mp4", "clip3.mp4", "dir"), rows);

        // a server that can't be reached
        server.stop();
        // With the server stopped, the list stays empty.
        screen = Host.start(FTPloadvidioActivity.class, new Intent());
        Host.run(1000);
        assertEquals(0, ((ListView) screen.findViewById(R.id.size_ordered_list)).getAdapter().getCount());

        // With no network, the screen only shows a toast.
        Host.offline();
        Host.start(FTPloadvidioActivity.class, new Intent());
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadsReportTheirStepsAndStoreTheFiles() throws Exception {
        // new char[1000] holds 1000 zero characters, replaced by 'a' to make a 1000-byte file.
        File one = Host.put(tmp.getRoot(), "up/one.bin", new String(new char[1000]).replace('\0', 'a'));
        File two = Host.put(tmp.getRoot(), "up/two.bin", "two");
        new FTP().uploadSingleFile(one, "/up", upload);
        assertEquals("ftp连接成功 0", steps.get(0));
        assertTrue(steps.contains("ftp文件正在上传 100"));
        assertEquals(Arrays.asList("ftp文件上传成功 0", "ftp断开连接 0"), steps.subList(steps.size() - 2, steps.size()));
        assertEquals(read(one), remote("/up/one.bin"));

        steps.clear();
        new FTP().uploadMultiFile(new LinkedList<File>(Arrays.asList(one, two)), "/multi", upload);
        // Each uploaded file reports its own success step.
        assertEquals(2, steps.stream().filter(s -> s.equals("ftp文件上传成功 0")).count());
        assertEquals("two", remote("/multi/two.bin"));

        // a server that can't be reached: no upload is tried
        server.stop();
        steps.clear();
        try {
            // The connect failure is thrown as ConnectException after a single failure step.
            new FTP().uploadSingleFile(one, "/up", upload);
            fail();
        } catch (ConnectException e) {
            assertEquals(Arrays.asList("ftp连接失败 0"), steps);
        }
    }

    @Test
    public void downloadContinuesAShorterFileAndStartsAgainOverALongerOne() throws Exception {
        File local = tmp.newFolder("local");
        // A 3-byte local file shorter than the 10-byte remote one is resumed at offset 3: "XYZ"
        // plus "3456789".
        File v = Host.put(local, "v.mp4", "XYZ");
        new FTP().downloadSingleFile("/dir/", local.getPath(), download);
        assertEquals("XYZ3456789", read(v));
        assertEquals("ftp连接成功 0", steps.get(0));
        assertEquals(Arrays.asList("ftp文件下载成功 0", "ftp断开连接 0"), steps.subList(steps.size() - 2, steps.size()));

        // A 12-byte local file longer than the remote one is replaced by the full download, which
        // reports progress 10.
        Host.put(local, "v.mp4", "ABCDEFGHIJKL");
        new FTP().downloadSingleFile("/dir/", local.getPath(), download);
        assertEquals("0123456789", read(v));
        assertTrue(steps.contains("ftp文件正在下载 10"));
    }

    @Test
    public void deleteAndARefusedName() throws Exception {
        FTP.DeleteFileProgressListener delete = step -> steps.add(step);
        new FTP().deleteSingleFile("/clip2.mp4", delete);
        assertEquals(Arrays.asList("ftp连接成功", "ftp文件删除成功", "ftp断开连接"), steps);
        assertNull(server.getFileSystem().getEntry("/clip2.mp4"));
        steps.clear();
        // A missing file still connects and disconnects around the not-found step.
        new FTP().deleteSingleFile("/gone.mp4", delete);
        assertEquals(Arrays.asList("ftp连接成功", "ftp上文件不存在", "ftp断开连接"), steps);

        // a server whose listing names a file outside the folder
        FileEntry bad = new FileEntry("/bad/evil.mp4") {
            @Override
            public String getName() {
                return "../evil.mp4";
            }
        };
        bad.setContents("x");
        server.getFileSystem().add(bad);
        steps.clear();
        File local = tmp.newFolder("safe");
        new FTP().downloadSingleFile("/bad/", local.getPath(), download);
        assertEquals(Arrays.asList("ftp连接成功 0", "ftp文件下载失败 0", "ftp断开连接 0"), steps);
        assertEquals(0, local.list().length);

        // a listed file that the server refuses to send
        FileEntry refused = new FileEntry("/odd/real.mp4") {
            @Override
            public String getName() {
                return "listed.mp4";
            }
        };
        server.getFileSystem().add(refused);
        steps.clear();
        new FTP().downloadSingleFile("/odd/", local.getPath(), download);
        assertEquals(Arrays.asList("ftp连接成功 0", "ftp文件下载失败 0", "ftp断开连接 0"), steps);
    }
}
