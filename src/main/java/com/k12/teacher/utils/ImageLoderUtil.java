package com.k12.teacher.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Image loading options and calls. */
public class ImageLoderUtil {
    /** Options with a placeholder picture and corners rounded by radiusPx. */
    public static DisplayImageOptions setImageRoundLogder(int placeholderRes, int radiusPx) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes).showImageOnFail(placeholderRes)
                .showImageForEmptyUri(placeholderRes).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radiusPx)).build();
    }

    /** Loads url into iv, with the default options when opt is null. */
    public static void displayImageFirst(String url, ImageView iv, DisplayImageOptions opt) {
        if (opt == null) {
            ImageLoader.getInstance().displayImage(url, iv);
        } else {
            ImageLoader.getInstance().displayImage(url, iv, opt);
        }
    }
}
