/*
 * DownloadTask's main-thread callbacks: before start, on progress, on success and on failure.
 */
package com.baidu.bvideoviewsample2.dl.services;

public interface DownloadTaskListener {

    void preDownload(DownloadTask task);

    void updateProcess(DownloadTask task);

    void finishDownload(DownloadTask task);

    void errorDownload(DownloadTask task, Throwable error);
}
