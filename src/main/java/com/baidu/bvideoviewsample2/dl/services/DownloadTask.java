/*
 * A task resumes from the temporary file's length and reads on the AsyncTask worker thread,
 * updating sizes and speed in the shared DownloadInfo and publishing at most every half second;
 * the listener reads those fields itself. Any exception is stored and reported in onPostExecute.
 * Once interrupt is set, the loop stops, the partial file stays for a later resume, and no further
 * callbacks are made.
 */
package com.baidu.bvideoviewsample2.dl.services;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.bvideoviewsample2.dl.error.FileAlreadyExistException;
import com.baidu.bvideoviewsample2.dl.error.NoMemoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads info.url into info.saveDir + ".download", continuing a partial file with a Range
 * request, and renames it to info.saveDir when done. The listener hears of progress, the end and
 * errors on the main thread.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int TIME_OUT = 30 * 1000;
    private DownloadInfo info;
    private DownloadTaskListener listener;
    private URL url;
    private File file;
    private File tempFile;
    private Throwable error;
    /**
     * Volatile because onCancelled writes it while the loop on the worker thread reads it.
     */
    private volatile boolean interrupt = false;

    public DownloadTask(Context context, DownloadInfo info, DownloadTaskListener listener) throws MalformedURLException {
        this.info = info;
        this.listener = listener;
        // Only the URL and file names are built here; a malformed address throws before any
        // network work.
        url = new URL(info.url);
        file = new File(info.saveDir);
        tempFile = new File(info.saveDir + ".download");
    }

    /**
     * The address's last path segment, e.g. "http://h/a/b.mp4" gives "b.mp4".
     */
    public static String getFileName(String url) throws MalformedURLException {
        String path = new URL(url).getPath();
        // An address with only a host and no path gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public int getDLStatus() {
        return info.status;
    }

    public void setDLStatus(int status) {
        info.status = status;
    }

    public DownloadInfo getDownloadInfo() {
        return info;
    }

    public String getUrl() {
        return info.url;
    }

    public int getID() {
        return info.id;
    }

    @Override
    protected void onPreExecute() {
        listener.preDownload(this);
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            return download();
        } catch (Exception e) {
            error = e;
            return -1L;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!interrupt) {
            // The published value is ignored; the listener reads the sizes from info.
            listener.updateProcess(this);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        if (interrupt) {
            return;
        }
        if (error != null) {
            listener.errorDownload(this, error);
        } else {
            listener.finishDownload(this);
        }
    }

    /**
     * Stops the transfer; a stopped task reports nothing more.
     */
    @Override
    public void onCancelled() {
        interrupt = true;
    }

    private long download() throws Exception {
        if (file.exists()) {
            // A finished file is never overwritten.
            throw new FileAlreadyExistException("file already exists: " + info.saveDir);
        }
        File dir = tempFile.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        // The resume point: a 4,096-byte temporary file sends Range bytes=4096-.
        long start = tempFile.exists() ? tempFile.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            throw new IOException("HTTP " + code + ": " + info.url);
        }
        if (code == HttpURLConnection.HTTP_OK) {
            // the server sent the whole file: start again
            start = 0;
        }
        long length = conn.getContentLengthLong();
        // An unknown length is -1, which never exceeds the free space, so such downloads pass this
        // check.
        if (length > dir.getUsableSpace()) {
            conn.disconnect();
            throw new NoMemoryException("no room on the card for " + info.saveDir);
        }
        // Example: 4,096 bytes kept plus a 6,000-byte reply gives a total of 10,096; an unknown
        // length counts as 0.
        info.totalSize = start + Math.max(length, 0);
        info.dlSize = start;
        InputStream in = conn.getInputStream();
        // Appending only when start > 0 puts a 206 body after the bytes already on disk, while
        // after a 200 the stale part is overwritten.
        OutputStream out = new FileOutputStream(tempFile, start > 0);
        long begin = System.currentTimeMillis();
        long last = 0;
        long read = 0;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while (!interrupt && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                info.dlSize += n;
                long now = System.currentTimeMillis();
                // last starts at 0, so the first chunk always publishes, and later chunks publish
                // at most every 500 ms.
                if (now - last > 500) {
                    last = now;
                    // Bytes per second for this session only: 1,000,000 bytes in 2,000 ms gives
                    // 500,000; the max avoids dividing by zero.
                    info.dlSpeed = read * 1000 / Math.max(1, now - begin);
                    publishProgress(0);
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (interrupt) {
            // The temporary file is left in place, so the next run resumes it.
            return info.dlSize;
        }
        if (!tempFile.renameTo(file)) {
            throw new IOException("cannot rename " + tempFile);
        }
        // A last update after the rename, so the listener sees the final size before
        // finishDownload.
        publishProgress(100);
        return info.dlSize;
    }
}
