/*
 * Lays two buttons side by side, centred on a white background, and passes each tap to the
 * matching method of the listener given to the constructor.
 */
package com.k12.teacher.view.PTView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** The share panel: WeChat friends or WeChat moments. */
public class PTShareDialogView extends LinearLayout {
    public interface ShareBtnClickInteface {
        void wxBtnClick();

        void wxCircleBtnClick();
    }

    /**
     * The listener must not be null, because each tap calls it without a check.
     */
    public PTShareDialogView(Context context, final ShareBtnClickInteface listener) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        Button wx = new Button(context);
        wx.setText("微信好友");
        wx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.wxBtnClick();
            }
        });
        Button circle = new Button(context);
        circle.setText("朋友圈");
        circle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.wxCircleBtnClick();
            }
        });
        addView(wx);
        addView(circle);
    }
}
