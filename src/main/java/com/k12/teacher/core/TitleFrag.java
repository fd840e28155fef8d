/*
 * Fragment base that fills a title bar found by id under the fragment's root view, caching it in
 * mTitle. The setTitle overloads fill the left, middle and right slots with images or text and
 * then make the bar visible. Image setters show the image and hide that slot's text view, while
 * text setters show the slot or hide it when given null. Each slot they show gets this fragment as
 * its click listener, and onClick acts only on the left slot by popping the fragment.
 */
package com.k12.teacher.core;

import android.view.View;
import android.widget.ImageView;

import com.k12.teacher.R;
import com.k12lib.afast.view.RecycleImageView;

import z.frame.BaseFragment;
import z.frame.ICommon;

public class TitleFrag extends BaseFragment implements View.OnClickListener {
    /**
     * Returns null while the root view is absent, and the lookup repeats on later calls until the
     * bar is found and cached.
     */
    public View getTitle() {
        if (mTitle == null && mRoot != null)
            mTitle = mRoot.findViewById(R.id.RlTitle);
        return mTitle;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected View mTitle;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike the text overload, this one always goes through setTitleText, so a null text hides
     * the middle slot.
     */
    public void setTitle(int LeftImage, String text, int RightImage) {
        View tv = getTitle();
        if (tv == null)
            return;
        setLeftImage(LeftImage);
        setTitleText(text);
        setRightImage(RightImage);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * A null Left or Right makes that slot INVISIBLE, which keeps its layout space, instead of
     * removing it.
     */
    public void setTitle(String Left, String text, String Right) {
        View tv = getTitle();
        if (tv == null)
            return;
        setTitleText(text);
        setLeftText(Left);
        setRightText(Right);
        tv.setVisibility(View.VISIBLE);
    }

    public void setLeftImage(int res) {
        View tv = getTitle();
        if (tv == null)
            return;
        // If the layout has no left image view, the method stops before changing the slot's
        // visibility or listener.
        ImageView iv = (ImageView) tv.findViewById(R.id.iv_left);
        if (iv == null)
            return;
        iv.setImageResource(res);
        iv.setVisibility(View.VISIBLE);
        View left = ICommon.Util.setVisible(tv, R.id.left, View.VISIBLE);
        ICommon.Util.setVisible(tv, R.id.tv_left, View.GONE);
        if (left == null)
            return;

        left.setOnClickListener(this);
    }

    public void hideBackBtn() {
        getTitle().findViewById(R.id.left).setVisibility(View.GONE);
    }

    private RecycleImageView mIvMain;

    // a resource id of -1 leaves the right side untouched
    public void setRightImage(int res) {
        if (res == -1)
            return;
        View tv = getTitle();
        if (tv == null)
            return;
        ImageView iv = (ImageView) tv.findViewById(R.id.mIvUp);
        if (iv == null)
            return;
        iv.setImageResource(res);
        iv.setVisibility(View.VISIBLE);

        View right = ICommon.Util.setVisible(tv, R.id.right, View.VISIBLE);
        ICommon.Util.setVisible(tv, R.id.tv_right, View.GONE);
        if (right == null)
            return;

        right.setOnClickListener(this);
    }

    /**
     * Returns whatever ICommon.Util gives back for the text view or the slot, so callers can chain
     * on the view.
     */
    public View setLeftText(Object text) {
        View tv = getTitle();

        if (text != null) {
            View left = ICommon.Util.setVisible(tv, R.id.left, View.VISIBLE);
            if (left != null)
                left.setOnClickListener(TitleFrag.this);
            return ICommon.Util.setText(tv, R.id.tv_left, text);
        } else {
            return ICommon.Util.setVisible(tv, R.id.left, View.INVISIBLE);
        }
    }

    public View setTitleText(Object text) {
        View tv = getTitle();
            // The left block is shown and wired up on every title change, even with a null title,
            // which undoes an earlier setLeftText(null) or hideBackBtn(); setTitle(String, ...)
            // therefore sets the title before the left text.
            View left = ICommon.Util.setVisible(tv, R.id.left, View.VISIBLE);
            if (left != null)
                left.setOnClickListener(TitleFrag.this);
        if (text != null) {
            ICommon.Util.setVisible(tv, R.id.middle, View.VISIBLE);
            return ICommon.Util.setText(tv, R.id.tv_title, text);
        } else {
            return ICommon.Util.setVisible(tv, R.id.middle, View.INVISIBLE);
        }
    }

    public View setRightText(Object text) {
        View tv = getTitle();

        if (text != null) {
            View right = ICommon.Util.setVisible(tv, R.id.right, View.VISIBLE);
            if (right != null)
                right.setOnClickListener(TitleFrag.this);
            return ICommon.Util.setText(tv, R.id.tv_right, text);
        } else {
            return ICommon.Util.setVisible(tv, R.id.right, View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the right slot reach this method too but are ignored here, so the right button
        // does nothing unless this is overridden.
        if (v.getId() == R.id.left) {
            pop(true);
        }
    }
}
