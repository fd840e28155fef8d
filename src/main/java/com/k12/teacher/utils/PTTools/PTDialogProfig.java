/*
 * Keeps at most one dialog per Context in a static map, and uses each dialog's integer tag to
 * decide whether a new request may replace the one showing. Tag 0 marks a loading dialog that any
 * later call may close; a non-zero tag marks a dialog that only a forced dismissal closes.
 * showProgressDialog and showUpdateVersionDialog create PTDialogView instances and register them,
 * dissMissDialog removes one entry, and dissMissAllDialog empties the whole map.
 */
package com.k12.teacher.utils.PTTools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.k12.teacher.R;
import com.k12.teacher.view.PTView.LoadingView;
import com.k12.teacher.view.PTView.PTDialogView;

import java.util.HashMap;
import java.util.Map;

import z.frame.ICommon;

public class PTDialogProfig {

    public static final int LoginRequestCode = 1286;

    /**
     * Holds each context until its entry is removed. Every value put here is a PTDialogView, which
     * dissMissDialog relies on when it casts.
     */
    private static final Map<Context, Dialog> dialogMap = new HashMap<>();

    public static void dissMissAllDialog() {
        for (Context context : dialogMap.keySet()) {
            Dialog dialog = dialogMap.get(context);
            if (dialog == null) {
                continue;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        dialogMap.clear();
    }

    public static boolean dissMissDialog(final Context context) {

        return dissMissDialog(context, false);
    }

    /**
     * Returns true when the context's slot is free afterwards. Returns false when a non-zero-tag
     * dialog is still showing and isForce is false, and in that case the entry is kept. A dialog
     * that is no longer showing is simply dropped.
     */
    public static boolean dissMissDialog(final Context context, boolean isForce) {

        Dialog dialog = dialogMap.get(context);
        if (dialog == null) {
            return true;
        }
        PTDialogView dialogView = (PTDialogView)dialog;

        if (dialogView.isShowing()) {
            if (dialogView.getTag() == 0) {
                dialogView.dismiss();
            } else {
                if (isForce) {
                    dialogView.dismiss();
                } else {
                    return false;
                }
            }
        }
        // A closed dialog lets go of its context.
        dialogMap.remove(context);
        return true;
    }

    public static PTDialogView showProgressDialog(final Context context) {

        return showProgressDialog(context, "");
    }

    public static PTDialogView showProgressDialog(final Context context, String msg) {

        return showProgressDialog(context, msg, 0);
    }

    public static PTDialogView showProgressDialog(final Context context, String msg, int tag) {

        if (context == null) {
            return null;
        }
        Dialog dialog = dialogMap.get(context);

        // If a dialog with the same tag is already showing, it is reused and its message is left
        // unchanged.
        if (dialog != null && dialog.isShowing()) {
            PTDialogView dialogView = (PTDialogView)dialog;
            if (dialogView.getTag() == tag) {
                return dialogView;
            } else {
                if (tag > 0) {//当前需要默认强制消失进度条
                    dissMissDialog(context, true);
                }
            }
        }
        // This non-forced call closes a tag-0 dialog and clears a stale entry, but refuses a
        // showing non-zero-tag dialog. For example, with a tag-1 update dialog showing and tag 0
        // requested, nothing was forced above, so this returns false and the method returns null.
        if (dissMissDialog(context)) {
            PTDialogView dialogView = new PTDialogView(context);
            dialogView.showDialog(new LoadingView(context, msg));
            dialogView.setTag(tag);
            dialogMap.put(context, dialogView);
            return dialogView;
        }
        return null;
    }

    public static PTDialogView showUpdateVersionDialog(final Activity mContext, final boolean isForce,String info,String newVersion,final String path){
        if (mContext == null) {
            return null;
        }

        // Forced, so any dialog for this activity is replaced whatever its tag.
        dissMissDialog(mContext,true);


        View view = mContext.getLayoutInflater().inflate(R.layout.frg_new_version, null);


        ICommon.Util.setText(view,R.id.mTvContent,TextUtils.isEmpty(info) ? "" : info);
        ICommon.Util.setText(view,R.id.mTvTitle,"新版本" + newVersion);

        final PTDialogView dialogView = new PTDialogView(mContext);
        dialogView.showDialog(view);
        // Tag 1 keeps later default progress dialogs, which use tag 0, from replacing this one.
        dialogView.setTag(1);
        dialogView.setCancelable(isForce);

        dialogMap.put(mContext, dialogView);


        ICommon.Util.setOnClick(view, R.id.mBtnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isForce true the dialog is also cancelable and this button only closes it;
                // otherwise the button finishes the whole activity.
                if (isForce) {
                    dialogView.dismiss();
                } else {
                    mContext.finish();
                }
            }
        });



        ICommon.Util.setOnClick(view, R.id.mBtnOk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens path in whichever app handles ACTION_VIEW for that URI; the dialog stays
                // open.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(path));
                mContext.startActivity(intent);
            }
        });

        return dialogView;

    }
}
