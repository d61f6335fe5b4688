/*
 * Wraps the upload stream and counts the bytes each read returns, calling the FTP listener
 * whenever that count divided by a hundredth of the local file's length changes.
 */
package com.baidu.bvideoviewsample2.dl.ftp;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the bytes of an upload through and reports the percent of the file sent, stepped as the
 * download counts it.
 */
public class ProgressInputStream extends FilterInputStream {

    private FTP.UploadProgressListener listener;
    private File localFile;
    private long step;
    private long progress = 0;
    private long totalSize = 0;

    public ProgressInputStream(InputStream inputStream, FTP.UploadProgressListener listener, File localFile) {
        super(inputStream);
        this.listener = listener;
        this.localFile = localFile;
        step = localFile.length() / 100;
        // Files under 100 bytes give a step of 0, which would make count divide by zero.
        if (step == 0) {
            step = 1;
        }
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = super.read(buffer, offset, count);
        if (n > 0) {
            count(n);
        }
        return n;
    }

    private void count(int n) {
        totalSize += n;
        // Example: a 10,000-byte file has step 100; one read of 8,192 bytes moves progress to 81
        // and calls the listener once.
        if (totalSize / step != progress) {
            progress = totalSize / step;
            listener.onUploadProgress("ftp文件正在上传", progress, localFile);
        }
    }
}
