/*
 * Shows a student's profile: photo, name, number, area, school, grade and class. The data comes
 * either from a JSON object passed in the arguments or from a request to F_QueryStudentInfo. The
 * view is built once. initData reads the arguments, decides whether the title bar is visible, and
 * then either fills the fields from the parsed object's student_info or calls httpStudent, whose
 * response goes to the same updateUI.
 */
package com.k12.teacher.frag.school;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.bean.school.StudentBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import okhttp3.Call;

import z.frame.ICommon;

/**
 * 学生详情
 */
public class StudentFrag extends TitleFrag implements IAct {

    public static final int FID = 10700;

    public static final int Http_Student = 10701;

    private DisplayImageOptions mOptPhoto;

    private String mStudentId;

    private RecycleImageView mIvPhoto;

    private CustomTextView mTvName;
    private CustomTextView mTvNum;
    private CustomTextView mTvArea;
    private CustomTextView mTvSchool;
    private CustomTextView mTvGrade;
    private CustomTextView mTvIntroduce;
    private int mIsShowTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated once, so the title, view lookups and argument handling run only on
        // the first call.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_student_info, null);
            setTitleText("学生介绍");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mIvPhoto = (RecycleImageView) findViewById(R.id.mIvPhoto);
        mTvName = (CustomTextView) findViewById(R.id.mTvName);
        mTvNum = (CustomTextView) findViewById(R.id.mTvNum);
        mTvArea = (CustomTextView) findViewById(R.id.mTvArea);
        mTvSchool = (CustomTextView) findViewById(R.id.mTvSchool);
        mTvGrade = (CustomTextView) findViewById(R.id.mTvGrade);
        mTvIntroduce = (CustomTextView) findViewById(R.id.mTvIntroduce);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded and the fields are never filled.
        if (bundle == null) {
            return;
        }
        mStudentId = bundle.getString("id");
        // type defaults to 0, which shows the title bar; any other value, e.g. 1, hides it.
        mIsShowTitle = bundle.getInt("type",0);
        ICommon.Util.setVisible(mRoot, R.id.RlTitle, mIsShowTitle == 0?View.VISIBLE:View.GONE);
        // Round-image options with the default photo resource and a size of 200 converted by
        // app.px, used by updateUI for the student photo.
        mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200.0F));

        String data = bundle.getString("data");
        PTTools.loge(data);
        // The student comes from the student_info field of the passed object, in the same JSON
        // form that SchoolSearchClassFrag builds for the player; without it (the schedule passes
        // only the id) the student is loaded by mStudentId.
        XTBean xt = PTTools.getGson().fromJson(data, XTBean.class);
        if (xt == null) {
            httpStudent(true);
        } else {
            // If the object parses but has no student_info, updateUI returns at once and no
            // request is made.
            updateUI(xt.student_info);
        }
    }

    public void httpStudent(boolean isProgress) {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        // isProgress only decides whether a dialog is shown; the response handlers dismiss it
        // either way.
        if (isProgress) {
            PTDialogProfig.showProgressDialog(getActivity());
        }
        // The request uses mStudentId from the id argument, which is null if that argument was not
        // passed.
        PTPostObject object = new PTPostObject().addParams("student_id", mStudentId);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryStudentInfo, object, new ObjNetData<StudentBean>() {
            @Override
            public void onResponse(ObjNetData.NetModel<StudentBean> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (response.getErrorcode() == 0) {
                    StudentBean studentInfo = response.getModel();
                    updateUI(studentInfo);
                } else {
                    PTTools.toast(getActivity(), response.getErrormessage());
                }
            }

            public void onError(Call request, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }


    public void updateUI(StudentBean studentInfo) {
        // A null student leaves every field as it was.
        if (studentInfo == null) {
            return;
        }
        mTvName.setText(studentInfo.student_name);
        mTvNum.setText("编号:" + studentInfo.student_no);
        mTvArea.setText(studentInfo.area);
        mTvSchool.setText(studentInfo.school);
        // Grade and class are joined by one space, e.g. grade "Grade 3" and class "Class 2" give
        // "Grade 3 Class 2".
        mTvGrade.setText(studentInfo.grade + " " + studentInfo.myClass);
        // The introduction is always cleared; none of the student's fields is shown there.
        mTvIntroduce.setText("");
        mIvPhoto.init(studentInfo.student_head_img_url, mOptPhoto);
    }

}
