/*
 * Shows a share dialog with two buttons. On a tap, it closes the dialog and sends a ShareAction to
 * the SHARE_MEDIA.WEIXIN or SHARE_MEDIA.WEIXIN_CIRCLE platform, reporting the outcome to the
 * caller's UMShareListener. shareUrl shares a web link with a thumbnail made from the bitmap, and
 * shareImg shares the bitmap itself. These dialogs are not registered in PTDialogProfig, so its
 * dismiss methods do not close them.
 */
package com.k12.teacher.utils.PTTools;

import android.app.Activity;
import android.graphics.Bitmap;

import com.k12.teacher.view.PTView.PTDialogView;
import com.k12.teacher.view.PTView.PTShareDialogView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class PTShareTool {

    /**
     * title and descri are used only for the WEIXIN link, with descri as its description. descriD
     * becomes the title of the WEIXIN_CIRCLE link, which has no description set. bit supplies the
     * thumbnail in both cases.
     */
    public static void shareUrl(final Activity activity, final String title, final String descri, final String descriD, final String url, final Bitmap bit, final UMShareListener shareListener) {

         final PTDialogView dialogView = new PTDialogView(activity);

        dialogView.showDialog(new PTShareDialogView(activity,new PTShareDialogView.ShareBtnClickInteface() {
            @Override
            public void wxBtnClick() {

                // The dialog is closed before the share is built, and the other button does the
                // same.
                dialogView.dismiss();

                UMImage umImage = new UMImage(activity,bit);

                UMWeb umWeb = new UMWeb(url);

                umWeb.setTitle(title);//标题

                umWeb.setThumb(umImage);  //缩略图

                umWeb.setDescription(descri);//描述

                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)

                        .withMedia(umWeb)

                        .setCallback(shareListener)

                        .share();
            }

            @Override
            public void wxCircleBtnClick() {
                dialogView.dismiss();

                UMImage umImage = new UMImage(activity,bit);

                UMWeb umWeb = new UMWeb(url);

                umWeb.setTitle(descriD);//标题

                umWeb.setThumb(umImage);  //缩略图

                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(umWeb).setCallback(shareListener).share();
            }
        }));
    }

    public static void shareImg(final Activity activity, final Bitmap bit,final UMShareListener shareListener){
        final PTDialogView dialogView = new PTDialogView(activity);

        dialogView.showDialog(new PTShareDialogView(activity,new PTShareDialogView.ShareBtnClickInteface() {
            @Override
            public void wxBtnClick() {

                dialogView.dismiss();

                UMImage umImage = new UMImage(activity,bit);


                // The image serves as its own thumbnail for WEIXIN; the WEIXIN_CIRCLE branch sets
                // no thumbnail.
                umImage.setThumb(umImage);

                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).
                        withMedia(umImage).
                        setCallback(shareListener).
                        share();
            }

            @Override
            public void wxCircleBtnClick() {
                dialogView.dismiss();

                UMImage umImage = new UMImage(activity,bit);

                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).
                        withMedia(umImage).
                        setCallback(shareListener)
                        .share();
            }
        }));
    }
}
