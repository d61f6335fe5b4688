/*
 * Persists the list of download entries with Utils.readObject and Utils.saveObject under a fixed
 * key. The list is loaded once when the object is built, and the whole list is rewritten after
 * each store or successful removal. A lazily created shared instance keeps one in-memory list.
 * getDownloadInfoList returns that live list rather than a copy.
 */
package com.baidu.bvideoviewsample2.dl.services;

import android.content.Context;
import android.util.Log;

import com.baidu.bvideoviewsample2.pub_pkg.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存下载列表
 */
public class DownloadConfig {
    public List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    public final static int MAX_DOWNLOADINFO_COUNT = 100;
    private Context mContext;
    private static DownloadConfig instance;
    private String saveTag = "downloadconfig";

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static DownloadConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadConfig(context);
        }
        return instance;
    }

    public DownloadConfig(Context context) {
        mContext = context;
        readConfig();

    }

    private void readConfig() {
        // If nothing is stored or the read returns null, the list starts empty.
        downloadInfoList = (List<DownloadInfo>) Utils.readObject(mContext, saveTag);
        if (downloadInfoList == null) {
            downloadInfoList = new ArrayList<DownloadInfo>();
        }
        printList("read");
    }

    private void printList(String prefix) {
        Log.i(saveTag, prefix+" size = " + downloadInfoList.size());
        for (DownloadInfo v : downloadInfoList) {
            Log.i(saveTag, v.url);
        }
    }

    private void saveConfig() {
        // A copy is written, so later edits to the live list do not change the object being saved.
        Utils.saveObject(mContext, saveTag, new ArrayList<DownloadInfo>(downloadInfoList));
    }

    public void storeDownloadInfo(DownloadInfo info) {
        boolean haveIndex = false;
        for (DownloadInfo v : downloadInfoList) {
            // Matching uses DownloadInfo.equals(DownloadInfo), so url, saveDir and id must all
            // agree. The list is saved even when nothing was added.
            if (v.equals(info)) {
                haveIndex = true;
                break;
            }
        }
        if (!haveIndex) {
            downloadInfoList.add(info);
        }
        saveConfig();
    }

    public void removeDownloadInfo(DownloadInfo info) {
        boolean haveIndex = false;
        for (DownloadInfo v : downloadInfoList) {
            if (v.equals(info)) {
                haveIndex = true;
                downloadInfoList.remove(v);
                break;
            }
        }
        // The list is saved only when an entry was actually removed.
        if(haveIndex) {
            saveConfig();
        }
    }

    public DownloadInfo getDownloadInfo(int id) {
        for (DownloadInfo info : downloadInfoList) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }
    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }
}
