/*
 * Shows a grade-choice dialog of 25 buttons and passes the tapped button's label and its grade
 * code, "0" to "24", to a listener supplied by the caller. One lazily created instance is the
 * click listener for every button and holds the current callback. The dialog is kept in a static
 * field so that onClick can dismiss it. Each call to showGradeView replaces both the callback and
 * the stored dialog, so a selection only closes the most recently shown dialog.
 */
package com.k12.teacher.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.k12.teacher.R;
import com.k12.teacher.view.PTView.PTDialogView;

public class SchoolGradeUtil implements View.OnClickListener
{
    //单例
    private static SchoolGradeUtil instance;
    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance. It is
     * private, so only this class's static methods can reach it.
     */
    private static synchronized SchoolGradeUtil getInstance()
    {
        if(instance == null)
        {
            instance = new SchoolGradeUtil();
        }
        return instance;
    }

    /**
     * Replaced on each showGradeView call. While it is null, taps select nothing and the dialog
     * stays open.
     */
    private SchoolGradeListener listener;
    /**
     * Static, so it is shared by all calls and holds only the latest dialog.
     */
    private static PTDialogView dialogView;
    /***
     * 用于显示年级选择框
     */
    public static void showGradeView(final Activity activity,SchoolGradeListener listener)
    {
        // The callback is set before any button is wired, so a tap always sees the current
        // listener.
        getInstance().listener = listener;

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.school_grader_alert_view,null);

        // showDialog returns the dialog itself, and that result is kept for later dismissal.
        dialogView = new PTDialogView(activity).showDialog(view);

        // Every id from grade0 to grade24 must exist in the inflated layout. If one is missing,
        // findViewById returns null and the listener call throws NullPointerException.
        setClickListener(view,R.id.grade0);
        setClickListener(view,R.id.grade1);
        setClickListener(view,R.id.grade2);
        setClickListener(view,R.id.grade3);
        setClickListener(view,R.id.grade4);
        setClickListener(view,R.id.grade5);
        setClickListener(view,R.id.grade6);
        setClickListener(view,R.id.grade7);
        setClickListener(view,R.id.grade8);
        setClickListener(view,R.id.grade9);
        setClickListener(view,R.id.grade10);
        setClickListener(view,R.id.grade11);
        setClickListener(view,R.id.grade12);
        setClickListener(view,R.id.grade13);
        setClickListener(view,R.id.grade14);
        setClickListener(view,R.id.grade15);
        setClickListener(view,R.id.grade16);
        setClickListener(view,R.id.grade17);
        setClickListener(view,R.id.grade18);
        setClickListener(view,R.id.grade19);
        setClickListener(view,R.id.grade20);
        setClickListener(view,R.id.grade21);
        setClickListener(view,R.id.grade22);
        setClickListener(view,R.id.grade23);
        setClickListener(view,R.id.grade24);

    }

    /**
     * Attaches the shared singleton, not a new listener, to the view with the given id.
     */
    private static void setClickListener(View view,int id)
    {
        View btn0 = view.findViewById(id);
        btn0.setOnClickListener(getInstance());
    }

    @Override
    public void onClick(View v)
    {
        // Stays empty for any view whose id matches none of the cases below.
        String grader = "";
        switch (v.getId())
        {
            // Each gradeN id maps to the string N. For example, a tap on grade13 reports code
            // "13".
            case R.id.grade0:
                grader = "0"; break;
            case R.id.grade1:
                grader = "1"; break;
            case R.id.grade2:
                grader = "2"; break;
            case R.id.grade3:
                grader = "3"; break;
            case R.id.grade4:
                grader = "4"; break;
            case R.id.grade5:
                grader = "5"; break;
            case R.id.grade6:
                grader = "6"; break;
            case R.id.grade7:
                grader = "7"; break;
            case R.id.grade8:
                grader = "8"; break;
            case R.id.grade9:
                grader = "9"; break;
            case R.id.grade10:
                grader = "10"; break;
            case R.id.grade11:
                grader = "11"; break;
            case R.id.grade12:
                grader = "12"; break;
            case R.id.grade13:
                grader = "13"; break;
            case R.id.grade14:
                grader = "14"; break;
            case R.id.grade15:
                grader = "15"; break;
            case R.id.grade16:
                grader = "16"; break;
            case R.id.grade17:
                grader = "17"; break;
            case R.id.grade18:
                grader = "18"; break;
            case R.id.grade19:
                grader = "19"; break;
            case R.id.grade20:
                grader = "20"; break;
            case R.id.grade21:
                grader = "21"; break;
            case R.id.grade22:
                grader = "22"; break;
            case R.id.grade23:
                grader = "23"; break;
            case R.id.grade24:
                grader = "24"; break;
        }
        if(listener != null)
        {
            // Assumes every registered view is a Button; any other view type would throw
            // ClassCastException. The button's visible text becomes gradeName.
            Button btn = (Button) v;
            listener.selectGrader(btn.getText().toString(),grader);
            // Closes the dialog saved by the most recent showGradeView call.
            dialogView.dismiss();
        }
    }

    //回调
    public interface  SchoolGradeListener
    {
        /**
         * 选择到对应跟的年级的时候调用
         * @param gradeName 年级名称
         * @param gradeCode 年级编号
         */
        void selectGrader(String gradeName,String gradeCode);
    }
}
