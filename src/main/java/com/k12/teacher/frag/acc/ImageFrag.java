/*
 * Shows one picture, loaded by Universal Image Loader from the URL in the arguments, and closes
 * the screen when the picture is tapped.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图: the picture at the URL in "data", whole; a tap closes it.
 */
public class ImageFrag extends TitleFrag {
    public static final int FID = 11400;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_image, null);
            ImageView iv = (ImageView) findViewById(R.id.mIvImage);
            Bundle b = getArguments();
            // With no arguments the loader gets a null URL, and the fragment still opens.
            ImageLoader.getInstance().displayImage(b == null ? null : b.getString("data"), iv);
            // The fragment is the click listener, so the tap reaches onClick below.
            iv.setOnClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mIvImage) {
            pop(true);
        } else {
            // Clicks on any other view go to the base class's handling.
            super.onClick(v);
        }
    }
}
