/*
 * Opens one page chosen by the fragmentId int extra (4300, 11800 or 11700) and passes the "data"
 * string extra to pushFragment with it. A missing or unknown id pushes nothing, leaving the
 * container empty. The choice happens in initSubViews, which sets containerId before pushing.
 */
package com.k12.teacher.activity;

import android.os.Bundle;

import com.k12.teacher.R;
import com.k12.teacher.activity.PTActivity.PTBaseFragment;
import com.k12.teacher.activity.PTActivity.PTFragBaseActivity;
import com.k12.teacher.frag.acc.FillUserInforFrag;
import com.k12.teacher.frag.h5frag.PTShareWebFrag;
import com.k12.teacher.frag.main.ActiveFragVc;

public class PTSecondAct extends PTFragBaseActivity {
    // 传给PTSeconda的数据 请用此字段做键
    public static final String dataKey = "data";
    public static final String fragmentIdKey ="fragmentId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptfrag_base);
    }

    @Override
    public void initSubViews() {
        // Set before the push below so the page goes into the fragContainer view of
        // activity_ptfrag_base.
        containerId = R.id.fragContainer;
        // 4300 here opens FillUserInforFrag, while in SecondAct the same id opens PerfectInfoFrag;
        // the two activities keep separate id tables.
        int fragid = getIntent().getIntExtra(fragmentIdKey, 0);
        String data = getIntent().getStringExtra(dataKey);
        PTBaseFragment frag = null;

        switch (fragid) {
            case 4300:{
                frag = new FillUserInforFrag();
            }
            break;
            case 11800:{
                frag = new ActiveFragVc();
            }
            break;
            case 11700:{
                frag = new PTShareWebFrag();
            }
            break;
        }

        if (frag != null)
            pushFragment(frag, data);
    }

}
