package com.k12lib.afast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The ImageView that list rows and pages load their pictures into. */
public class RecycleImageView extends ImageView {
    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads url with the options' placeholder and shape. */
    public void init(String url, DisplayImageOptions opt) {
        // ImageLoader must already be initialised. A new call on the same view replaces its
        // earlier request, so a recycled row shows its latest url.
        ImageLoader.getInstance().displayImage(url, this, opt);
    }
}
