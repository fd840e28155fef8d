/*
 * Loads an existing micro-class course by the "course_id" argument, fills the form from the server
 * reply and lets the teacher change the time, the grade range, the description and two images
 * before posting everything to the edit endpoint. Picking an image shows it at once and uploads it
 * straight away. The returned URL goes to mResultUrl (cover) or mImgUrlList (intro), chosen by
 * mPicType, which must be set before the picker opens. The time picker is built from lists that
 * initPkvTimeData fills, so that method must run first. A successful submit finishes the activity
 * and broadcasts IA_CreatMirClass.
 */
package com.k12.teacher.frag.acc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.k12.teacher.R;
import com.k12.teacher.bean.subscribe.DescImgeBean;
import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.MicClassListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.FileCenter;
import com.k12.teacher.core.TitleFrag;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.JsonTree;

public class EditMirClassFrag extends TitleFrag {
    public static final int FID = 10501;
    private static final int Http_MicInfor = 1928; // 获取微课堂
    public static final int Http_EditOK = 91273; // 编辑微课堂成功
    public static final int Http_Photo = 10502; // 上传照片
    /**
     * Camera/gallery helper; its result comes back through onActivityResult and is written to the
     * file set in initData.
     */
    private PicSelect mPic;
    /**
     * Local path of the most recently chosen image; httpUpload reads it as the file to send.
     */
    private String mImgUrl;
    private RecycleImageView mIvCover;
    private RecycleImageView mIvCover2;
    /**
     * Sent with arg 0 and a null payload once the server accepts the edit.
     */
    public static final int IA_CreatMirClass = 10504; // 编辑微课堂成功后广播

    /**
     * 0 routes a picked image to the cover, 1 to the intro image; read both when the crop returns
     * and when the upload reply arrives.
     */
    private int mPicType = 0;
    /**
     * Cover URL sent as cover_img_url; starts as the server's value so an unchanged cover is
     * resubmitted as is.
     */
    private String mResultUrl;
    private CustomTextView mTvTime;
    private CustomEditText mEtDesc;
    private CustomTextView mTvCourseName;
    private CustomTextView mTvMoney;
    private String course_id;

    /**
     * Intro images sent as intro_img_json_array; filled from the server, then replaced by a single
     * entry after an intro upload.
     */
    private final ArrayList<DescImgeBean> mImgUrlList = new ArrayList<DescImgeBean>();
    private CustomTextView mTvPeriod;
    /**
     * Grade ids sent back unchanged unless the grade selector sets new ones.
     */
    private String period_low;
    private String period_high;
    /**
     * Either the server's course_time or a picker value like "05月03日 9:30"; httpCreatMicClass
     * normalizes the second form.
     */
    private String mAppointTime;
    private OptionsPickerView mPkvTime;
    private ArrayList<String> mOptLowList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mOptHigList = new ArrayList<>();

