/*
 * Signs in, opens the page of teacher TS2 on screen 7800 and posts a four-star evaluation. Its
 * text is unique to the signed-in account, and the test waits for it in the comment list. It ends
 * with the shared check that a failed comment page is requested again.
 */
package com.k12.teacher;

import android.widget.RatingBar;

import com.k12.teacher.activity.SecondAct;

import org.junit.Test;


/** A teacher's page: the profile from the gateway, an evaluation and the comment list. */
public class TeacherPageTest extends HomeTest {
    @Test
    public void evaluationIsPostedAndListedWithTheComments() throws Exception {
        signIn();
        SecondAct t = open(7800, "id", "TS2");
        waitFor(() -> findText(top(t).mRoot, "陈老师") != null);
        tap(t, R.id.mTvAddEvaluate);
        waitFor(() -> top(t).mRoot.findViewById(R.id.mBtnSubmit) != null);
        ((RatingBar) top(t).mRoot.findViewById(R.id.mRbar)).setRating(4);
        type(top(t).mRoot, R.id.mEtFeedBack, "讲得清楚" + me.teacher_no);
        tap(t, R.id.mBtnSubmit);
        waitFor(() -> top(t).mRoot.findViewById(R.id.mTvCommentNum) != null);
        tap(t, R.id.mTvCommentNum);
        waitFor(() -> findText(top(t).mRoot, "讲得清楚" + me.teacher_no) != null);
        failedPageIsAskedAgain("/teacher/queryTeacherCommentList", (com.k12.teacher.view.PullRefreshListView.PullRefreshListener) top(t));
    }
}
