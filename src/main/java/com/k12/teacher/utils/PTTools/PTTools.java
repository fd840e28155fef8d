package com.k12.teacher.utils.PTTools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/** Small helpers shared by every screen: JSON, toasts, logs, keyboard and permissions. */
public class PTTools {
    /** true in a debuggable build */
    public static boolean isDebugTest = false;
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static boolean isEmptyStr(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static void toast(Context ctx, String msg) {
        if (ctx != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void loge(String... msgs) {
        Log.e("PTTools", TextUtils.join(" ", msgs));
    }

    /** Height of a banner as a share of the screen width. */
    public static float getBannerScale() {
        return 0.4f;
    }

    public static DisplayImageOptions getDisplayImageOpt(Drawable placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageOnFail(placeholder)
                .showImageForEmptyUri(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View v = activity == null ? null : activity.getCurrentFocus();
        if (v != null) {
            hideSoftKeyBoard(activity, v);
        }
    }

    public static void hideSoftKeyBoard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /** Asks for the permissions not granted yet; true when all are granted. */
    public static boolean checkpermission(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 124);
        return false;
    }
}
