package com.k12.teacher.frag.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.k12.teacher.R;

import z.frame.BaseFragment;

/**
 * 首页: the four tabs (schedule, instant answers, school, me) over a bottom bar. A tab is made the
 * first time it is chosen and kept. Broadcast 1903 switches to the tab its argument names.
 */
public class HomeFrag extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    public static final int IA_SwitchTab = 1903;
    private static final int[] TAB_IDS = {R.id.tabHome, R.id.tabSubscribe, R.id.tabSchool, R.id.tabAccount};
    private RadioGroup mTabs;
    /**
     * -1 until the first tab is shown; getCurrentTab returns null until then.
     */
    private int mCur = -1;
    /** true from a tap's tab switch until that tap's click */
    private boolean mSwitched;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_home, null);
            mTabs = (RadioGroup) findViewById(R.id.homeTabs);
            mTabs.setOnCheckedChangeListener(this);
            for (int id : TAB_IDS) {
                findViewById(id).setOnClickListener(this);
            }
            registerLocal(IA_SwitchTab);
            handleArgs(getArguments());
        }
        return mRoot;
    }

    /** Shows the tab named by "tab" in args, the schedule when there is none. */
    public void handleArgs(Bundle args) {
        // A null bundle always shows the schedule. A bundle without "tab" keeps the tab already
        // shown, or the schedule the first time.
        selectTab(args == null ? 0 : args.getInt("tab", Math.max(mCur, 0)));
    }

    public void selectTab(int index) {
        // An index outside 0..3 is ignored, e.g. a broadcast with arg 4 changes nothing.
        if (index >= 0 && index < TAB_IDS.length) {
            mTabs.check(TAB_IDS[index]);
            // A switch made in code has no click after it, so the flag set by onCheckedChanged is
            // cleared here. Otherwise the next tap on that tab would be taken as a switch and
            // would not reload it.
            mSwitched = false;
        }
    }

    public BaseFragment getCurrentTab() {
        return mCur < 0 ? null : (BaseFragment) getChildFragmentManager().findFragmentByTag("tab" + mCur);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = 0;
        // checkedId maps to its position in TAB_IDS. An id not in the table (such as -1 when the
        // group is cleared) ends at length and is ignored.
        while (index < TAB_IDS.length && TAB_IDS[index] != checkedId) {
            index++;
        }
        if (index == TAB_IDS.length || index == mCur) {
            return;
        }
        // Tabs are hidden and shown, never replaced, so each keeps its state. The "tab"+index tag
        // is how a tab is found again, also after the child manager restores it.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        Fragment old = getCurrentTab();
        if (old != null) {
            t.hide(old);
        }
        Fragment tab = fm.findFragmentByTag("tab" + index);
        if (tab == null) {
            t.add(R.id.homeCnt, newTab(index), "tab" + index);
        } else {
            t.show(tab);
        }
        mCur = index;
        mSwitched = true;
        // Lets a switch from a broadcast go through after the state is saved without throwing;
        // such a switch may be lost from the saved state.
        t.commitAllowingStateLoss();
    }

    private BaseFragment newTab(int index) {
        switch (index) {
            case 0:
                return new TabHomeFrag();
            case 1:
                return new TabSubscribeFrag();
            case 2:
                return new TabSchoolFrag();
            default:
                return new TabAccountFrag();
        }
    }

    /** A tap on the tab already shown reloads it; other clicks (android:onClick) reach that tab. */
    @Override
    public void onClick(View v) {
        // On a tap of another tab, the check change runs before this click, so switched is true
        // and the tab just shown is not reloaded. The flag is cleared at once so it counts for one
        // click only.
        boolean switched = mSwitched;
        mSwitched = false;
        BaseFragment tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        // mCur is at least 0 here, since a current tab exists.
        if (v.getId() != TAB_IDS[mCur]) {
            tab.onClick(v);
        } else if (!switched) {
            tab.clickRefresh();
        }
    }

    @Override
    public void handleAction(int action, int arg, Object obj) {
        if (action == IA_SwitchTab) {
            selectTab(arg);
        }
    }
}
