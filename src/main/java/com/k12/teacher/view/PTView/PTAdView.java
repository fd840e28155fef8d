/*
 * Holds a full-size ViewPager whose adapter makes one centre-cropped ImageView per URL in mUrls,
 * loads it through the ImageLoader singleton, and removes it when it is paged away. setData swaps
 * the list and notifies the adapter. initView also stores the click listener, which is read at tap
 * time, so it can be replaced later.
 */
package com.k12.teacher.view.PTView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** A banner: pictures from URLs that page sideways; a tap reports the picture's position. */
public class PTAdView extends FrameLayout {
    public interface AdClickListner {
        void adItemClick(int position);
    }

    private final ViewPager mPager;
    /**
     * This is the adapter's only data. setData copies the caller's URLs into it, so later changes
     * to the caller's list are not seen.
     */
    private final List<String> mUrls = new ArrayList<String>();
    private AdClickListner mListener;

    public PTAdView(Context context) {
        this(context, null);
    }

    public PTAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup c, final int position) {
                ImageView iv = new ImageView(c.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(mUrls.get(position), iv);
                // Each picture reports the position it was created for, and a null listener makes
                // a tap do nothing.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.adItemClick(position);
                        }
                    }
                });
                c.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup c, int position, Object object) {
                c.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
                // new URLs replace the shown pictures instead of leaving the old ones in place.
                return POSITION_NONE;
            }
        });
    }

    public void initView(List<String> urls, AdClickListner listener) {
        mListener = listener;
        // A null list keeps the current pictures, while an empty list clears them through setData.
        if (urls != null) {
            setData(urls);
        }
    }

    public void setData(List<String> urls) {
        mUrls.clear();
        mUrls.addAll(urls);
        mPager.getAdapter().notifyDataSetChanged();
    }
}
