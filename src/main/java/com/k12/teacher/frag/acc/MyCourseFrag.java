/*
 * Hosts three pages in a ViewPager under a tab bar of three labels, each with an underline.
 * Tapping a tab jumps straight to its page, and each page change recolours the tabs so only the
 * current one is highlighted. Counts arrive as IA_My_CourseNum actions whose argument names the
 * tab, and handleAction writes each count into that tab's label. The pages are created once in
 * initData and handed out by PageAdapter by position.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.view.CustomTextView;

import java.util.ArrayList;

public class MyCourseFrag extends TitleFrag implements ViewPager.OnPageChangeListener {
    public static final int FID = 7600;   // 我的课堂
    /**
     * Action code for tab counts: the argument is the tab index from 0 to 2 and the object is an
     * Integer count.
     */
    public static final int IA_My_CourseNum = FID + 1;   // 各课堂的数量

    private ViewPager mVp;

    /**
     * The three page fragments in tab order; an index here is the ViewPager position and the tab
     * index used by onClick, onPageSelected and handleAction.
     */
    private ArrayList<Fragment> mListFrag = new ArrayList<>();
    private PageAdapter mAdapter;

    private CustomTextView mTvRealtime;
    private CustomTextView mTvSubscribe;   // 即时问, 预约问, 微课堂
    private CustomTextView mTvMicroClass;
    private View mVRealtime;
    private View mVSubscribe;   // 即时问, 预约问, 微课堂的小横线
    private View mVMicroClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused, so pages are created and the action registered
        // only on the first call.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_my_course, null);
            setTitleText("我的课堂");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mVp = (ViewPager) findViewById(R.id.mVp);
        mTvRealtime = (CustomTextView) findViewById(R.id.mTvRealtime);
        mTvSubscribe = (CustomTextView) findViewById(R.id.mTvSubscribe);
        mTvMicroClass = (CustomTextView) findViewById(R.id.mTvMicroClass);
        mVRealtime = findViewById(R.id.mVRealtime);
        mVSubscribe = findViewById(R.id.mVSubscribe);
        mVMicroClass = findViewById(R.id.mVMicroClass);
    }

    private void initData() {
        Bundle args = getArguments();
        // With no arguments, no pages are added, no adapter is set and the count action is not
        // registered.
        if (args == null) {
            return;
        }

        registerLocal(IA_My_CourseNum);
        mListFrag.add(new MyRealTimeFrag());
        mListFrag.add(new MySubscribeFrag());
        mListFrag.add(new MyMirClassFrag());

        // The child fragment manager hosts the pages, so they live and go with this fragment;
        // FragmentPagerAdapter keeps them attached by position.
        mAdapter = new PageAdapter(getChildFragmentManager());
        mVp.setAdapter(mAdapter);
        // A limit of 2 keeps both neighbours of any page; with three pages that keeps all of them
        // alive, so switching tabs does not recreate a page.
        mVp.setOffscreenPageLimit(2);
        mVp.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_realtime:
                // Passing false jumps without the scroll animation; onPageSelected still fires
                // when the page changes and recolours the tabs.
                mVp.setCurrentItem(0, false);
                break;
            case R.id.rl_subscribe:
                mVp.setCurrentItem(1, false);
                break;
            case R.id.rl_microClass:
                mVp.setCurrentItem(2, false);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case sets all three tabs, so the previous selection is always cleared; positions
        // other than 0 to 2 change nothing.
        switch (position) {
            case 0:
                updateUI(true, mTvRealtime, mVRealtime);
                updateUI(false, mTvSubscribe, mVSubscribe);
                updateUI(false, mTvMicroClass, mVMicroClass);
                break;
            case 1:
                updateUI(false, mTvRealtime, mVRealtime);
                updateUI(true, mTvSubscribe, mVSubscribe);
                updateUI(false, mTvMicroClass, mVMicroClass);
                break;
            case 2:
                updateUI(false, mTvRealtime, mVRealtime);
                updateUI(false, mTvSubscribe, mVSubscribe);
                updateUI(true, mTvMicroClass, mVMicroClass);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateUI(boolean selected, CustomTextView tv, View v) {
        // The selected tab gets orange text and an orange underline; the others get grey text and
        // a transparent underline, which hides it.
        if (selected) {
            tv.setTextColor(tv.getResources().getColor(R.color.yellow_FF6F0F));
            v.setBackgroundResource(R.color.yellow_FF6F0F);
        } else {
            tv.setTextColor(tv.getResources().getColor(R.color.gray_2E2E2E));
            v.setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public void handleAction(int act, int arg, Object obj) {
        switch (act) {
            case IA_My_CourseNum:
                // Example: arg 1 with obj 5 sets the middle label to 预约问(5), replacing any earlier
                // count; a non-Integer object or an arg outside 0 to 2 is ignored.
                if (obj instanceof Integer) {
                    int num = (int) obj;
                    _log("handleAction >>> arg=" + arg + ", extra=" + num);
                    if (arg == 0) {
                        mTvRealtime.setText("即时问(" + num + ")");
                    } else if (arg == 1) {
                        mTvSubscribe.setText("预约问(" + num + ")");
                    } else if (arg == 2) {
                        mTvMicroClass.setText("微课堂(" + num + ")");
                    }
                }
                break;
            default:
                super.handleAction(act, arg, obj);
                break;
        }
    }

    public class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position instead of creating one;
            // FragmentPagerAdapter asks for it only when no fragment for that position is already
            // in the manager.
            return mListFrag.get(position);
        }

        @Override
        public int getCount() {
            return mListFrag.size();
        }
    }
}
