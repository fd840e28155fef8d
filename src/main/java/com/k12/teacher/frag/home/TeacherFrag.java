/*
 * Shows one teacher's profile and lets the user follow or unfollow the teacher, open all comments,
 * or add an evaluation. The teacher comes in one of three ways: from the "id" argument through a
 * request in httpTeacher; from ShareData's teacher id when there are no arguments; or handed in
 * directly through updateUI(TeacherBean). Each path that gets a bean stores it in mTeaInfo and
 * ends in the private updateUI, which switches between the empty view and the content and fills
 * the fields. A follow tap flips attent_status and the button locally first, then httpCollect
 * sends the request; on a server error httpCollect resets the text and icon from the stored status
 * and shows a toast.
 */
package com.k12.teacher.frag.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.live.ShareData;
import com.k12.teacher.utils.CourseUtil;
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

import z.frame.BaseFragment;
import z.frame.ICommon;

/**
 * 教师介绍
 * 
 */
public class TeacherFrag extends TitleFrag implements IAct {

	public static final int  FID 	 = 7800;
	
	//http 
	public static final int  Http_Teacher 	 = 7801;
	public static final int  Http_Collect 	 = 7802;
	
	
	private LinearLayout mLlRoot,mLlFollow;//关注父布局
	private RelativeLayout mRlEmpty;
	private RecycleImageView mIvPhoto;//教师头像
	private CustomTextView mTvName;  //老师的姓名
	private CustomTextView mTvArea,mTvSubject,mTvCertificate,mTvIntroduce,mTvType,mTvAuthentication,mTvTeacherNum;  //老师的地区
	private CustomTextView mTvCommentNum;  //评论条数
	private CustomTextView mTvFollowNum;  //关注/取消关注
	private RatingBar mRbar;//老师的等级
	private ImageView mIvFollow;//关注按钮
	
	/**
	 * Null until a teacher is loaded; the private updateUI uses null to show the empty view
	 * instead of the content.
	 */
	private TeacherBean mTeaInfo;
	private DisplayImageOptions mOptPhoto;
	/**
	 * Sent as teacher_id by both requests; it is set from the "id" argument or by initFragData.
	 */
	private String mTeacherId;
	
