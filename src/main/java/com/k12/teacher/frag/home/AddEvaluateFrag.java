/*
 * Lets the user rate a teacher and write feedback for a course. When the view is first built, the
 * arguments supply the teacher id, course id and course type, and the teacher's details are
 * fetched and shown as name, number and photo. Tapping the submit button posts the star rating,
 * both ids, the course type and the feedback text. On success the screen is popped and IA_Evaluate
 * is broadcast; on a server error code the server's message is toasted.
 */
package com.k12.teacher.frag.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.k12.teacher.R;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomEditText;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import okhttp3.Call;

import z.frame.BaseFragment;

public class AddEvaluateFrag extends TitleFrag implements IAct {

    /**
     * Action and request ids are offsets from FID, so FID + 3 = 9003 identifies the broadcast sent
     * after a successful submit.
     */
    public static final int FID = 9000;
    private static final int Http_Submit = FID + 1;
    public static final int Http_Teacher = FID + 2;
    public static final int IA_Evaluate = FID + 3;

    /**
     * Argument keys read in initData; the course type uses the literal key "classType" instead.
     */
    public static String kTeacherId = "teacherid";
    public static String kCourseId = "courseid";

    private CustomTextView mTvName, mTvNum;
    private CustomEditText mEtFeedBack;
    private RecycleImageView mIvPhoto;
    private RatingBar mRbar;
    private DisplayImageOptions mOptPhoto;
    private TeacherBean mTeaInfo;
    private String mTeacherId, mCourseID;
    private float mRating;
    private int mCourseType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mRoot, so when the fragment's view is rebuilt the same tree
        // is returned and setup plus the teacher request run only once per instance.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_home_addevaluate, null);
            setTitleText("添加评价");
            initView();
            initData();
        }
        return mRoot;
    }

    /**
     * 初始化view
     */
    private void initView() {
        mTvName = (CustomTextView) findViewById(R.id.mTvName);
        mTvNum = (CustomTextView) findViewById(R.id.mTvNum);
        mEtFeedBack = (CustomEditText) findViewById(R.id.mEtFeedBack);
        mRbar = (RatingBar) findViewById(R.id.mRbar);
    }

    /**
     * 初始化data
     */
    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments no ids are read and the teacher request is never sent, so the header
        // stays as laid out.
        if (bundle == null) {
            return;
        }
        // The photo options are built before the request so they are ready when updateUI passes
        // them to the image view.
        mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200));
        // getInt yields 0 when "classType" is absent, and that 0 is then posted as course_type on
        // submit.
        mCourseType = bundle.getInt("classType");
        mTeacherId = bundle.getString(kTeacherId);
        mCourseID =bundle.getString(kCourseId);
        mIvPhoto = (RecycleImageView) findViewById(R.id.mIvPhoto);
        httpTeacher();
    }

    private void updateUI() {
        // Reached only after a successful reply; a reply with no model body leaves the header
        // untouched and only logs.
        if (mTeaInfo == null) {
            _log("mTeaInfo == null");
            return;
        }
        mTvName.setText(mTeaInfo.teacher_name);
        // A teacher_no of 42 is shown as "编号:42".
        mTvNum.setText("编号:" + mTeaInfo.teacher_no);
        mIvPhoto.init(mTeaInfo.teacher_head_img_url, mOptPhoto);
    }


    /**
     * 获取老师详情
     */
    public void httpTeacher() {
        Context context = getActivity();
        // With no network the user gets a toast and no request is made, so no progress dialog is
        // opened.
        if (!NetUtil.checkNet(context)) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject object = new PTPostObject();
        object.addParams("teacher_id", mTeacherId);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryTeacherInfo, object, new ObjNetData<TeacherBean>() {
            @Override
            public void onResponse(NetModel<TeacherBean> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                // Error code 0 means success; any other code shows the server's own message and
                // leaves the header unchanged.
                if (model.getErrorcode() == 0) {
                    mTeaInfo = model.getModel();
                    updateUI();
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On transport failure the dialog is closed first so the screen is not left
                // blocked under it.
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getContext(), "网络错误");
            }
        });
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnSubmit:
                httpEvaluate();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Reads the rating and the feedback text at submission time; the text is sent even when empty,
     * with no check here.
     */
    private void httpEvaluate() {
        Context context = getActivity();
        if (!NetUtil.checkNet(context)) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        String content = mEtFeedBack.getText().toString();
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject object = new PTPostObject();
        // The rating is sent as the float from the bar, so a fractional value such as 3.5 is kept
        // if the bar allows it.
        object.addParams("stars", mRbar.getRating())
                .addParams("teacher_id", mTeacherId)
                .addParams("course_id", mCourseID)
                .addParams("course_type", mCourseType)
                .addParams("content", content);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_CommentTeacher, object, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    // The screen is popped before IA_Evaluate is broadcast to listeners.
                    pop(true);
                    BaseFragment.broadcast(IA_Evaluate,0,null);
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getContext(), "网络错误");
            }
        });
    }
}
