/*
 * Serializable record of one download's id, url, save directory, status and size and speed
 * counters. It also packs id, url, saveDir and status into one ";"-separated string and reads the
 * fields back. For example, genMixString(3, "u", "d", 1) gives "3;u;d;1", from which getID returns
 * 3. A url or directory containing ";" yields more than four fields, so the getters return their
 * defaults (-1, "" or 0).
 */
package com.baidu.bvideoviewsample2.dl.services;

import android.text.TextUtils;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    public int id;
    public String url;
    public String type;
    public long dlSpeed;
    public int status = 0;
    public String saveDir;
    public long dlSize;
    public long totalSize;
    private static final String mSP = ";";

    /**
     * This overload is chosen when the argument's static type is DownloadInfo, as in
     * DownloadConfig's loops. TextUtils.equals treats two null strings as equal.
     */
    public boolean equals(DownloadInfo info) {
        return (TextUtils.equals(info.url, url) && TextUtils.equals(info.saveDir, saveDir) && info.id == id);
    }

    public String getMixURL() {
        return genMixString(id, url, saveDir, status);
    }

    public static String genMixString(int id, String url, String savedir, int status) {
        // A null url or saveDir is written as the text "null" and read back as that text.
        return id + mSP + url + mSP + savedir + mSP + status;
    }

    public static int getID(String mixString) {
        String[] ss = mixString.split(mSP);
        if (ss.length == 4) {
            // A non-numeric first field makes Integer.valueOf throw NumberFormatException.
            return Integer.valueOf(ss[0]);
        }
        return -1;
    }

    public static String getUrl(String mixString) {
        String[] ss = mixString.split(mSP);
        if (ss.length == 4) {
            return ss[1];
        }
        return "";
    }

    public static String getSavePath(String mixString) {
        String[] ss = mixString.split(mSP);
        if (ss.length == 4) {
            return ss[2];
        }
        return "";
    }

    public static int getDLStatus(String mixString) {
        String[] ss = mixString.split(mSP);
        if (ss.length == 4) {
            return Integer.valueOf(ss[3]);
        }
        return 0;
    }
}