	/**
	 * 默认进入类型
	 * 0 启动activity 需要请求
	 * 1 主页面的比如老师tab, 直接有老师信息的实体
	 */
	private int mEnterType = 0;
	
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	    	// The view is built once; on later calls the same root is returned without running
	    	// initView or initData again.
	    	if (mRoot == null) {
	    		mRoot = inflater.inflate(R.layout.frg_home_teacherinfo, null);
	    		setTitleText("老师介绍");
		        initView();
		        initData();
			}
			return mRoot;
		}
	    
	    private void initView() {
	    	
	    	mIvPhoto = (RecycleImageView)findViewById(R.id.mIvPhoto); //老师的头像
	    	mTvName = (CustomTextView)findViewById(R.id.mTvName); //获取老师的姓名
	    	mTvCommentNum = (CustomTextView)findViewById(R.id.mTvCommentNum); //评论
	    	mTvFollowNum = (CustomTextView)findViewById(R.id.mTvFollowNum); //关注/取消关注
	    	mRbar = (RatingBar)findViewById(R.id.mRbar); //老师的等级
	    	mIvFollow = (ImageView)findViewById(R.id.mIvFollow); //关注按钮
	    	
	    	mTvArea = (CustomTextView)findViewById(R.id.mTvArea); //区域
	    	mTvSubject = (CustomTextView)findViewById(R.id.mTvSubject); //学科
	    	mTvCertificate = (CustomTextView)findViewById(R.id.mTvCertificate); //证书
	    	mTvIntroduce = (CustomTextView)findViewById(R.id.mTvIntroduce); //介绍
	    	
	    	mTvType = (CustomTextView)findViewById(R.id.mTvType); //等级 普通/专业
	    	mTvAuthentication = (CustomTextView)findViewById(R.id.mTvAuthentication);// 认证
	    	mTvTeacherNum = (CustomTextView)findViewById(R.id.mTvTeacherNum); //老师编号
	    	mRlEmpty = (RelativeLayout)findViewById(R.id.mRlEmpty);
	    	mLlRoot = (LinearLayout)findViewById(R.id.mLlRoot);
	    	mLlFollow = (LinearLayout)findViewById(R.id.mLlFollow);
	    	
		}
	    
		private void initData() {
			Bundle bundle = getArguments();
			// With no arguments, the rest of initData is skipped: the photo options and the follow
			// click listener are not set on this path, and the shared id is loaded through
			// initFragData.
			if(bundle == null){
				//没有参数时取共享的老师id
				String teaId = ShareData.instance().mTeacherId;
				if(!TextUtils.isEmpty(teaId)){
					//初始化数据
					initFragData(teaId);
				}
				return;
			}
			//加载图片的资源防止没加载图片的
			mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200));
			mTeacherId = bundle.getString("id");
			mEnterType = bundle.getInt("type",0);
			
			mLlFollow.setOnClickListener(this);
			mLlFollow.setVisibility(View.INVISIBLE);
			// Type 1 callers are expected to supply the bean through updateUI(TeacherBean), so no
			// request is sent.
			if(mEnterType == 0){//需要请求老师信息
				httpTeacher(true);
			}
			
		}
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if(viewId == R.id.mLlFollow){
				//关注/取消关注该老师
				boolean isF = mTeaInfo.attent_status == 0;
				int textId =R.string.tea_follow;
				int followVis = View.VISIBLE;
				if(isF){
					textId = R.string.tea_follow_null;
					followVis = View.GONE;
				}
				mIvFollow.setVisibility(followVis);
				// The status and the button change before the request, so the tap shows at once;
				// httpCollect's error branch then reads this new status.
				mTeaInfo.attent_status = isF?1:0;
				
				mTvFollowNum.setText(textId);
				
				//请求修改关注状态
				httpCollect();
				
			}else	
		   if(viewId == R.id.mTvAddEvaluate){
			   //增加评价
			   new BaseFragment.Builder(this, new AddEvaluateFrag()).with(AddEvaluateFrag.kTeacherId,mTeacherId).show();
			   
		   }else
			if(viewId == R.id.mTvCommentNum){
				//所有评论列表
				if(mTeaInfo ==null)return;
				// Opens all comments for the loaded teacher; before a teacher is loaded the tap is
				// ignored.
				new BaseFragment.Builder(this, new CommentListFrag()).with("id", mTeaInfo.teacher_id).show();
			}else if (viewId == R.id.mRlEmpty) {// 页面刷新
				// The empty view doubles as a retry button, hiding itself and requesting again.
				mRlEmpty.setVisibility(View.INVISIBLE);
				httpTeacher(true);
			} else {
				super.onClick(v);
			}
		}
	
		public void httpTeacher(boolean isFirst) {

			if (!NetUtil.checkNet(getActivity())) {
				showShortToast(getResources().getString(R.string.net_error));
				return;
			}
			// isFirst only decides whether the progress dialog opens; initFragData passes false,
			// so that load shows no dialog.
			if (isFirst) {
				PTDialogProfig.showProgressDialog(getActivity());
			}
			PTPostObject obj = new PTPostObject();
			obj.addParams("teacher_id", mTeacherId);

			PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryTeacherInfo,
					obj, new ObjNetData<TeacherBean>() {

						@Override
						public void onResponse(NetModel<TeacherBean> response) {
							PTDialogProfig.dissMissDialog(getActivity());
							// A non-zero errorcode changes nothing on screen and shows no toast;
							// only the dialog closes.
							if (response.getErrorcode() == 0) {
								
								mTeaInfo = response.getModel();
								updateUI();
								
							}
						}

						@Override
						public void onError(Call call, Exception e, int errorCode) {
							PTDialogProfig.dissMissDialog(getActivity());
							// If no teacher was loaded before, this shows the empty view, which
							// the user can tap to retry.
							updateUI();
							PTTools.toast(getActivity(), "网络错误");
						}
					});

		}
		public void httpCollect() {

			if (!NetUtil.checkNet(getActivity())) {
				showShortToast(getResources().getString(R.string.net_error));
				return;
			}
			PTPostObject obj = new PTPostObject();
			// Only teacher_id is sent; the status set in onClick is not part of the request.
			obj.addParams("teacher_id", mTeacherId);

			PTHttpManager.getInstance().postHttpData(ContantValue.F_AttentTeacher,
					obj, new ObjNetData<TeacherBean>() {

						@Override
						public void onResponse(NetModel<TeacherBean> response) {
							// The redraw reads mTeaInfo, whose status onClick has already flipped.
							if (response.getErrorcode() == 0) {
								//更新UI
								updateUI();
							}else{//失败
								String errMsg = "";
								//关注
								int textId =R.string.tea_follow;
								int followVis = View.GONE;
								// attent_status here already holds the value onClick set; for
								// example, 0 gives the tea_follow text, a hidden icon and the
								// follow-failed message.
								if(mTeaInfo.attent_status==0){
									errMsg = "关注老师失败";
								}else{
									textId = R.string.tea_follow_null;
									errMsg = "取消关注老师失败";
									followVis = View.VISIBLE;
								}
								mIvFollow.setVisibility(followVis);
								mTvFollowNum.setText(textId);
								// The server's message is preferred, with the local message used
								// when it is empty.
								showShortToast(!TextUtils.isEmpty(response.getErrormessage())?response.getErrormessage():errMsg);
							}
						}

						@Override
						public void onError(Call call, Exception e, int errorCode) {
							// On a network error only the toast appears; the status and the button
							// keep the state onClick gave them.
							PTTools.toast(getActivity(), "网络错误");
						}
					});

		}
		
		/**
		 * 直接修改数据修改传值
		 */
		public void initFragData(String teaId) {
			// Hides the title bar, as updateUI(TeacherBean) also does, then loads without a
			// progress dialog.
			ICommon.Util.setVisible(mRoot, R.id.RlTitle, View.GONE);
			mTeacherId = teaId;
			httpTeacher(false);
		}
		
		public void updateUI(TeacherBean tInfo) {
			ICommon.Util.setVisible(mRoot, R.id.RlTitle, View.GONE);
			// A null bean still hides the title bar but leaves mTeaInfo and the fields as they
			// were.
			if(tInfo == null){//没有老师的信息
				return;
			}
			mTeaInfo = tInfo;
			updateUI();
		}
		
		private void updateUI(){
			// With no teacher, only the empty view and the content visibility change; the fields
			// are not touched.
			if(mTeaInfo == null){
				mRlEmpty.setVisibility(View.VISIBLE);
				mLlRoot.setVisibility(View.GONE);
				return;
			}else{
				mRlEmpty.setVisibility(View.GONE);
				mLlRoot.setVisibility(View.VISIBLE);
			}
			
			
			mTvArea.setText(mTeaInfo.area);//区域
			mTvName.setText(mTeaInfo.teacher_name);//老师的姓名
			mTvTeacherNum.setText(mTeaInfo.teacher_no);//老师的编号 
			// The subject goes through CourseUtil.getSubject here, while the group-course rows
			// show the raw subject value.
			mTvSubject.setText(CourseUtil.getSubject(mTeaInfo.subject)+" | "+mTeaInfo.period); //学科
			
			//认证
			String typeName = null;
			int typeBg = R.drawable.btn_rectangle_gray6;
			// Same mapping as the group-course rows; for example, type 2 gives "特约" on the red
			// background, and an unknown type leaves null text on gray.
			if (mTeaInfo.teacher_cert_type == 0) {// 普通认证
				typeName = "普通";
			} else if (mTeaInfo.teacher_cert_type == 1) {// 专业认证
				typeName = "专业";
				typeBg = R.drawable.btn_rectangle_yellow2;
			} else if (mTeaInfo.teacher_cert_type == 2) {//特约认证
				typeName = "特约";
				typeBg = R.drawable.btn_rectangle_red2;
			}
			mTvType.setText(typeName);
			mTvType.setBackgroundResource(typeBg);
			
			//关注
			if(mTeaInfo.attent_status == 1){////是否关注老师  1已关注 0未关注
				mTvFollowNum.setText("取消关注");
				mIvFollow.setVisibility(View.GONE);
			}else{
				mTvFollowNum.setText("关注");
				mIvFollow.setVisibility(View.VISIBLE);
			}
			
			//老师的头像
			mIvPhoto.init(mTeaInfo.teacher_head_img_url, mOptPhoto);
			//老师的等级
			mRbar.setRating(mTeaInfo.getTeacher_stars());
			//评论
			mTvCommentNum.setText(mTeaInfo.comment_num+"评论");
			//证书
			mTvCertificate.setText(mTeaInfo.honor_cert);
			//介绍
			mTvIntroduce.setText(mTeaInfo.intro);
			//认证
			mTvAuthentication.setText(mTeaInfo.teacher_cert_type==0? "普通" : 
				(mTeaInfo.teacher_cert_type==1?"专业":"特约"));
		}
}
