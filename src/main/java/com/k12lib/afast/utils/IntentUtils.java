package com.k12lib.afast.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Intents to other apps. */
public class IntentUtils {
    /** Opens this app's page in the app market, when one is installed. */
    public static void startScore(Context ctx) {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
        // NEW_TASK lets ctx be a non-Activity context such as the application.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(in);
        } catch (ActivityNotFoundException e) {
            // no market app
        }
    }
}
