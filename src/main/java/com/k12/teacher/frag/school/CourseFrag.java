/*
 * Fills the course info screen from ShareData.instance(). The class type picks one update method,
 * which sets the subject, title, description and picture views and hides the sections that type
 * lacks. Tapping the picture opens ImageFrag with the last image URL that was set.
 */
package com.k12.teacher.frag.school;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.RealTimeBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.SubInfoBean;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.acc.ImageFrag;
import com.k12.teacher.frag.live.ShareData;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import z.frame.BaseFragment;
import z.frame.ICommon;

/**
 * 课程大纲
 */
public class CourseFrag extends TitleFrag  implements IAct {

    private CustomTextView mTvSubject,mTvCourseTitle,mTvDesc;
    private RecycleImageView mIvPic;
    private ShareData mShare;
    private DisplayImageOptions mOpt;
    /**
     * Image URL passed to ImageFrag on tap; stays null when no update method set an image.
     */
    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so initView and initData run only on the first call.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_course_info, null);
            initView();
            // Must be set before initData, which reads the class type and beans from it.
            mShare = ShareData.instance();
            initData();
        }
        return mRoot;
    }

    private void initView(){
        mTvSubject = (CustomTextView)findViewById(R.id.mTvSubject);
        mTvCourseTitle = (CustomTextView)findViewById(R.id.mTvCourseTitle);
        mTvDesc = (CustomTextView)findViewById(R.id.mTvDesc);
        mIvPic = (RecycleImageView)findViewById(R.id.mIvPic);
    }

    private void initData(){
        mIvPic.setOnClickListener(this);
        // Options must exist before any update method calls mIvPic.init; they use the default
        // photo and app.px(5.0F) for rounding.
        mOpt = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo,app.px(5.0F));
        // Types 2 and 3 share the subscribe layout; any other type value leaves the views as
        // inflated.
        if (mShare.mClassType == 1){//实时课
            updateRealtimeUI(mShare.mRealtimeInfo);
        }else if (mShare.mClassType == 2){//点播课
            updateSubscribeUI(mShare.mSubscribeBean);
        }else if (mShare.mClassType == 3){//集体课
            updateSubscribeUI(mShare.mSubscribeBean);
        }else if (mShare.mClassType == 4){//微课
            updateMicClassUI(mShare.mMicClassBean);
        }else if (mShare.mClassType == 5){//学校
            // mSchoolBean must be non-null here; updateSchoolUI checks only xt_info.
            updateSchoolUI(mShare.mSchoolBean.xt_info);
        }
    }

    //实时课UI更新
    public void updateRealtimeUI(RealTimeBean.RealTimeInfo bean){
        if (bean == null){
            _log("bean == null");
            return;
        }
        mTvSubject.setText(CourseUtil.getSubject(bean.subject));
        mTvCourseTitle.setText(bean.title);
        mTvDesc.setText(bean.content);
        // Only the first image is shown; with an empty list the picture keeps its placeholder and
        // mUrl keeps its earlier value.
        if (bean.img_list != null && bean.img_list.size()>0){
            mUrl = bean.img_list.get(0).img_url;
            mIvPic.init(mUrl,mOpt);
        }
    }

    //点播课 和 集体课 UI更新
    public void updateSubscribeUI(SubInfoBean bean){
        if (bean == null){
            _log("bean == null");
            return;
        }
        // Both sections are hidden, and course_question fills the title and the description.
        ICommon.Util.setVisible(mRoot, R.id.ll_subject, View.GONE);
        ICommon.Util.setVisible(mRoot, R.id.ll_pic, View.GONE);
        mTvCourseTitle.setText(bean.course_question);
        mTvDesc.setText(bean.course_question);
    }

    //微课 UI更新
    public void updateMicClassUI(MicClassBean bean){
        if (bean == null){
            _log("bean == null");
            return;
        }
        ICommon.Util.setVisible(mRoot, R.id.ll_subject, View.GONE);
        mTvCourseTitle.setText(bean.course_name);
        mTvDesc.setText(bean.course_des);
        // Without a cover URL the picture section is hidden, so the tap that opens ImageFrag is
        // not reachable.
        if (!TextUtils.isEmpty(bean.cover_img_url)){
            mUrl = bean.cover_img_url;
            mIvPic.init(bean.cover_img_url, mOpt);
        }else{
            ICommon.Util.setVisible(mRoot, R.id.ll_pic, View.GONE);
        }

    }

    //学校 UI 更新
    public void updateSchoolUI(XTBean.XTInfo info){
        if (info == null){
            _log("updateSchoolUI bean == null");
            return;
        }
        ICommon.Util.setVisible(mRoot, R.id.ll_subject, View.GONE);
        ICommon.Util.setVisible(mRoot, R.id.ll_pic, View.GONE);
        mTvCourseTitle.setText(info.name);
        mTvDesc.setText(info.des);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mIvPic:
                new BaseFragment.Builder(this,new ImageFrag()).with("data",mUrl).show();
                break;
            default:
                // Any other click goes to TitleFrag's handling.
                super.onClick(v);
                break;
        }
    }
}
