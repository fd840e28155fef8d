/*
 * Inflates pop_menu into a focusable PopupWindow sized to its content, and wires its three items
 * to one listener. That listener closes the window and opens SecondAct with a fragment id chosen
 * by which item was tapped. The caller is left to show the window that is returned.
 */
package com.k12.teacher.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;

import z.frame.BaseFragment;

/** The drop-down menu of each home tab's arrow: course fees, a new micro-class, busy times. */
public class PopView {
    public static PopupWindow initPop(final BaseFragment frag) {
        View content = View.inflate(frag.getActivity(), R.layout.pop_menu, null);
        final PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set along with outside touch so that a tap outside the menu dismisses
        // it.
        pop.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        pop.setOutsideTouchable(true);
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // popCost opens 10400, popMirClass opens 10500, and any other id, here only
                // popBusyIdle, opens 10600.
                int fid = v.getId() == R.id.popCost ? 10400 : v.getId() == R.id.popMirClass ? 10500 : 10600;
                new BaseFragment.Builder(v.getContext(), SecondAct.class, fid).show();
            }
        };
        content.findViewById(R.id.popCost).setOnClickListener(open);
        content.findViewById(R.id.popMirClass).setOnClickListener(open);
        content.findViewById(R.id.popBusyIdle).setOnClickListener(open);
        return pop;
    }
}
