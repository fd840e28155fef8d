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

/**
 * Two-tab screen whose tabs are MyXTFrag instances that differ only by the "type" argument, 0 or
 * 1.
 */
public class MySchoolFrag extends TitleFrag implements ViewPager.OnPageChangeListener {
    public static final int FID = 10000;
    public static final int IA_My_CourseNum = FID + 1;

    private ViewPager mVp;

    private CustomTextView mTvSubmit;
    private CustomTextView mTvDown;
    private View mLineSubmit;
    private View mLineDown;

    private PageAdapter mAdapter;
    private ArrayList<Fragment> mListFrag = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built once and reused, so the tabs and adapter are not created again when the view is
        // recreated.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_my_school, null);
            setTitleText("我的辅导");

            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mVp = (ViewPager) findViewById(R.id.mVp);
        mTvSubmit = (CustomTextView) findViewById(R.id.mTvSubmit);
        mTvDown = (CustomTextView) findViewById(R.id.mTvDown);
        mLineSubmit = findViewById(R.id.mLineSubmit);
        mLineDown = findViewById(R.id.mLineDown);
    }

    private void initData() {
        // Without arguments nothing is registered and the pager gets no adapter, so both tabs stay
        // empty.
        if (getArguments() == null) return;

        // Subscribes this fragment to local action FID + 1; handleAction here only forwards to the
        // superclass.
        registerLocal(IA_My_CourseNum);

        MyXTFrag submitFrag = new MyXTFrag();
        Bundle submitArgs = new Bundle();
        submitArgs.putInt("type", 0);
        submitFrag.setArguments(submitArgs);

        MyXTFrag downFrag = new MyXTFrag();
        Bundle downArgs = new Bundle();
        downArgs.putInt("type", 1);
        downFrag.setArguments(downArgs);

        mListFrag.add(submitFrag);
        mListFrag.add(downFrag);

        // The tab fragments are this fragment's children, so they live and go with it.
        mAdapter = new PageAdapter(getChildFragmentManager());
        mVp.setAdapter(mAdapter);
        // A limit of 2 with only two pages keeps both tabs alive, so switching never rebuilds
        // them.
        mVp.setOffscreenPageLimit(2);
        mVp.setOnPageChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_submit:
                // The jump is immediate with no animation; the tab highlight is updated by
                // onPageSelected.
                mVp.setCurrentItem(0, false);
                break;

            case R.id.rl_down:
                mVp.setCurrentItem(1, false);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    //---------------------------------------------------------------------
    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        // Case 2 clears both highlights, although the adapter only has pages 0 and 1.
        switch (position) {
            case 0:
                updateUI(true, mTvSubmit, mLineSubmit);
                updateUI(false, mTvDown, mLineDown);
                break;
            case 1:
                updateUI(false, mTvSubmit, mLineSubmit);
                updateUI(true, mTvDown, mLineDown);
                break;
            case 2:
                updateUI(false, mTvSubmit, mLineSubmit);
                updateUI(false, mTvDown, mLineDown);
                break;
        }
    }

    /**
     * The parameters hide the fields of the same name; this restyles whichever tab text and
     * underline are passed in.
     */
    private void updateUI(boolean isChecked, CustomTextView tv, View line) {
        if (isChecked) {
            tv.setTextColor(tv.getResources().getColor(R.color.yellow_FF6F0F));
            line.setBackgroundResource(R.color.yellow_FF6F0F);
        } else {
            tv.setTextColor(tv.getResources().getColor(R.color.gray_2E2E2E));
            line.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see android.support.v4.view.ViewPager#SCROLL_STATE_IDLE
     * @see android.support.v4.view.ViewPager#SCROLL_STATE_DRAGGING
     * @see android.support.v4.view.ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    //---------------------------------------------------------------------------------------
    @Override
    public void handleAction(int id, int arg, Object data) {
        super.handleAction(id, arg, data);
    }

    public class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances; the pager adapter looks up fragments it already
            // added by tag, so getItem is called only when a page is first created.
            return mListFrag.get(position);
        }

        @Override
        public int getCount() {
            return mListFrag.size();
        }
    }
}
