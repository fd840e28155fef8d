package com.k12lib.afast.utils;

import java.io.File;

/** Clears cache folders. */
public class DataCleanUtil {
    /** Deletes what the folder holds; the folder itself stays. */
    public static void deleteAllFiles(File dir) {
        File[] kids = dir == null ? null : dir.listFiles();
        // A null folder, a plain file or an unreadable folder leaves everything as it is.
        if (kids == null) {
            return;
        }
        for (File f : kids) {
            if (f.isDirectory()) {
                // The subfolder is emptied first, since File.delete fails on a folder that still
                // holds files.
                deleteAllFiles(f);
            }
            f.delete();
        }
    }
}
