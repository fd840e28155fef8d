/*
 * Drives a form for creating a class, where a teacher enters a name, description and fee, picks a
 * time from a two-wheel date and time picker, and picks a grade range. Each chosen image, whether
 * it arrives through the crop callback or through onActivityResult, is shown rounded in the tapped
 * image view and uploaded at once. The returned URL becomes the cover URL when mPicType is 0, or
 * is appended to mImgUrlList otherwise. Submitting checks the text fields and the time, then posts
 * everything together with the stored URLs and grade keys. On success a dialog offers to edit the
 * new course or close the activity.
 */
package com.k12.teacher.frag.acc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.k12.teacher.R;
import com.k12.teacher.bean.subscribe.DescImgeBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.FileCenter;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.main.HomeFrag;
import com.k12.teacher.utils.DateUtil;
import com.k12.teacher.utils.PTTools.DateTool;
import com.k12.teacher.utils.PTTools.GradeSubjectSelectTools;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTGetImgTool;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12.teacher.utils.PicSelect;
import com.k12.teacher.view.CustomEditText;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PTView.PTDialogView;
import com.k12.teacher.view.pickerview.OptionsPickerView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.JsonTree;

/**
 * Function: 创建微课堂界面
 */
public class CreatMirClassFrag extends TitleFrag {

    public static final int FID = 10500;
    public static final int Http_CreatMirClass = 10502;
    public static final int Http_Photo = 10501;
    public static final int IA_CreatMirClass = 10503;

