/*
 * Shows a swipeable pager of three full-bleed guide images, with a login button that opens the new
 * login screen. The pager adapter creates each image view on demand and removes it when the pager
 * lets it go.
 */
package com.k12.teacher.frag.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.k12.teacher.R;

import z.frame.BaseFragment;

/** 引导页 for a user without a login: the three guide pictures, then the login screen. */
public class GuideFrag extends BaseFragment {
    /**
     * Sets the page order and count: getCount returns this array's length, and instantiateItem
     * reads it by position.
     */
    private static final int[] PAGES = {R.mipmap.start_1, R.mipmap.start_2, R.mipmap.start_3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_guide, null);
            ViewPager vp = (ViewPager) findViewById(R.id.bodyVp);
            vp.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return PAGES.length;
                }

                @Override
                public Object instantiateItem(ViewGroup c, int position) {
                    ImageView iv = new ImageView(c.getContext());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setImageResource(PAGES[position]);
                    c.addView(iv);
                    // The view itself is returned as the page key, which is why isViewFromObject
                    // compares by identity and destroyItem casts the key back to a View.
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
            });
            findViewById(R.id.loginBtn).setOnClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginBtn) {
            // Only loginBtn is handled; any other click is dropped without reaching super.onClick.
            new BaseFragment.Builder(this, new LoginNewFrag()).show();
        }
    }
}
