/*
 * Keeps each named section as an in-memory map mirrored to a private SharedPreferences file named
 * "sdb_" plus the section name. Reads and puts load the file lazily on first use, and changes stay
 * in memory until save rewrites the whole file from the map.
 */
package z.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import z.ext.frame.ZCtxUtil;

/** Named sections of key/value strings kept in the app's SharedPreferences. */
public class ShareDB {
    public static class Sec {
        private final String mName;
        private final Map<String, String> mVals = new HashMap<String, String>();
        private boolean mLoaded;

        public Sec(String name) {
            mName = name;
        }

        private SharedPreferences prefs() {
            return ZCtxUtil.getApp().getSharedPreferences("sdb_" + mName, Context.MODE_PRIVATE);
        }

        public Sec load() {
            mVals.clear();
            for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
                // Every value is stored in the map as text, so non-string entries written to the
                // same file by other code read back in their String.valueOf form.
                mVals.put(e.getKey(), String.valueOf(e.getValue()));
            }
            mLoaded = true;
            return this;
        }

        public String getString(String key) {
            if (!mLoaded) {
                // load clears the map, so put must load before storing; otherwise a later load
                // would discard the unsaved value.
                load();
            }
            return mVals.get(key);
        }

        public Sec put(String key, String val) {
            if (!mLoaded) {
                load();
            }
            mVals.put(key, val);
            return this;
        }

        /** @param async true writes in the background */
        public void save(boolean async) {
            // Clearing first drops keys that are no longer in the map, so after saving the file
            // holds exactly the map's entries.
            SharedPreferences.Editor ed = prefs().edit().clear();
            for (Map.Entry<String, String> e : mVals.entrySet()) {
                ed.putString(e.getKey(), e.getValue());
            }
            if (async) {
                ed.apply();
            } else {
                ed.commit();
            }
        }
    }
}