    private PicSelect mPic;// 发送图片
    /**
     * Routes the next picked image. 0 means mIvCover and mResultUrl, and any other value means
     * mIvCover2 and mImgUrlList. onClick sets it before each pick, and the upload response reads
     * it again when it arrives.
     */
    private int mPicType = 0;
    private RecycleImageView mIvCover, mIvCover2;
    private CustomTextView mTvTime, mTvPeriod;
    private CustomEditText mTvCourseName, mTvMoney;
    private CustomEditText mEtDesc;
    /**
     * mAppointTime first holds the raw picker date plus time, then the year-prefixed form sent on
     * submit. mImgUrl is the local path of the last picked image, and httpUpload sends that file.
     */
    private String period_low, period_high, mResultUrl, mAppointTime, mImgUrl;
    /**
     * Each successful upload for mIvCover2 appends one bean, so picking that image again adds an
     * entry rather than replacing one.
     */
    private ArrayList<DescImgeBean> mImgUrlList = new ArrayList<>();
    private OptionsPickerView mPkvTime;
    private ArrayList<ArrayList<String>> mOptHigList = new ArrayList<>();//年级集合
    //创建mDateList集合用于点击事件返回值，创建mOptDateList加入周几等文字用于显示
    private ArrayList<String> mDateList = new ArrayList<>();
    private ArrayList<String> mWeekList = new ArrayList<>();
    /**
     * Row i here is the display label for raw date i in mDateList, so both lists must stay the
     * same length and order.
     */
    private ArrayList<String> mOptDateList = new ArrayList<>();
    /**
     * Holds one time list per date row, because the picker's second wheel is chosen per
     * first-wheel row.
     */
    private ArrayList<ArrayList<String>> mOptTimeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once and then reused when the fragment view is
        // created again.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_acc_creat_mirclass, null);
            setTitleText("创建微课堂");
            initView();
            // initData builds the picker from mRoot's context, so the root must already be
            // inflated.
            initData();
        }
        return mRoot;
    }


    private void initView() {
        mTvTime = (CustomTextView) findViewById(R.id.mTvTime);
        mTvPeriod = (CustomTextView) findViewById(R.id.mTvPeriod);
        mTvCourseName = (CustomEditText) findViewById(R.id.mTvCourseName);
        mTvMoney = (CustomEditText) findViewById(R.id.mTvMoney);
        mEtDesc = (CustomEditText) findViewById(R.id.mEtDesc);
        mIvCover = (RecycleImageView) findViewById(R.id.mIvCover);
        mIvCover2 = (RecycleImageView) findViewById(R.id.mIvCover2);
    }

    private void initData() {
        mPic = new PicSelect(this);
        mPic.setFile(FileCenter.getDFile("image.jpg"));
        /******  时间选择器数据  *******/
        initPkvTimeData();
        //初始化时间选择器，使两个filter的选择项互相关联
        initPickView();
    }

    public void initPkvTimeData() {
        // The first two rows are labelled today and tomorrow, and later rows show the MM月dd日 date,
        // each with its weekday in brackets.
        mDateList = DateUtil.getFetureDateList(7, "MM月dd日");//日期集合
        mWeekList = DateUtil.getWeekList();//星期集合
        for (int i = 0; i < mDateList.size(); i++) {
            // An empty week list leaves the method before the time lists are built, so the picker
            // gets no rows at all.
            if (mWeekList == null || mWeekList.size() == 0) return;
            if (i == 0) {
                mOptDateList.add("今天(" + mWeekList.get(i) + ")");
            } else if (i == 1) {
                mOptDateList.add("明天(" + mWeekList.get(i) + ")");
            } else mOptDateList.add(mDateList.get(i) + "（" + mWeekList.get(i) + ")");
        }
        ArrayList<String> all_time = new ArrayList<>();
        // Hours 8 to 21 with two slots each give 28 entries, from "8:00" to "21:30".
        for (int i = 8; i < 22; i++) {
            all_time.add(i + ":00");
            all_time.add(i + ":30");
        }
        for (int i = 0; i < mOptDateList.size(); i++) {
            // The same list object is added for every date row, so every day offers identical
            // times.
            mOptTimeList.add(all_time);
        }
    }


    public void initPickView() {
        //条件选择器
        mPkvTime = new OptionsPickerView.Builder(mRoot.getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options, int option2, int option3, View v) {
                //返回的分别是三个级别的选中位置
                String date = mOptDateList.get(options) + mOptTimeList.get(options).get(option2);
                mAppointTime = mDateList.get(options) + " " + mOptTimeList.get(0).get(option2);
                _log("mAppointTime >>>" + mAppointTime);
                mTvTime.setText(date);
            }
        }).setTitleText("请选择上课时间").setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(mRoot.getResources().getColor(R.color.gray_eeeeee))//设置分割线的颜色
                .setSelectOptions(0, 0)//默认选中项
                .isCenterLabel(false)
                .setLabels("", "", "")
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();
        // Both lists must be filled first, which initData ensures by calling initPkvTimeData
        // before this method.
        mPkvTime.setPicker(mOptDateList, mOptTimeList);
    }


    //上传图片
    private void httpUpload() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject postObject = new PTPostObject();
        // The name is the current timestamp followed by a random number from 0 to 999 and ".jpg",
        // so two uploads in the same instant still usually differ.
        PTHttpManager.PTPostFileModel fileModel = new PTHttpManager.PTPostFileModel("file", DateTool.getTimestampFromSystemMillion() + (int) (Math.random() * 1000) + ".jpg", new File(mImgUrl));
        List<PTHttpManager.PTPostFileModel> data = new ArrayList<>();
        data.add(fileModel);
        PTDialogProfig.showProgressDialog(getActivity());
        PTHttpManager.getInstance().postHttpData(ContantValue.F_UploadFile, postObject, data, new ObjNetData<String>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(), "网络出错");
                PTDialogProfig.dissMissDialog(getActivity());
            }

            @Override
            public void onResponse(ObjNetData.NetModel<String> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (response.getErrorcode() == 0) {
                    // The model is a JSON string that Gson turns into a map, from which the
                    // uploaded file's URL is read under file_url.
                    Map<Object, String> map = (Map<Object, String>) PTTools.getGson().fromJson(response.getModel(), Object.class);
                    PTTools.toast(getActivity(), "上传图片成功");
                    String result = map.get("file_url");
                    // mPicType is read when the response arrives, not when the upload started.
                    if (mPicType == 0) {
                        mResultUrl = result;
                    } else {
                        DescImgeBean bean = new DescImgeBean();
                        bean.intro_img_url = result;
                        mImgUrlList.add(bean);
                    }
                } else {
                    PTTools.toast(getActivity(), response.getErrormessage());
                }
            }
        });
    }

    //创建微课堂
    private void httpCreatMicClass() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        //检查课程名称
        String courseName = mTvCourseName.getText().toString().trim();
        // Checks stop at the first gap, in the order name, description, fee, then time. The grade
        // range and the images are not checked.
        if (TextUtils.isEmpty(courseName)) {
            showShortToast("请填写课程名称");
            return;
        }
        //检查课程描述
        String desc = mEtDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            showShortToast("请填写课程描述");
            return;
        }
        //费用
        String fee_scale = mTvMoney.getText().toString().trim();
        if (TextUtils.isEmpty(fee_scale)) {
            showShortToast("请填写费用");
            return;
        }
        // Only the picker's select listener sets this value, so the time must be picked before
        // submitting.
        if (mAppointTime == null) {
            PTTools.toast(getActivity(), "请选择日期");
            return;
        }
        // Conversion runs only while the value still contains 月, so a second submit after a failed
        // request does not prepend the year again. Example: "03月05日 8:30" becomes "<year>-03-05
        // 8:30", with the next year for a January day picked in December.
        if (mAppointTime.contains("月")) {
            mAppointTime = DateUtil.getYear(mAppointTime) + "-" + mAppointTime.replace("月", "-").replace("日", "");
        }

        // params
        PTDialogProfig.showProgressDialog(getActivity());
        // mResultUrl, period_low and period_high are still null if no cover or grade range was
        // chosen. mImgUrlList is serialized as a JSON array even when it is empty.
        PTPostObject postObject = new PTPostObject()
                .addParams("course_time", mAppointTime)//上课时间
                .addParams("course_name", courseName)//课程名称
                .addParams("course_des", desc)//课程描述
                .addParams("cover_img_url", mResultUrl)//封面图片
                .addParams("intro_img_json_array", JsonTree.toJSONString(mImgUrlList))//课程介绍图片的 JSON 数组
                .addParams("period_low", period_low)//课程适用学段起始年级
                .addParams("period_high", period_high)//课程适用学段结束年级
                .addParams("fee_scale", fee_scale);//费用

        PTHttpManager.getInstance().postHttpData(ContantValue.F_PublishWkt, postObject, new ObjNetData<Object>() {
            @Override
            public void onResponse(ObjNetData.NetModel<Object> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (response.getErrorcode() == 0) {
                    // A successful model is treated as a map, and the new course's id is read from
                    // it for both dialog buttons.
                    Map<String, String> map = (Map) response.getModel();
                    final String course_id = map.get("course_id");
                    final PTDialogView dialogView = new PTDialogView(getActivity());
                    // The dialog cannot be cancelled, so the user must leave through one of its
                    // two buttons.
                    dialogView.setCancelable(false);
                    View dialog = getActivity().getLayoutInflater().inflate(R.layout.publish_wkt_ok_aler, null);
                    Button goBackEdit = (Button) dialog.findViewById(R.id.goBackEdit);
                    Button goCheckBtn = (Button) dialog.findViewById(R.id.goCheckBtn);
                    goBackEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogView.dismiss();
                            // Opens the edit screen for the course that was just created, passing
                            // course_id.
                            new BaseFragment.Builder(CreatMirClassFrag.this, new EditMirClassFrag()).with("course_id", course_id).show();
                        }
                    });
                    goCheckBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogView.dismiss();
                            getActivity().finish();
                            // The tab switch is broadcast after the activity is asked to finish, so
                            // other screens can react to the new course.
                            BaseFragment.broadcast(HomeFrag.IA_SwitchTab, 0, null);
                        }
                    });
                    dialogView.showDialog(dialog);
                } else {
                    PTTools.toast(getActivity(), response.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Unlisted ids fall through to TitleFrag's click handling.
        switch (view.getId()) {
            case R.id.mBtnSubmit:
                httpCreatMicClass();
                break;
            case R.id.mIvCover:
                mPicType = 0;
                getLocalImg();
                break;
            case R.id.mIvCover2:
                mPicType = 1;
                getLocalImg();
                break;
            case R.id.mTvPeriod:
                GradeSubjectSelectTools s = new GradeSubjectSelectTools(getActivity());
                s.showGradeView(new GradeSubjectSelectTools.ThreeSelectListener() {
                    @Override
                    public void threeSelectResult(GradeSubjectSelectTools.SelectItemModel first_level, GradeSubjectSelectTools.SelectItemModel second_level, GradeSubjectSelectTools.SelectItemModel third_level) {
                        // Only the second and third levels are used, as the start and end grade
                        // keys. The first level is ignored.
                        period_low = second_level.key;
                        period_high = third_level.key;
                        String grade = GradeSubjectSelectTools.getGradeNameById(second_level.key) + " - " + GradeSubjectSelectTools.getGradeNameById(third_level.key);
                        mTvPeriod.setText(grade);
                    }
                });
                break;
            //点击弹出时间选择器
            case R.id.mTvTime:
                // Returns quietly if the picker was never built.
                if (mPkvTime == null) return;
                mPkvTime.show();
                // Hides the soft keyboard so it does not cover the picker.
                PTTools.hideSoftKeyBoard(getActivity());
                break;
            default:
                super.onClick(view);
        }
    }

    //获取图片
    private void getLocalImg() {
        // The listener is registered before the picker starts. If the cropped file cannot be
        // decoded, mImgUrl is still updated, but nothing is shown or uploaded.
        PTGetImgTool.setCroplistener(new PTGetImgTool.PTCropImgListener() {
            @Override
            public void getCropComImg(String filePath) {
                mImgUrl = filePath;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null)
                    return;
                RecycleImageView ivResult = mPicType == 0 ? mIvCover : mIvCover2;
                ivResult.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 10, 0));
                httpUpload();
            }
        });
        // Passes the screen width and height as the last two arguments.
        PTGetImgTool.getImg(getActivity(), 1, true, true, 1, 1, PhoneInfo.getPhoneWidth(getActivity()), PhoneInfo.getPhoneHeight(getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here before mPic is consulted.
        if (resultCode != Activity.RESULT_OK)
            return;
        int result = mPic.onActivityResult(requestCode, resultCode, data);
        _log("result >>>" + result);
        // Only results 0 and 1, with mPic.mType 0, lead to display and upload. Other results are
        // only logged.
        switch (result) {
            case 0:
            case 1:
                if (mPic.mType == 0)
                    dispAvatarAndSend();
                break;
        }
    }

    //显示头像并发送头像到服务器
    private void dispAvatarAndSend() {
        try {
            // Follows the same show-then-upload flow as the crop callback, but reads the file from
            // mPic.mPhotoFile.
            mImgUrl = mPic.mPhotoFile.getAbsolutePath();
            Bitmap bitmap = BitmapFactory.decodeFile(mPic.mPhotoFile.getAbsolutePath());
            if (bitmap == null)
                return;
            RecycleImageView ivResult = mPicType == 0 ? mIvCover : mIvCover2;
            ivResult.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 10, 0));
            httpUpload();
        } catch (Exception e) {
            // Any failure is only printed, and no upload starts.
            e.printStackTrace();
        }
    }
}
