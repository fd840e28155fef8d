/*
 * Holds the state of the class being taught as one process-wide instance, which fragments read
 * through instance(). init fills it from a Bundle whose classType selects how the JSON under
 * "data" is parsed. destroy drops the instance, so the next instance() starts empty. LiveMsgFrag
 * compares mCourseId with incoming notices.
 */
package com.k12.teacher.frag.live;

import android.os.Bundle;

import com.k12.teacher.bean.acc.RealTimeBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.bean.subscribe.LiveBean;
import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.MicClassListBean;
import com.k12.teacher.bean.subscribe.SubInfoBean;
import com.k12.teacher.bean.subscribe.SubscribeListBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.core.IAct;

import z.frame.JsonTree;

/**
 * 用于在各个fragment之间共享数据
 */
public class ShareData implements IAct {

	/**
	 * Bundle keys; init reads ClassType, and an absent key gives 0, which init rejects.
	 */
	public static final String ClassType = "classType";
    public static final String PlayType = "playType";
	
	// 实时
	public static final int ClassType_Realtime = 1;
	// 一对一
	public static final int ClassType_Sub1v1 = 2;
	// 2-3对战  （同普通约课）
	public static final int ClassType_SubFight = 3;
	// 在线视频点播课  （直播）
	public static final int ClassType_MirClass = 4;
	// 校园课程 （校园通）
	public static final int ClassType_School = 5;

	public String mCourseId;	// 课程id
	public int mClassType;		// 课程类型（实时课，约课，直播, 校园课）
	public RealTimeBean.RealTimeInfo mRealtimeInfo;	// 当前实时课信息
	public SubInfoBean mSubscribeBean;				// 当前约课信息
	public MicClassBean mMicClassBean;				// 当前直播课信息
    public XTBean mSchoolBean;                      // 当前校园课程信息
	public LiveBean mLiveBean;						// 当前直播数据 约课/实时课/直播
	public String mTeacherId;						// 当前上课老师id
	public String mAmount;							// 直播聊币金额

	public boolean isHorizontal = false;
	/**
	 * 本次登录课程密码
	 */
	public String mPassword;

	/**
	 * 当前教师信息
	 */
	public TeacherBean mTeacherBean;

	private static ShareData inst;

	/**
	 * Created on first use; the same object is returned until destroy.
	 */
	public static ShareData instance(){
		if(inst == null){
			inst = new ShareData();
		}
		return inst;
	}
	
	public static void destroy(){
		if(inst != null){
			inst = null;
		}
	}
	
	/**
	 * Returns false for an unknown type, unparsable data or a missing info block. Fields are
	 * assigned as parsing goes, so a false return can leave mLiveBean or an info bean already
	 * replaced. Fields belonging to other class types are never cleared.
	 */
	public boolean init(Bundle b){
		mClassType = b.getInt(ClassType,0);
		switch (mClassType) {
		case ClassType_Realtime:{
			RealTimeBean.RealTimeList bean = JsonTree.getObject(b.getString("data"), RealTimeBean.RealTimeList.class);
			if(bean == null)return false;
			mRealtimeInfo = bean.jsw_info;
			mLiveBean = bean.live_info;
			if(mRealtimeInfo == null)return false;
			mCourseId = mRealtimeInfo.course_id;
			// 实时课只将老师id提前存好
			mTeacherId = mRealtimeInfo.user_id;
		} break;
		case ClassType_Sub1v1:
		case ClassType_SubFight:{
			SubscribeListBean.SubList bean = JsonTree.getObject(b.getString("data"), SubscribeListBean.SubList.class);
			if(bean == null)return false;
			mSubscribeBean = bean.yyw_info;
			mLiveBean = bean.live_info;
			if(mSubscribeBean == null)return false;
			if(!checkTeacher(bean.teacher_info))return false;
			mCourseId = mSubscribeBean.course_id;
		} break;
		case ClassType_MirClass:{
			MicClassListBean.MicClassList bean = JsonTree.getObject(b.getString("data"), MicClassListBean.MicClassList.class);
			if(bean == null)return false;
			mMicClassBean = bean.wkt_info;
			mLiveBean = bean.live_info;
			if(mMicClassBean == null)return false;
			if(!checkTeacher(bean.teacher_info))return false;
			mCourseId = mMicClassBean.course_id;
		} break;

        // School courses set only mSchoolBean; mCourseId and mTeacherId keep whatever an earlier
        // init stored.
        case ClassType_School: {
        	XTBean bean = JsonTree.getObject(b.getString("data"), XTBean.class);
            if (bean == null) return false;
            mSchoolBean = bean;
        }break;
		default:
			return false;
		}
		
		return true;
	}

	/**
	 * 记下上课老师（点赞等要用老师id）；校验老师信息是否符合要求，目前总是通过
	 */
	private boolean checkTeacher(TeacherBean info) {
		// A null teacher_info leaves mTeacherBean and mTeacherId unchanged, and the class still
		// passes.
		if (info != null) {
			mTeacherBean = info;
			mTeacherId = info.teacher_id;
		}
		return true;
	}
}