    /**
     * Raw "MM月dd日" dates, indexed in step with mWeekList and mOptDateList.
     */
    private ArrayList<String> mDateList = new ArrayList<>();
    private ArrayList<String> mWeekList = new ArrayList<>();
    private ArrayList<String> mOptDateList = new ArrayList<>();
    /**
     * One row of time slots per date row, all the same list instance.
     */
    private ArrayList<ArrayList<String>> mOptTimeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once; later calls return the kept root so the form is not reset and
        // the server is not queried again.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_acc_edit_mirclass, null);
            setTitleText("编辑微课堂");
            initView();
            initData();
        }
        return mRoot;
    }

    /**
     * Description  初始化控件
     */
    private void initView() {
        mTvTime = (CustomTextView) findViewById(R.id.mTvTime);
        mTvPeriod = (CustomTextView) findViewById(R.id.mTvPeriod);
        mTvCourseName = (CustomTextView) findViewById(R.id.mTvCourseName);
        mTvMoney = (CustomTextView) findViewById(R.id.mTvMoney);
        mEtDesc = (CustomEditText) findViewById(R.id.mEtDesc);
        mIvCover = (RecycleImageView) findViewById(R.id.mIvCover);
        mIvCover2 = (RecycleImageView) findViewById(R.id.mIvCover2);
        mTvCourseName.setOnClickListener(this);
        mTvMoney.setOnClickListener(this);
    }

    /**
     * Description  初始化数据
     */
    private void initData() {
        mPic = new PicSelect(this);
        // Every capture goes to the same file, overwriting the previous one.
        mPic.setFile(FileCenter.getDFile("image.jpg"));

        initPkvPeriodData(); // 初始化学段控件内数据
        initPkvTimeData(); // 初始化时间控件内数据
        initPickView(); // 添加时间控件内数据

        Bundle arguments = getArguments();
        // Requires a Bundle with "course_id"; getArguments returns null without one and this line
        // throws.
        course_id = arguments.getString("course_id");
        // Dismissed in both callbacks, so the dialog closes on success, on server error and on
        // network error.
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject postParam = new PTPostObject()
                .addParams("course_id", course_id);

        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryWktInfo, postParam, new ObjNetData<MicClassListBean.MicClassList>() {
            @Override
            public void onResponse(NetModel<MicClassListBean.MicClassList> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                // Error code 0 means success; any other code only shows the server's message.
                if (model.getErrorcode() == 0) {
                    MicClassListBean.MicClassList result = model.getModel();
                    MicClassBean wkt_info = result.wkt_info;
                    mTvCourseName.setText(wkt_info.course_name);
                    mTvTime.setText(wkt_info.course_time);
                    mAppointTime = wkt_info.course_time;
                    mTvPeriod.setText(wkt_info.suit_crowds);
                    // A whole fee shows without decimals; a fractional one such as 99.5 shows, and
                    // is resubmitted, as it is.
                    int fee_scale = (int) wkt_info.fee_scale;
                    mTvMoney.setText(fee_scale == wkt_info.fee_scale ? fee_scale + "" : wkt_info.fee_scale + "");
                    mEtDesc.setText(wkt_info.course_des);
                    period_low = wkt_info.period_low;
                    period_high = wkt_info.period_high;
                    // suit_crowds is shown first and replaced by grade names when period_low is
                    // set, e.g. two ids become "<name1> - <name2>".
                    if (!PTTools.isEmptyStr(period_low)) {
                        String gradeNameById = GradeSubjectSelectTools.getGradeNameById(period_low);
                        String name2 = GradeSubjectSelectTools.getGradeNameById(period_high);
                        String periodName = gradeNameById + " - " + name2;
                        mTvPeriod.setText(periodName);
                    }
                    String cover_img_url = wkt_info.cover_img_url;
                    ImageLoader.getInstance().displayImage(cover_img_url, mIvCover);
                    mResultUrl = cover_img_url;
                    // Cleared first so loading again does not append duplicate intro images.
                    mImgUrlList.clear();
                    List<Map<String, String>> intro_img_json_array = wkt_info.intro_img_json_array;
                    if (intro_img_json_array != null) {
                        for (Map<String, String> intro_img : intro_img_json_array) {
                            DescImgeBean descImgeBean = new DescImgeBean();
                            descImgeBean.intro_img_url = intro_img.get("intro_img_url");
                            mImgUrlList.add(descImgeBean);
                        }

                    }
                    // Only the first intro image is previewed, but every loaded entry stays in the
                    // list and is resubmitted.
                    if (mImgUrlList.size() > 0) {
                        DescImgeBean descImgeBean2 = mImgUrlList.get(0);
                        ImageLoader.getInstance().displayImage(descImgeBean2.intro_img_url, mIvCover2);
                    }

                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }

    /**
     * Description 初始化学段控件内数据
     */
    public void initPkvPeriodData() {
        // Low options are "1" to "12". For low value j, the high row holds j to 12, so a high
        // grade can never be below the low one; low "3" gives highs "3" to "12". Calling this
        // again appends, not replaces.
        for (int i = 1; i < 13; i++) {
            mOptLowList.add(i + "");
        }
        for (int j = 1; j <= mOptLowList.size(); j++) {
            ArrayList<String> lst = new ArrayList<>();
            for (int z = j; z < 13; z++) {
                lst.add(z + "");
            }
            mOptHigList.add(lst);
        }
    }

    /**
     * Description 初始化时间控件内数据
     */
    public void initPkvTimeData() {
        // Seven upcoming dates and their weekday names, matched by index.
        mDateList = DateUtil.getFetureDateList(7, "MM月dd日");
        mWeekList = DateUtil.getWeekList();

        for (int i = 0; i < mDateList.size(); i++) {
            // With no weekday names the method returns before adding any date or time rows,
            // leaving the picker empty.
            if (mWeekList == null || mWeekList.size() == 0) {
                return;
            } else if (i == 0) {
                mOptDateList.add("今天" + "(" + mWeekList.get(i) + ")");
            } else if (i == 1) {
                mOptDateList.add("明天" + "(" + mWeekList.get(i) + ")");
            } else {
                mOptDateList.add(mDateList.get(i) + "（" + mWeekList.get(i) + ")");
            }
        }

        // 28 half-hour slots: j=8 adds "8:00" and "8:30", up to "21:00" and "21:30". Hours are not
        // zero-padded.
        ArrayList<String> lst = new ArrayList<>();
        for (int j = 8; j < 22; j++) {
            lst.add(j + ":00");
            lst.add(j + ":30");
        }
        // Each date gets the same slot list, so the second column is identical for every day.
        for (int z = 0; z < mOptDateList.size(); z++) {
            mOptTimeList.add(lst);
        }
    }

    /**
     * Description 添加时间控件内数据
     */
    public void initPickView() {

        mPkvTime = new OptionsPickerView.Builder(mRoot.getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Displayed text is the day label joined to the slot, while mAppointTime keeps the
                // raw date for conversion on submit.
                String timer = mOptDateList.get(options1) + mOptTimeList.get(options1).get(options2);
                // Row 0 gives the same slot as row options1 because every row is the same list.
                mAppointTime = mDateList.get(options1) + " " + mOptTimeList.get(0).get(options2);
                _log("mAppointTime >>>" + mAppointTime);
                mTvTime.setText(timer);
            }
        }).setTitleText("请选择上课时间")// 标题
                .setContentTextSize(20)// 字体大小
                .setDividerColor(mRoot.getResources().getColor(R.color.gray_eeeeee))
                .setSelectOptions(0, 0)// 设置初始位置
                .isCenterLabel(false) // 是否只显示中间选中项的 label 文字，false则每项 item 全部都带有 label
                .setLabels("", "", "") // 设置选择的三级单位
                .setBackgroundId(0x66000000) // 设置外部遮罩颜色
                .build();
        // Two linked columns: day, then time.
        mPkvTime.setPicker(mOptDateList, mOptTimeList);

    }

    /**
     * Description  上传图片
     */
    private void httpUpload() {
        // Without a network the picked image stays as a local preview only, and the URL that will
        // be submitted is not updated.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject paramObject = new PTPostObject();
        // Sent in form field "file"; the name is a timestamp plus a random 0–999 suffix, e.g. the
        // timestamp followed by "417.jpg".
        PTHttpManager.PTPostFileModel fileModel = new PTHttpManager.PTPostFileModel("file", DateTool.getTimestampFromSystemMillion() + (int) (Math.random() * 1000) + ".jpg", new File(mImgUrl));
        List<PTHttpManager.PTPostFileModel> fileModels = new ArrayList<>();
        fileModels.add(fileModel);

        PTDialogProfig.showProgressDialog(getActivity());
        PTHttpManager.getInstance().postHttpData(ContantValue.F_UploadFile, paramObject, fileModels, new ObjNetData<String>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(), "网络出错");
                PTDialogProfig.dissMissDialog(getActivity());
            }

            @Override
            public void onResponse(NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    String json = model.getModel();
                    // The reply body is a JSON object string parsed into a Map; a missing
                    // "file_url" yields null.
                    Map maps = (Map) PTTools.getGson().fromJson(json, Object.class);
                    String file_url = (String) maps.get("file_url");
                    // mPicType is read when the reply arrives, not when the upload started.
                    if (mPicType == 0) {
                        mResultUrl = file_url;
                    } else {
                        // An intro upload leaves exactly one intro image; any others loaded from
                        // the server are dropped from the next submit.
                        mImgUrlList.clear();
                        DescImgeBean descImgeBean = new DescImgeBean();
                        descImgeBean.intro_img_url = file_url;
                        mImgUrlList.add(descImgeBean);
                    }
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }
        });
    }

    /**
     * Description  提交编辑后的微课堂
     */
    private void httpCreatMicClass() {
        // Checks run in order (network, name, description, fee, time), and the first failure
        // returns before the progress dialog opens.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }

        String courseName = mTvCourseName.getText().toString().trim();
        if (TextUtils.isEmpty(courseName)) {
            showShortToast("请填写课程名称");
            return;
        }
        String courseDesc = mEtDesc.getText().toString().trim();
        if (TextUtils.isEmpty(courseDesc)) {
            showShortToast("请填写课程描述");
            return;
        }
        String fee = mTvMoney.getText().toString().trim();
        if (TextUtils.isEmpty(fee)) {
            showShortToast("请填写费用");
            return;
        }
        // Null only when the server gave no time and none was picked.
        if (mAppointTime == null) {
            PTTools.toast(getActivity(), "请选择日期");
            return;
        }
        // A time picked in the picker still holds "MM月dd日", e.g. "05月03日 9:30" becomes
        // "<year>-05-03 9:30"; a time loaded from the server has no "月" and is sent unchanged. A
        // date before today's is in the next year.
        if (mAppointTime.contains("月")) {
            // The converted value no longer contains "月", so a retry after a failed submit sends
            // it unchanged.
            mAppointTime = DateUtil.getYear(mAppointTime) + "-" + mAppointTime.replace("月", "-").replace("日", "");
        }
        _log("mAppointTime 修改后 >>>" + mAppointTime);
        PTDialogProfig.showProgressDialog(getActivity());

        PTPostObject postParam = new PTPostObject()
                .addParams("course_time", mAppointTime)
                .addParams("course_id", course_id)
                .addParams("course_name", courseName)
                .addParams("course_des", courseDesc)
                .addParams("cover_img_url", mResultUrl)
                .addParams("intro_img_json_array", JsonTree.toJSONString(mImgUrlList))
                .addParams("period_low", period_low)
                .addParams("period_high", period_high)
                .addParams("fee_scale", fee);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_EditWkt, postParam, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    String errormessage = model.getErrormessage();
                    // The server's message is preferred; the default text is used when it is
                    // empty.
                    errormessage = (TextUtils.isEmpty(errormessage)) ? "编辑微课堂成功" : errormessage;
                    PTTools.toast(getActivity(), errormessage);
                    // The screen closes first, then listeners elsewhere are told to refresh.
                    getActivity().finish();

                    BaseFragment.broadcast(IA_CreatMirClass, 0, null);
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
                PTDialogProfig.dissMissDialog(getActivity());
            }
        });
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on these fields open the alert dialog rather than an editor.
            case R.id.mTvCourseName:
            case R.id.mTvTime:
            case R.id.mTvMoney:
                showAlertView();
                break;
            case R.id.mTvPeriod:
                GradeSubjectSelectTools tools = new GradeSubjectSelectTools(getActivity());
                tools.showGradeView(new GradeSubjectSelectTools.ThreeSelectListener() {
                    @Override
                    public void threeSelectResult(GradeSubjectSelectTools.SelectItemModel firstItem, GradeSubjectSelectTools.SelectItemModel secondItem, GradeSubjectSelectTools.SelectItemModel thirdItem) {
                        // The second and third selections become the grade bounds; the first is
                        // ignored.
                        period_low = secondItem.key;
                        period_high = thirdItem.key;
                        String name1 = GradeSubjectSelectTools.getGradeNameById(secondItem.key);
                        String name2 = GradeSubjectSelectTools.getGradeNameById(thirdItem.key);
                        String periodName = name1 + " - " + name2;
                        mTvPeriod.setText(periodName);
                    }
                });
                break;
            case R.id.mIvCover:
                // Set before picking so the crop callback and the upload reply fill the right
                // slot.
                mPicType = 0;
                getLocalImg();
                break;
            case R.id.mIvCover2:
                mPicType = 1;
                getLocalImg();
                break;
            case R.id.mBtnSubmit:
                httpCreatMicClass();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Description 选择封面图片
     */
    private void getLocalImg() {
        // The listener is static on PTGetImgTool and is replaced on each call, so only the latest
        // fragment receives the crop.
        PTGetImgTool.setCroplistener(new PTGetImgTool.PTCropImgListener() {
            @Override
            public void getCropComImg(String imgPath) {
                // The path is stored even if decoding fails; then nothing is shown or uploaded.
                mImgUrl = imgPath;
                Bitmap myBitmap = BitmapFactory.decodeFile(imgPath);
                if (myBitmap == null) {
                    return;
                }
                if (mPicType == 0) {
                    // Rounded corners with radius 10 and no margin.
                    mIvCover.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(myBitmap, 10, 0));
                } else {
                    mIvCover2.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(myBitmap, 10, 0));
                }
                httpUpload(); // 上传图片
            }
        });
        PTGetImgTool.getImg(getActivity(), 1, true, true, 1, 1, PhoneInfo.getPhoneWidth(getActivity()), PhoneInfo.getPhoneHeight(getActivity()));
    }

    // 选图返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored before PicSelect sees them.
        if (resultCode != Activity.RESULT_OK) return;
        int result = mPic.onActivityResult(requestCode, resultCode, data);
        _log("result >>>" + result);

        // Codes 0 and 1 are handled alike; the photo is shown and uploaded only when mPic.mType is
        // 0.
        switch (result) {
            case 0:
            case 1:
                if (mPic.mType == 0) {
                    dispAvatarAndSend();
                }
            default:
                break;
        }
    }

    /**
     * Description  设置图片
     */
    private void dispAvatarAndSend() {
        try {
            // Any exception here is printed and swallowed, leaving the previous image and URL in
            // place.
            mImgUrl = mPic.mPhotoFile.getAbsolutePath();

            Bitmap myBitmap = BitmapFactory.decodeFile(mPic.mPhotoFile.getAbsolutePath());
            if (myBitmap == null) {
                return;
            }
            if (mPicType == 0) {
                mIvCover.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(myBitmap, 10, 0));
            } else {
                mIvCover2.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(myBitmap, 10, 0));
            }

            httpUpload(); // 上传图片
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description 添加提示对话框
     */
    private void showAlertView() {
        final PTDialogView dialogView = new PTDialogView(getActivity());
        // Not cancelable, so only the two buttons close it.
        dialogView.setCancelable(false);
        View dialogContentView = getActivity().getLayoutInflater().inflate(R.layout.cannot_edit_wkt_aler, null);
        Button connectPhone = (Button) dialogContentView.findViewById(R.id.connectPhone);
        Button iknowBtn = (Button) dialogContentView.findViewById(R.id.iknowBtn);

        // 自定义Dialog点击事件
        connectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the dialer opens; ACTION_DIAL only fills in the number and
                // places no call.
                dialogView.dismiss();
                // 联系电话
                Intent tellPhone = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:010-12345678");
                tellPhone.setData(data);
                startActivity(tellPhone);
            }
        });
        iknowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });

        dialogView.showDialog(dialogContentView);
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the whole host activity rather than popping just this fragment.
        getActivity().finish();
        return false;
    }
}
