/* Stand-in for the photo picker library (not served): a small replacement with the members the app
 * calls. build() opens MediaChoseActivity, which lists the pictures on the device and returns the
 * chosen paths (files that exist) under "data" with request code PICK_REQUEST_CODE. */
package com.wq.photo.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.wq.photo.MediaChoseActivity;

public class PickConfig {
    public static final int PICK_REQUEST_CODE = 10607;
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;
    public static final String EXTRA_MAX_SIZE = "max_size";

    /** Where the app keeps pictures it has resized or cropped. */
    public static String getDealImagePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ptcache/image/deal";
    }

    public static class Builder {
        private final Activity activity;
        private int maxPickSize = 1;
        private int pickMode = MODE_SINGLE_PICK;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder maxPickSize(int size) {
            maxPickSize = size;
            return this;
        }

        public Builder isneedcamera(boolean need) {
            return this;
        }

        public Builder spanCount(int count) {
            return this;
        }

        public Builder isneedcrop(boolean need) {
            return this;
        }

        public Builder isSqureCrop(boolean squre) {
            return this;
        }

        public Builder statusBarcolor(int color) {
            return this;
        }

        public Builder actionBarcolor(int color) {
            return this;
        }

        public Builder pickMode(int mode) {
            pickMode = mode;
            return this;
        }

        /** Opens the picker. */
        public PickConfig build() {
            Intent in = new Intent(activity, MediaChoseActivity.class);
            in.putExtra(EXTRA_MAX_SIZE, pickMode == MODE_SINGLE_PICK ? 1 : maxPickSize);
            activity.startActivityForResult(in, PICK_REQUEST_CODE);
            return new PickConfig();
        }
    }
}
