package cn.trinea.android.common.util;

import java.io.File;

/**
 * Stand-in for the FileUtils of a utility library that no registry serves: the two calls the app
 * makes, doing the real file work.
 */
public class FileUtils {

    public static boolean isFolderExist(String directoryPath) {
        if (directoryPath == null || directoryPath.isEmpty()) {
            return false;
        }
        File dire = new File(directoryPath);
        return dire.exists() && dire.isDirectory();
    }

    /**
     * Makes the folder and any missing parents; true when it exists afterwards.
     */
    public static boolean makeDirs(String directoryPath) {
        if (directoryPath == null || directoryPath.isEmpty()) {
            return false;
        }
        File folder = new File(directoryPath);
        return folder.mkdirs() || folder.isDirectory();
    }
}
