/* Stand-in for the AndroidVideoCache library (not served): a small replacement with the members the
 * app calls. getProxyUrl hands back a local file once the video sits in the cache folder, else
 * the original URL (the player then streams it). */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;

public class HttpProxyCacheServer {
    private final File mDir;

    private HttpProxyCacheServer(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public String getProxyUrl(String url) {
        File f = new File(mDir, name(url));
        // Unlike the library's file URI or local proxy URL, this gives a bare path or url.
        return f.isFile() ? f.getAbsolutePath() : url;
    }

    private static String name(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    public static class Builder {
        private File dir;

        public Builder(Context ctx) {
            dir = new File(ctx.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(dir);
        }
    }
}
