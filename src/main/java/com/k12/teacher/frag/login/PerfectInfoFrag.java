/*
 * Lets a teacher fill in or edit a profile: name, gender, city, school, grade range, subject,
 * certificate, honors, intro and avatar. onCreateView builds the view once; initData reads the
 * "type" argument, prefills fields from the stored user through updateUI and builds a two-level
 * grade picker. Choices made on other screens come back through handleAction, which sets mCityId,
 * mSubjectInt or mCertUrl for httpSave to send. A picked avatar is uploaded by httpUpload first,
 * and the returned file_url becomes mResultUrl for the next save. Each change calls handleAction
 * with IA_Input and value 0 to restyle the save button.
 */
package com.k12.teacher.frag.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.CityBean;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.school.SchoolBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.FileCenter;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.subscribe.SelectSubjectFrag;
import com.k12.teacher.net.IKey;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.utils.EditListener;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.DateTool;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTGetImgTool;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12.teacher.utils.PicSelect;
import com.k12.teacher.view.CustomButton;
import com.k12.teacher.view.CustomEditText;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.pickerview.OptionsPickerView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;

public class PerfectInfoFrag extends TitleFrag implements IAct, IKey {
	public final static int FID = 4300;
	/**
	 * Ids derived from FID are 4301, 4302 and 4303; IA_UserInfoRefresh is broadcast after a
	 * successful save in edit mode.
	 */
	public static final int IA_UserInfoRefresh = FID + 1,Http_Info = FID + 2,Http_Photo = FID + 3;
	public static final int IA_Period = FID + 4 ;

	private RecycleImageView mIvPhoto;
	private CustomEditText mEtNickName,mEtSchool,mEtHonor,mEtDesc;
	private CustomTextView mTvCity,mTvSex,mTvHint;
	private CustomTextView mTvCertificate,mTvSubject,mTvPeriod;

	private CustomButton mBtnSave;

	/**
	 * Also decides, after a successful save, whether to broadcast a refresh (1) or notify the
	 * activity with 120 (0).
	 */
	private int mType ; // 0 第一次，  1 其他
	private PicSelect mPic;
	private OptionsPickerView mPkvPeriod;
	/**
	 * Gender codes come from onClick: 1 for tv_man, 2 for tv_women, 3 for tv_Secret; updateUI
	 * replaces the default with the stored gender.
	 */
	private int mSex = 1;

	private EditListener mNameL = new EditListener(), mSchoolL = new EditListener()
			,mHonorL = new EditListener();

