package com.k12.teacher.core;

import android.os.Environment;

import java.io.File;

/** The app's folders on the device's storage, under ptcache/. */
public class FileCenter {
    private static File dir(String name) {
        // mkdirs runs on every call and its result is not checked. When the folder already exists
        // it does nothing.
        File d = new File(Environment.getExternalStorageDirectory(), "ptcache/" + name);
        d.mkdirs();
        return d;
    }

    public static File getCacheFileDir() {
        return dir("cache");
    }

    public static File getDownloadDir() {
        return dir("download");
    }

    public static File getLogDir() {
        return dir("log");
    }

    public static File getVideoDir() {
        return dir("video");
    }

    /** A file for pictures the app takes or makes (camera shots, crops). */
    public static File getDFile(String name) {
        return new File(dir("image"), name);
    }

    /** The picture behind the live chat. */
    public static File getMsgBgFile(String name) {
        return new File(dir("msgbg"), name);
    }

    /** A downloaded school course. */
    public static File getSchoolFile(String name) {
        return new File(dir("school"), name);
    }

    /** A file name made from an id, safe for any characters in it. */
    public static String buildID(String id) {
        // Every character outside letters, digits, _ and - becomes _. For example, "a/b c" gives
        // "xt_a_b_c". Null gives "xt_". Different ids can give one name, as "a/b" and "a.b" both
        // do.
        return "xt_" + (id == null ? "" : id.replaceAll("[^A-Za-z0-9_-]", "_"));
    }
}
