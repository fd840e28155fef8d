/* Stand-in for the AndroidPicker library's DatePicker (not served): a small replacement on the
 * platform's DatePickerDialog with the members the app calls. Months are 1 to 12; picked values
 * are handed on two-digit padded ("2024", "05", "03"). */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity mActivity;
    private final Calendar mSel = Calendar.getInstance();
    private Long mStart;
    private OnYearMonthDayPickListener mListener;

    public DatePicker(Activity activity) {
        mActivity = activity;
    }

    public void setRangeStart(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 0, 0, 0);
        mStart = c.getTimeInMillis();
    }

    public void setSelectedItem(int year, int month, int day) {
        mSel.set(year, month - 1, day);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener l) {
        mListener = l;
    }

    public void show() {
        DatePickerDialog d = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int y, int m, int dd) {
                if (mListener != null) {
                    mListener.onDatePicked(String.valueOf(y), String.format(Locale.US, "%02d", m + 1), String.format(Locale.US, "%02d", dd));
                }
            }
        }, mSel.get(Calendar.YEAR), mSel.get(Calendar.MONTH), mSel.get(Calendar.DAY_OF_MONTH));
        if (mStart != null) {
            d.getDatePicker().setMinDate(mStart);
        }
        d.show();
    }
}