	/**
	 * Holds "1" to "12" as the lower bounds of the grade range.
	 */
	private ArrayList<String> mOptLowList = new ArrayList<>();
	/**
	 * Entry i holds the upper bounds from i+1 to 12, so the chosen upper bound is never below the
	 * lower one.
	 */
	private ArrayList<ArrayList<String>> mOptHigList = new ArrayList<>();
	/**
	 * mResultUrl is the server avatar URL, starting as the stored one; mImgUrl is the local
	 * cropped file; mCertUrl comes from CertFrag.
	 */
	private String mPeriodLow,mPeriodHig,mCityId,mResultUrl,mImgUrl,mCertUrl;
	private int mSubjectInt = 0 ;
	private PopupWindow mPopWin;
	private DisplayImageOptions mOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing mRoot means views, listeners and the picker are set up only once, even if the
		// view is requested again.
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_perfectinfo, null);
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView() {
		mTvSex = (CustomTextView) findViewById(R.id.mTvSex);
		mTvCity = (CustomTextView) findViewById(R.id.mTvCity);
		mTvHint = (CustomTextView) findViewById(R.id.mTvHint);

		mEtNickName = (CustomEditText) findViewById(R.id.mEtNickName);
		mEtSchool = (CustomEditText) findViewById(R.id.mEtSchool);

		mTvPeriod = (CustomTextView) findViewById(R.id.mTvPeriod);
		mTvSubject = (CustomTextView) findViewById(R.id.mTvSubject);
		mTvCertificate = (CustomTextView) findViewById(R.id.mTvCertificate);

		mEtHonor = (CustomEditText) findViewById(R.id.mEtHonor);
		mEtDesc = (CustomEditText) findViewById(R.id.mEtDesc);

		mBtnSave = (CustomButton) findViewById(R.id.mBtnSave);
		mIvPhoto = (RecycleImageView) findViewById(R.id.mIvPhoto);
	}

	private void initData() {
		// Callbacks are registered before the argument check; without arguments the title, prefill
		// and picker are skipped, leaving mPkvPeriod null, which onClick checks.
		registerLocal(CityFrag.IA_City);
		registerLocal(SelectSubjectFrag.IA_Subject);
		registerLocal(CertFrag.IA_CertUrl);
		Bundle bun = getArguments();
		if(bun==null)
			return;
		mType = bun.getInt("type", 0) ;

		setTitleText(mType == 0 ?"完善资料":"编辑个人资料" );
		mTvHint.setVisibility((mType == 0?View.VISIBLE:View.INVISIBLE));

		mNameL.init(mRoot,R.id.mEtNickName,R.id.iv_nickName_x);
		mSchoolL.init(mRoot, R.id.mEtSchool, R.id.iv_school);
		mHonorL.init(mRoot,R.id.mEtHonor,R.id.iv_honor);
		mNameL.setFragmet(this);
		mSchoolL.setFragmet(this);
		mHonorL.setFragmet(this);

		mOptions = ImageLoderUtil.setImageRoundLogder(R.mipmap.ic_my_photo, 300);
		mPic = new PicSelect(this);
		mPic.setFile(FileCenter.getDFile("image.jpg"));
		updateUI();
		initPickViewData() ;
		initPickView() ;
	}

	private void updateUI() {
		UserBean user = IUser.Dao.getUser();
		if(user==null)
			return ;
		mTvCity.setText(user.city_name);
		mEtNickName.setText(user.name);
		mEtSchool.setText(user.school);
		mTvSex.setText(CourseUtil.getSex(user.getGenderInt()));

		mIvPhoto.init(user.head_img_url, mOptions);
		// A user with no period values shows none, so the empty-period check in httpSave asks for
		// one.
		mTvPeriod.setText(TextUtils.isEmpty(user.period_low) ? "" : user.period_low+"-"+user.period_high);
		mTvSubject.setText(CourseUtil.getSubject(user.subject));
		mTvCertificate.setText(CourseUtil.getCreat(user.cert_result));
		mEtHonor.setText(user.honor);
		mEtDesc.setText(user.intro);

		// Copies stored values into the fields httpSave sends, so values the user does not touch
		// are resent unchanged.
		mResultUrl = user.head_img_url ;
		mPeriodLow = user.period_low ;
		mPeriodHig = user.period_high ;
		mSubjectInt = user.subject ;
		mSex = user.getGenderInt();
		mCityId = user.city_id ;
		// First-time mode (0) starts with the yellow button, edit mode (1) with the gray one until
		// something changes.
		setBtnColor(mType);
	}

	public void initPickViewData(){
		// Produces mOptHigList[0] = "1".."12" and mOptHigList[3] = "4".."12", so an equal lower
		// and upper bound is allowed.
		for (int i = 1; i < 13; i++)
			mOptLowList.add(i+"");

		for(int i=1;i<=mOptLowList.size();i++){
			ArrayList<String> tmp = new ArrayList<>();
			for(int y = i; y < 13; y++){
				tmp.add(y+"");
			}
			mOptHigList.add(tmp);
		}

	}

	public void initPickView(){
		mPkvPeriod = new OptionsPickerView.Builder(mRoot.getContext(), new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int low, int high, int option3,View v) {
				// The second index is relative to the lower bound's sublist: low 3 and high 2 give
				// "4" and "6", shown as "4 - 6".
				mPeriodLow = mOptLowList.get(low) ;
				mPeriodHig = mOptHigList.get(low).get(high) ;
				_log("mPeriodLow="+mPeriodLow+" ,mPeriodHig="+mPeriodHig);
				mTvPeriod.setText(mPeriodLow +" - "+mPeriodHig);
			}
		}).setTitleText("请选择学段范围")
				.setContentTextSize(20)
				.setDividerColor(mRoot.getResources().getColor(R.color.gray_eeeeee))
				.setSelectOptions(0, 0)
				.isCenterLabel(false)
				.setLabels("", "", "")
				.setBackgroundId(0x66000000)
				.build();

		mPkvPeriod.setPicker(mOptLowList, mOptHigList);//二级选择器
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mRlCity:
			new BaseFragment.Builder(this, new CityFrag()).show();
			break;
		case R.id.tv_Secret:
			setSex(3);
			break;
		case R.id.tv_man:
			setSex(1);
			break;
		case R.id.tv_women:
			setSex(2);
			break;
		case R.id.mIvPhoto:
			// The crop listener is set before the picker opens so the cropped path can reach it;
			// if the file cannot be decoded, nothing is shown or uploaded.
			PTGetImgTool.setCroplistener(new PTGetImgTool.PTCropImgListener() {
				@Override
				public void getCropComImg(String path) {
					mImgUrl = path;
					Bitmap bitmap = BitmapFactory.decodeFile(mImgUrl);
					if (bitmap == null)
						return;
					mIvPhoto.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 300, 0));
					httpUpload();
				}
			});
			PTGetImgTool.getImg(getActivity(), 1, true, true,1,
					1, PhoneInfo.getPhoneWidth(getActivity()), PhoneInfo.getPhoneWidth(getActivity()));
			break;
		case R.id.mRlSex: 	{
			showSex();
		}
			break;
		case R.id.bt_cancel:
			if(mPopWin!=null)
				mPopWin.dismiss();
			break;
		case R.id.mBtnSave:
			httpSave();
			break;
		case R.id.mTvSubject:
			new BaseFragment.Builder(mRoot.getContext(), SecondAct.class,9500).show();
			break;
		case R.id.mTvPeriod:
			if(mPkvPeriod==null)
				return;
			mPkvPeriod.show();
			break;
		case R.id.mTvCertificate:
			new BaseFragment.Builder(mRoot.getContext(), SecondAct.class,10200).show();
			// falls through to the default handling
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Closes the gender popup, stores the code used by httpSave and marks the form as changed.
	 */
	private void setSex(int sex){
		if(mPopWin!=null)
			mPopWin.dismiss();
		mSex = sex ;
		mTvSex.setText(CourseUtil.getSex(sex));
		handleAction(EditListener.IA_Input, 0,null);
	}

	/**
	 * Returns true only when the whole string is ASCII letters and digits, e.g. "abc123"; httpSave
	 * rejects such a school name, and any other character makes it pass.
	 */
	private boolean isLetterDigitOrChinese(String str) {
		String regex = "^[a-z0-9A-Z]+$";
		return str.matches(regex);
	}

	/**
	 * Each check toasts and returns at the first failure, so no request is sent unless all pass.
	 */
	private void httpSave() {
		if(!NetUtil.checkNet(getActivity())){
			showShortToast(getResources().getString(R.string.net_error));
			return ;
		}
		String name = mNameL.getTrimString();
		if (TextUtils.isEmpty(name)){
			showShortToast("姓名不能为空");
			return;
		}

		String school = mSchoolL.getTrimString();
		if (TextUtils.isEmpty(school)){
			showShortToast("学校不能为空");
			return;
		}
		if(isLetterDigitOrChinese(school)){
			showShortToast("请输入正确的学校名称");
			return ;
		}

		// Grade range and subject are checked through the displayed text, not through mPeriodLow
		// or mSubjectInt.
		if(TextUtils.isEmpty(mTvPeriod.getText().toString().trim())){
			showShortToast("学段不能为空");
			return ;
		}
		if(TextUtils.isEmpty(mTvSubject.getText().toString().trim())){
			showShortToast("学科不能为空");
			return ;
		}

		if(!NetUtil.checkNet(getActivity())){
			showShortToast(getResources().getString(R.string.net_error));
			return ;
		}

		PTPostObject params = new PTPostObject();
		params.addParams("name",name)
				.addParams("gender",mSex)
				.addParams("city_id",mCityId)
				.addParams("school",school)
				.addParams("period_low",mPeriodLow)
				.addParams("period_high",mPeriodHig)
				.addParams("subject",mSubjectInt);

		//上传头像返回参数
		if(!TextUtils.isEmpty(mResultUrl))
			params.addParams("head_img_url",mResultUrl);

		//上传证书照片
		if(!TextUtils.isEmpty(mCertUrl))
			params.addParams("cert_img_url",mCertUrl);

		//荣誉 资格
		String honor = mHonorL.getTrimString();
		if(!TextUtils.isEmpty(honor))
			params.addParams("honor",honor);

		//介绍
		String dec = mEtDesc.getText().toString().trim();
		if(!TextUtils.isEmpty(dec))
			params.addParams("intro",dec);

		// The progress dialog is dismissed in both the error and the response callback.
		PTDialogProfig.showProgressDialog(getActivity());
		PTHttpManager.getInstance().postHttpData(ContantValue.F_Edit, params,
				new ObjListNetData<SchoolBean>() {
					@Override
					public void onError(Call call, Exception e, int id) {
						PTDialogProfig.dissMissDialog(getActivity());
					}
					@Override
					public void onResponse(ObjListNetData.NetModel<List<SchoolBean>> model) {
						PTDialogProfig.dissMissDialog(getActivity());
						// Shows the server message, or the success text when it is empty, whatever
						// the error code.
						PTTools.toast(getActivity(), PTTools.isEmptyStr(model.getErrormessage()) ? "保存个人信息成功" : model.getErrormessage());
						// On success, edit mode broadcasts the refresh and passes value 1 to gray
						// the button; first-time mode notifies the activity with 120 instead.
						if (model.getErrorcode() == 0) {
							if(mType == 1){
								BaseFragment.broadcast(IA_UserInfoRefresh, 0, null);
								handleAction(EditListener.IA_Input, 1,null);
							} else {
								notifyActivity(120, 0,"");
							}
						}
					}
				});
	}

	private void httpUpload() {
		if(!NetUtil.checkNet(getActivity())){
			showShortToast(getResources().getString(R.string.net_error));
			return ;
		}
		PTPostObject params = new PTPostObject();
		// The file name is the system timestamp followed by a random 0–999 and ".jpg", sent as
		// form field "file".
		PTHttpManager.PTPostFileModel model = new PTHttpManager.PTPostFileModel("file",
				DateTool.getTimestampFromSystemMillion()+ (int)(Math.random() * 1000) + ".jpg",
				new File(mImgUrl));
		List<PTHttpManager.PTPostFileModel> fileModels = new ArrayList<PTHttpManager.PTPostFileModel>();
		fileModels.add(model);
		PTDialogProfig.showProgressDialog(getActivity());
		PTHttpManager.getInstance().postHttpData(ContantValue.F_UploadFile, params, fileModels,
				new ObjNetData<String>() {
					@Override
					public void onError(Call call, Exception e, int id) {
						PTTools.toast(getActivity(), "网络出错");
						PTDialogProfig.dissMissDialog(getActivity());
					}
					@Override
					public void onResponse(ObjNetData.NetModel<String> model) {
						PTDialogProfig.dissMissDialog(getActivity());
						if (model.getErrorcode() == 0) {
							// The response model is parsed as JSON into a Map; only file_url is
							// used, and uploading alone does not save the profile until httpSave
							// runs.
							Map map = (Map) PTTools.getGson().fromJson(model.getModel(),
									Object.class);
							String url = (String) map.get("file_url");
							mResultUrl = url;
							handleAction(EditListener.IA_Input, 0,null);
						} else {
							PTTools.toast(getActivity(), model.getErrormessage());
						}
					}
				});
	}

	/**
	 * The popup is created once and reused, but its content is inflated again on each call, with
	 * the gender and cancel buttons routed to onClick and a tap on the backdrop dismissing it.
	 */
	private void showSex(){
		if(mRoot==null)
			return ;
		final View v = View.inflate(mRoot.getContext(), R.layout.pop_sex_menu, null);
		ICommon.Util.setOnClick(v,R.id.tv_man,this );
		ICommon.Util.setOnClick(v,R.id.tv_women,this );
		ICommon.Util.setOnClick(v,R.id.tv_Secret,this );
		ICommon.Util.setOnClick(v,R.id.bt_cancel,this );
		v.startAnimation(AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.fade_in));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
		if (mPopWin == null) {
			mPopWin = new PopupWindow(mRoot.getContext());
			mPopWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopWin.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			mPopWin.setFocusable(true);
			mPopWin.setOutsideTouchable(true);
		}
		mPopWin.setContentView(v);
		mPopWin.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
		mPopWin.update();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != Activity.RESULT_OK)
			return ;
		if(!NetUtil.checkNet(getActivity())){
			showShortToast("请检查你的网络状况~");
			return ;
		}
	}

	private void dispAvatarAndSend() {
		try {
			mImgUrl = mPic.mPhotoFile.getAbsolutePath();
			Bitmap bitmap = BitmapFactory.decodeFile(mPic.mPhotoFile.getAbsolutePath());
			if (bitmap == null)
				return;
			mIvPhoto.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 300, 0));
			httpUpload();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handleAction(int action, int value, Object obj) {
		// Each selection callback ends by calling itself with IA_Input and value 0, which marks
		// the form as changed.
		switch (action) {
			case IA_Period:
				break;
			case CityFrag.IA_City:  //城市选择回调
				// If obj is not a CityBean, the city stays the same but the button is still
				// restyled.
				if (obj instanceof CityBean) {
					CityBean item = (CityBean) obj;
					if (item == null)
						return;
					mCityId = item.id ;
					mTvCity.setText(item.name);
				}
				handleAction(EditListener.IA_Input, 0,null);
				break;
			case SelectSubjectFrag.IA_Subject:  //学科选择回调
				// The subject code arrives in value and its display text in obj.
				String subject = (String)obj ;
				mSubjectInt = value ;
				mTvSubject.setText(subject);
				handleAction(EditListener.IA_Input, 0,null);
				break;
			case EditListener.IA_Input:  //刷新保存按钮颜色
				setBtnColor(value);
				break;
			case CertFrag.IA_CertUrl:  //上传认证图片回调

				// obj carries the certificate image URL, which httpSave sends as cert_img_url.
				mCertUrl = (String) obj ;
				mTvCertificate.setText("已认证");
				handleAction(EditListener.IA_Input, 0,null);
				break;
			default:
				super.handleAction(action, value, obj);
				break;
		}
	}

	/**
	 * 按钮颜色显示，value用来区分，1为在本页面修改后刷新
	 * @param value
	 */
	private void setBtnColor(int value){
		// Value 0 gives the yellow background (first-time or pending changes), anything else the
		// gray one; the text color is the same in both cases.
		if(value==0){
			mBtnSave.setTextColor(mRoot.getResources().getColor(R.color.selector_greenbtn_white));
			mBtnSave.setBackgroundResource(R.drawable.selector_yellow_btn);
		} else {
			mBtnSave.setTextColor(mRoot.getResources().getColor(R.color.selector_greenbtn_white));
			mBtnSave.setBackgroundResource(R.drawable.selector_gray_btn);
		}
	}

}
