/*
 * Builder gathers the title, text size, starting selections and surrounding colour, and setPicker
 * supplies the first list plus one second list per first item. show builds a bottom dialog with
 * two NumberPickers on its first call and reuses it afterwards. Turning the first wheel refills
 * the second from the matching list and resets it to 0. The OK button closes the dialog and
 * reports both wheel values.
 */
package com.k12.teacher.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/** A two-level picker at the bottom of the screen: the second wheel follows the first. */
public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context ctx;
        private final OnOptionsSelectListener listener;
        private String title = "";
        /**
         * The size is applied only to the title, reduced by 4: the default 18 gives a 14 sp title.
         */
        private int textSize = 18;
        private int sel1;
        private int sel2;
        private int backgroundColor = 0x66000000;

        public Builder(Context ctx, OnOptionsSelectListener listener) {
            this.ctx = ctx;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            textSize = sp;
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setSelectOptions(int o1, int o2) {
            sel1 = o1;
            sel2 = o2;
            return this;
        }

        public Builder isCenterLabel(boolean center) {
            return this;
        }

        public Builder setLabels(String l1, String l2, String l3) {
            return this;
        }

        /** The colour around the picker. */
        public Builder setBackgroundId(int color) {
            // The colour becomes the dialog window's background and is applied only when the
            // dialog is first built.
            backgroundColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder b;
    private List<String> mFirst;
    private List<? extends List<String>> mSecond;
    private Dialog mDialog;
    private NumberPicker mP1;
    private NumberPicker mP2;

    private OptionsPickerView(Builder b) {
        this.b = b;
    }

    /**
     * This must be called before the first show. Later calls don't reach the wheels of a dialog
     * that is already built, because fill runs only while building.
     */
    public void setPicker(List<String> first, List<? extends List<String>> second) {
        mFirst = first;
        mSecond = second;
    }

    private static void fill(NumberPicker p, List<String> items, int sel) {
        // The old displayed values are cleared first because NumberPicker rejects a max value
        // beyond the length of the current array, which a longer new list would hit.
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(Math.max(0, items.size() - 1));
        // An empty list shows one blank entry with the value 0.
        p.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[items.size()]));
        // The selection is clamped into range: 5 with 3 items gives 2, and -1 gives 0.
        p.setValue(Math.min(Math.max(sel, 0), p.getMaxValue()));
    }

    public void show() {
        // Without a first list nothing is built or shown.
        if (mFirst == null || mFirst.isEmpty()) {
            return;
        }
        // The dialog is built once, and later calls reopen it with the wheels where the user left
        // them.
        if (mDialog == null) {
            Context c = b.ctx;
            LinearLayout root = new LinearLayout(c);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xFFFFFFFF);
            LinearLayout bar = new LinearLayout(c);
            TextView title = new TextView(c);
            title.setText(b.title);
            title.setTextSize(b.textSize - 4);
            title.setPadding(24, 16, 24, 16);
            Button ok = new Button(c);
            ok.setText("确定");
            bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(ok);
            LinearLayout wheels = new LinearLayout(c);
            mP1 = new NumberPicker(c);
            mP2 = new NumberPicker(c);
            wheels.addView(mP1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            wheels.addView(mP2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(bar);
            root.addView(wheels);
            mP1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The second wheel always returns to its first entry when the first wheel
                    // moves.
                    fill(mP2, second(newVal), 0);
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // The third option is always reported as 0.
                    b.listener.onOptionsSelect(mP1.getValue(), mP2.getValue(), 0, v);
                }
            });
            mDialog = new Dialog(c);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(root);
            Window w = mDialog.getWindow();
            if (w != null) {
                w.setGravity(Gravity.BOTTOM);
                w.setBackgroundDrawable(new ColorDrawable(b.backgroundColor));
            }
            // The first wheel is filled before the second because the second list is chosen from
            // the first wheel's clamped value.
            fill(mP1, mFirst, b.sel1);
            fill(mP2, second(mP1.getValue()), b.sel2);
        }
        mDialog.show();
    }

    private List<String> second(int first) {
        // A null outer list, or a first index past its end, gives an empty list, which fill turns
        // into one blank entry.
        return mSecond != null && first < mSecond.size() ? mSecond.get(first) : java.util.Collections.<String>emptyList();
    }
}
