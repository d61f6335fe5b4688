/*
 * Reads the external storage state: a card counts as present when it is mounted read-only or
 * read-write, and as writable only when it is mounted read-write.
 */
package com.baidu.bvideoviewsample2.dl.utils;

import android.os.Environment;

public class StorageUtils {

    public static boolean isSDCardPresent() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isSdCardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
