/*
 * Runs a student's "ask a question" page: pick a subject, attach one picture, type a title and
 * optional description, and post it, then watch for teachers who accept it. onCreateView builds
 * the views once and initData makes the first httpRealTime query. That query wraps the server's
 * current question into a single-row mList, and updateUI then shows either the submit form or that
 * list. A successful httpSubmit starts a two-minute CountDownTimer whose ticks call httpTeaNum
 * every four seconds, and onFinish posts IA_HttpTeaNum into handleAction. The fragment fields
 * mCourseID, mRealBean, mList, isQueryTea and currentSecond are shared by the network callbacks,
 * the timer and the adapter rows.
 */
package com.k12.teacher.frag.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.k12.teacher.R;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.acc.RealTimeBean;
import com.k12.teacher.bean.subscribe.ImgBean;
import com.k12.teacher.bean.subscribe.NewRealTime;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.FileCenter;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.DateTool;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTGetImgTool;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PicSelect;
import com.k12.teacher.view.CustomButton;
import com.k12.teacher.view.CustomEditText;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.DateFormatUtil;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import pl.droidsonroids.gif.GifImageView;

import z.frame.BaseFragment;
import z.frame.ICommon;
import z.frame.JsonTree;

/**
 * 学生点击我要提问
 * <p>
 * 选择年级科目, 上传图片提问
 * <p>
 */
public class RealTimeFrag extends TitleFrag implements IAct, ICommon {
    public static final int FID = 8300;
    public static final int Http_Photo = 8302;

    private static final int Http_RealTime = 8301;
    private static final int Http_RealTimeCancel = 8303;
    private static final int Http_RealTimeSubmit = 8304;
    private static final int Http_TeaNum = 8305;

    private static final int IA_HttpTeaNum = 8304;            // 计时器结束,直接调用JSW列表,有老师接受JSW
    public static final int IA_RealTime = 8306;               // 乐辅导Dialog倒计时退出
    public static final int IA_RealTimeExit = 8307;           // 乐辅导直接退出

    private static final long TAKT_TIME = 1000L;             // 计时器嘀嗒时间

    private RecycleImageView mIvCover;                        //提问图片
    private LinearLayout mLlCountDown;                        //提问后的倒计时布局
    private ScrollView mLlSubmit;                             //提问提交布局
    private CustomTextView mTvSec;                            //计时器的秒数
    private CustomTextView mTvTeaNum;                         //接单老师的人数
    private RelativeLayout mRlTeaNum;                         //接单老师人数

    private CustomTextView mTvPeriod;                         //年级科目显示
    private CustomEditText mTvTitle;                          //题目名字或关键词
    private CustomEditText mEtDesc;                           //学生提问内容
    private CustomButton mBtnSubmit;                          //学生点击提问按钮
    private CustomButton mBtnWatch;
    private LinearLayout mLlSubject;                          //学生选择科目布局
    private DisplayImageOptions mOpt;

    //定时器实体类
    private CountDownTimer mCountDownTimer;
    /**
     * Seconds left on the countdown, as set by onTick; -1 means no finished countdown is pending,
     * and onFinish sets it to 0 so the next successful httpTeaNum response reloads the page once
     * and resets it to -1.
     */
    private int currentSecond = -1;
    /**
     * Local path of the picked or captured picture; httpUpload builds its file part from this
     * path, so it must be set before that call.
     */
    private String mImgUrl;
    /**
     * Course id of the current question, taken from the submit response and overwritten each time
     * an adapter row is bound; httpCancel and httpTeaNum send whatever value it holds last, and
     * the watch button passes it on under "id".
     */
    private String mCourseID;
    private UserBean mUserBean;                               // 用户实体类
    private RealTimeAdapter mAdapter;                         // 即时提问中Adapter
    /**
     * Last question record from httpRealTime; it is set to null after a successful cancel, which
     * makes updateUI show the submit form.
     */
    private NewRealTime mRealBean;                            // 实时提问bean类
    private PullRefreshListView mLv;                          // 即时提问LV
    /**
     * In the shown code it holds zero or one entry: httpRealTime clears it before adding a single
     * wrapped record, and httpCancel clears it.
     */
    private ArrayList<RealTimeBean.RealTimeList> mList = new ArrayList<>(); // 实时提问列表
    private View mFootView;                                   // 即时提问页脚
    private PicSelect mPic;                                   // 拍照或去图库

    /**
     * 2 × 60 × 1000 = 120000 ms; it is used as the timer length and, cast to int, as the last
     * argument when submit posts IA_HttpTeaNum.
     */
    private long MAX_TIME = 2 * 60 * 1000;                    // 倒计时时间,2分钟
    private GifImageView gifImgView;
    /**
     * Decides whether the IA_HttpTeaNum action queries the teacher count or hides the count
     * layout; updateUI, httpSubmit, the IA_RealTime action and row binding all overwrite it.
     */
    private boolean isQueryTea = true;

    /**
     * Uploaded image urls sent as img_list; httpUpload clears it before adding, so only the most
     * recent upload is kept.
     */
    private ArrayList<ImgBean> mImgUrlList = new ArrayList<>();
    /**
     * -1 means no subject has been picked yet; httpSubmit refuses to post while it is negative,
     * and the IA_Subject action stores the picked value.
     */
    private int mSubject = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When mRoot already exists it is returned as is, so the views, listeners and first query
        // are set up only once per fragment instance.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_sub_realtime, null);
            initView();                                        // 初始化View
            initData();                                        // 初始化数据
        }
        return mRoot;
    }

    // 查找布局ID
    private void initView() {
        mIvCover = (RecycleImageView) findViewById(R.id.mIvCover);
        mLv = (PullRefreshListView) findViewById(R.id.mLv);
        mLlSubmit = (ScrollView) findViewById(R.id.mLlSubmit);
        mLlCountDown = (LinearLayout) findViewById(R.id.mLlCountDown);
        mRlTeaNum = (RelativeLayout) findViewById(R.id.mRlTeaNum);

        mTvPeriod = (CustomTextView) findViewById(R.id.mTvPeriod);
        mTvTitle = (CustomEditText) findViewById(R.id.mTvTitle);
        mTvSec = (CustomTextView) findViewById(R.id.mTvSec);
        mTvTeaNum = (CustomTextView) findViewById(R.id.mTvTeaNum);

        mEtDesc = (CustomEditText) findViewById(R.id.mEtDesc);
        mBtnSubmit = (CustomButton) findViewById(R.id.mBtnSubmit);
        mBtnWatch = (CustomButton) findViewById(R.id.mBtnWatch);
        mLlSubject = (LinearLayout) findViewById(R.id.mLlSubject);

        gifImgView = (GifImageView) findViewById(R.id.gifImgView);
        // The footer is inflated against mLv with attachToRoot false, so it gets list layout
        // params without being attached; initData adds it to the list.
        mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLv, false);
    }

    private void initData() {
        // Registers the local actions that handleAction dispatches: the dialog countdown exit, the
        // subject choice, the direct exit, and 11304, which re-runs the teacher count query.
        registerLocal(IA_RealTime);
        registerLocal(SelectSubjectFrag.IA_Subject);
        registerLocal(IA_RealTimeExit);
        registerLocal(11304);

        // Rounded display options, with the corner radius from app.px(5.0f), used for the row
        // photos.
        mOpt = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(5.0f));
        // Camera shots are written to the image.jpg file from FileCenter; results come back
        // through onActivityResult into this PicSelect.
        mPic = new PicSelect(this);
        mPic.setFile(FileCenter.getDFile("image.jpg"));
        mAdapter = new RealTimeAdapter();
        // Pull to refresh is off; the list is only reloaded through httpRealTime calls.
        mLv.setCanRefresh(false);
        mLv.setAdapter(mAdapter);
        mLv.addFooterView(mFootView);                         // 显示页脚布局

        mIvCover.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnWatch.setOnClickListener(this);
        mLlSubject.setOnClickListener(this);
        // The stored user supplies the grade that is posted as period and shown in front of the
        // subject, so it must be loaded before any submit or subject choice.
        mUserBean = IUser.Dao.getUser();
        // 第一次进入查询一次
        httpRealTime(true);
    }

    // 根据是否有提问,切换提交布局和提问列表
    private void updateUI() {

        // The submit form is shown when there is no question record, when exist_flag is 0 (none
        // exists), or when the list is empty. Only otherwise is the question list shown, and
        // isQueryTea follows that choice.
        if (mRealBean == null || mRealBean.exist_flag == 0 || mList == null || mList.size() == 0) {

            mLlSubmit.setVisibility(View.VISIBLE);
            mLv.setVisibility(View.GONE);                     // 即时提问列表
            // 人数布局隐藏
            mRlTeaNum.setVisibility(View.GONE);
            mFootView.setVisibility(View.GONE);
            isQueryTea = false;

        } else {
            mLlSubmit.setVisibility(View.GONE);
            mFootView.setVisibility(View.VISIBLE);
            mLv.setVisibility(View.VISIBLE);
            isQueryTea = true;
        }
        // Notifying after the visibility switch rebinds the row, and binding may itself post
        // IA_HttpTeaNum when the question status is 0.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIvCover:
                // The listener is set before getImg starts picking; only getComImg acts, taking
                // the first picked path.
                PTGetImgTool.setGetlistener(new PTGetImgTool.PTGetImgListener() {
                    @Override
                    public void getDefaultImg(List<String> imgs) {
                    }

                    @Override
                    public void getComImg(List<String> imgs) {
                        // imgs.get(0) needs at least one path; a file that BitmapFactory cannot
                        // decode returns early, so nothing is uploaded.
                        mImgUrl = imgs.get(0);
                        Bitmap bmp = BitmapFactory.decodeFile(mImgUrl);
                        if (bmp == null) return;
                        // A rounded copy with corner radius 10 and no margin is shown as the
                        // preview, and then the same file is uploaded.
                        Drawable d = new RoundedBitmapDisplayer.RoundedDrawable(bmp, 10, 0);
                        mIvCover.setImageDrawable(d);
                        httpUpload();
                    }
                });
                PTGetImgTool.getImg(getActivity(), true);
                break;

            case R.id.mBtnSubmit:
                // 走提交接口
                httpSubmit();
                break;

            case R.id.mBtnWatch:
                new BaseFragment.Builder(mRoot.getContext(), SecondAct.class, 8600).with("id", mCourseID).show();
                break;

            case R.id.mLlSubject:
                // 选择科目
                new BaseFragment.Builder(mRoot.getContext(), SecondAct.class, 9500).show();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    // 查询是否有提问
    public void httpRealTime(boolean isShow) {
        // Returns early if the view was never created, since the callbacks below touch mLv and the
        // layouts.
        if (mRoot == null) return;
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(mRoot.getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject object = new PTPostObject();
        //对话框
        if (isShow) PTDialogProfig.showProgressDialog(getActivity());
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryNewJswInfo, object, new ObjNetData<NewRealTime>() {
            @Override
            public void onResponse(ObjNetData.NetModel<NewRealTime> model) {
                PTDialogProfig.dissMissDialog(getActivity());

                if (model.getErrorcode() == 0) {
                    // mLv.onComplete runs on both success and error, ending any refresh state of
                    // the list.
                    mLv.onComplete();
                    mRealBean = model.getModel();

                    // When the model is null the old mList is kept, but updateUI still shows the
                    // form because mRealBean is null.
                    if (mRealBean != null) {
                        // The record is wrapped into one RealTimeList carrying jsw_info and
                        // live_info so the adapter can draw it as a row; clearing first keeps
                        // repeated queries from stacking duplicates.
                        RealTimeBean.RealTimeList rtl = new RealTimeBean.RealTimeList();
                        rtl.jsw_info = mRealBean.jsw_info;
                        rtl.live_info = mRealBean.live_info;
                        mList.clear();
                        mList.add(rtl);
                    }

                    // The count layout is hidden before each refresh; it is shown again only by
                    // the IA_HttpTeaNum action or by httpTeaNum.
                    mRlTeaNum.setVisibility(View.GONE);
                    updateUI();
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                mLv.onComplete();
                // On failure mRealBean and mList keep their last values, so updateUI redraws from
                // the previous state.
                mRlTeaNum.setVisibility(View.GONE);
                updateUI();
            }
        });
    }

    // 点击提交按钮
    public void httpSubmit() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        String title = mTvTitle.getText().toString();
        String content = mEtDesc.getText().toString();

        // Checks run in order: subject first, then title; nothing is posted while either is
        // missing.
        if (mSubject < 0) {
            showShortToast("请选择科目");
            return;
        }

        if (TextUtils.isEmpty(title)) {
            showShortToast("请输入题目名字或关键词");
            return;
        }

        // An empty description falls back to the title, so once the title check has passed the
        // content sent is never empty.
        if (TextUtils.isEmpty(content)) {
            content = title;
        }

        PTPostObject object = new PTPostObject();
        // The grade comes from the stored user rather than from the form.
        object.addParams("period", mUserBean.grade);            // 年级
        object.addParams("subject", mSubject);                   // 科目
        object.addParams("title", title);
        if (!TextUtils.isEmpty(content)) {
            object.addParams("content", content);
        }
        if (mImgUrlList != null && mImgUrlList.size() > 0) {
            // Images are sent as a JSON array string of ImgBean objects; with no upload the key is
            // left out.
            object.addParams("img_list", JsonTree.toJSONString(mImgUrlList));
        }

        PTDialogProfig.showProgressDialog(getActivity());
        PTHttpManager.getInstance().postHttpData(ContantValue.F_PublishJsw, object, new ObjNetData<Object>() {
            @Override
            public void onResponse(ObjNetData.NetModel<Object> model) {
                PTDialogProfig.dissMissDialog(getActivity());

                if (model.getErrorcode() == 0) {
                    // 提问成功后,开始倒计时查询接单
                    isQueryTea = true;
                    // A new timer is built for each successful submit, after any earlier one is
                    // stopped. destroyTimer clears it on cancel, on accept and on destroy.
                    destroyTimer();
                    initTimer();
                    mTvTeaNum.setText("0");
                    // The last argument is MAX_TIME cast to int, 120000; handleAction's
                    // IA_HttpTeaNum branch removes pending copies of this action by id before it
                    // acts.
                    commitAction(IA_HttpTeaNum, 1, null, (int) MAX_TIME);// 倒计时结束后查询接单老师人数
                    //解析后台数据
                    Map<String, Object> map = (Map<String, Object>) model.getModel();
                    // The submit response is read as a map and course_id must be a String; cancel
                    // and the teacher count query send this id.
                    mCourseID = (String) map.get("course_id");
                    // 刷新提问状态
                    httpRealTime(false);
                    // Each tick on a multiple of four seconds calls httpTeaNum with this course
                    // id, and the first ticks can run before the refresh response arrives.
                    mCountDownTimer.start();
                    mLlCountDown.setVisibility(View.VISIBLE);
                    // This updateUI uses the list as it stood before the refresh; the refresh
                    // response calls updateUI again.
                    updateUI();
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getContext(), "网络错误");
                updateUI();
            }
        });
    }

    // 乐辅导倒计时取消
    public void httpCancel() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject object = new PTPostObject();
        // mCourseID is also overwritten when a row is bound, so the id sent is the one from the
        // row bound last.
        object.addParams("course_id", mCourseID);

        PTDialogProfig.showProgressDialog(getActivity());
        PTHttpManager.getInstance().postHttpData(ContantValue.F_CancelJsw, object, new ObjNetData<Object>() {
            @Override
            public void onResponse(ObjNetData.NetModel<Object> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    // On success both the list and the record are cleared so updateUI returns to
                    // the submit form; then the timer is stopped and the countdown hidden.
                    mList.clear();
                    mRealBean = null;
                    updateUI();
                    destroyTimer();
                    mLlCountDown.setVisibility(View.GONE);
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getContext(), "网络错误");
                // The error path resets the timer and countdown the same way but keeps the list
                // and record, so updateUI can still show the list.
                updateUI();
                destroyTimer();
                mLlCountDown.setVisibility(View.GONE);
            }
        });
    }

    // 查询接单老师人数
    private void httpTeaNum() {
        if (!NetUtil.checkNet(getActivity())) {
            // When the view was never built, the toast is skipped.
            if (mRoot == null) return;
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject object = new PTPostObject();
        object.addParams("course_id", mCourseID);

        // No progress dialog here, because onTick calls this every four seconds.
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryJswAcceptTeacherNum, object, new ObjNetData<Object>() {
            @Override
            public void onResponse(ObjNetData.NetModel<Object> model) {
                if (model.getErrorcode() == 0) {

                    Map<String, Object> map = (Map<String, Object>) model.getModel();
                    // The cast shows teacher_num arrives as a Double, which is truncated to an
                    // int; 2.0 shows as "2". A missing key throws before the try block.
                    int teacherNum = (int) ((Double) map.get("teacher_num")).doubleValue();
                    mTvTeaNum.setText("" + teacherNum);
                    // The try block catches a null mRealBean or jsw_info, for example when a count
                    // arrives after a cancel has cleared the record.
                    try {
                        if (teacherNum > 0) {
                            // Status below 1 is the open question that the row offers to cancel,
                            // so the count layout replaces the countdown; a status of 1 or more
                            // stops the timer.
                            if (mRealBean.jsw_info.status < 1) {
                                _log("已经有人接单,显示接单的Dialog >>> ");
                                mRlTeaNum.setVisibility(View.VISIBLE);
                                mLlCountDown.setVisibility(View.GONE);
                            } else {
                                destroyTimer();//如果有老师接单,关闭定时器
                            }
                        }
                        // This is true only after onFinish has run, and only once: the page is then
                        // re-queried so updateUI can swap back to the list or the submit form.
                        if (currentSecond == 0)//如果计时器结束了
                        {
                            currentSecond = -1;
                            httpRealTime(false);//调用下查询,切换UI
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors only show a toast; the timer keeps ticking and queries again at its next
                // multiple of four.
                PTTools.toast(getContext(), "网络错误");
            }
        });
    }

    // 上传图片
    private void httpUpload() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }

        PTPostObject object = new PTPostObject();

        //把图片地址赋值给模块
        PTHttpManager.PTPostFileModel postFileMap = new PTHttpManager.PTPostFileModel("file", DateTool.getTimestampFromSystemMillion() + ((int) (Math.random() * 1000)) + ".jpg", new File(mImgUrl));
        List<PTHttpManager.PTPostFileModel> postFileList = new ArrayList<>();
        postFileList.add(postFileMap);

        PTDialogProfig.showProgressDialog(getActivity());
        PTHttpManager.getInstance().postHttpData(ContantValue.F_UploadFile, object, postFileList, new ObjNetData<String>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(), "网络出错");
                PTDialogProfig.dissMissDialog(getActivity());
            }

            @Override
            public void onResponse(ObjNetData.NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    // The model is a JSON string that is parsed into a generic map; file_url
                    // becomes the url of the single ImgBean.
                    Map<String, Object> map = (Map<String, Object>) PTTools.getGson().fromJson(model.getModel(), Object.class);
                    showShortToast("上传图片成功");
                    ImgBean ib = new ImgBean();
                    ib.img_url = (String) map.get("file_url");
                    // Clearing first keeps one image per question, so a second upload replaces the
                    // url of the first.
                    if (mImgUrlList.size() > 0)
                        mImgUrlList.clear();
                    mImgUrlList.add(ib);
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }
        });
    }

    @Override
    public void handleAction(int action, int data, Object obj) {
        switch (action) {
            case IA_RealTime:
                // Dialog倒计时结束执行HTTP
                mRlTeaNum.setVisibility(View.GONE);
                // With isQueryTea false, any pending IA_HttpTeaNum hides the count layout instead
                // of querying.
                isQueryTea = false;
                httpRealTime(false);
                break;
            case SelectSubjectFrag.IA_Subject:
                String str = (String) obj;
                // data carries the subject code and obj its display name; the label is the period
                // text for the user's grade followed by that name.
                mSubject = data;
                mTvPeriod.setText(CourseUtil.getPeriod(mUserBean.grade) + str);
                break;
            case IA_HttpTeaNum:
                // Submit, onFinish and row binding all post this action, so pending copies are
                // dropped before it acts.
                removeActionById(IA_HttpTeaNum);
                if (isQueryTea) {
                    mRlTeaNum.setVisibility(View.VISIBLE);
                    mLlCountDown.setVisibility(View.GONE);
                    httpTeaNum();
                } else {
                    mRlTeaNum.setVisibility(View.GONE);
                }
                break;
            case IA_RealTimeExit:
                httpRealTime(false);
                break;
            // 11304 only re-runs the teacher count query for the current course id.
            case 11304:
                httpTeaNum();
                break;
            default:
                super.handleAction(action, data, obj);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results stop here, before PicSelect sees them.
        if (resultCode != Activity.RESULT_OK) return;
        // PicSelect's result picks the branch: 0 with mType 0 previews and uploads, 1 does
        // nothing, and any other value returns.
        int result = mPic.onActivityResult(requestCode, resultCode, data);
        _log("result >>>" + result);
        switch (result) {
            case 0:
                if (mPic.mType == 0) {
                    dispAvatarAndSend();
                }
                break;
            case 1:
                break;
            default:
                return;
        }
    }

    /**
     * Takes the same preview and upload steps as the gallery path but reads mPhotoFile; any
     * exception, such as a null file, is printed and nothing is sent.
     */
    private void dispAvatarAndSend() {
        try {
            mImgUrl = mPic.mPhotoFile.getAbsolutePath();
            Bitmap bmp = BitmapFactory.decodeFile(mPic.mPhotoFile.getAbsolutePath());
            if (bmp == null) return;
            Drawable d = new RoundedBitmapDisplayer.RoundedDrawable(bmp, 10, 0);
            mIvCover.setImageDrawable(d);
            httpUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickRefresh() {
        super.clickRefresh();
        // Reloads quietly, without the progress dialog.
        httpRealTime(false);
    }

    // ===============================FootView Adapter  ====================================

    public class RealTimeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Both count and item lookups guard against a null list; getItem still needs a
            // position inside the list.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are reused through ViewHolder tags; update rebinds every field except the
            // photo, which is left as it was when the record has no images.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_realtime, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.update(position);
            return convertView;
        }

        public class ViewHolder implements View.OnClickListener {
            private RecycleImageView mIvPhoto;
            private CustomTextView mTvTitle;
            private CustomTextView mTvSubTitle;
            private CustomTextView mTvDesc;
            private ImageView mIvArrow;
            private CustomTextView mTvState;
            private CustomTextView mTvTime;

            /**
             * Expand state per holder; it stays with the reused view because update never resets
             * it.
             */
            private boolean isSingleLine = true;

            public void init(View convertView) {
                mTvTitle = (CustomTextView) convertView.findViewById(R.id.mTvTitle);
                mTvSubTitle = (CustomTextView) convertView.findViewById(R.id.mTvSubTitle);
                mTvTime = (CustomTextView) convertView.findViewById(R.id.mTvTime);
                mTvState = (CustomTextView) convertView.findViewById(R.id.mTvState);

                mTvDesc = (CustomTextView) convertView.findViewById(R.id.mTvDesc);
                mIvPhoto = (RecycleImageView) convertView.findViewById(R.id.mIvPhoto);
                mIvArrow = (ImageView) convertView.findViewById(R.id.mIvArrow);

                mTvState.setOnClickListener(this);
                mIvArrow.setOnClickListener(this);
            }

            public void update(int position) {
                // 获取实时提问
                final RealTimeBean.RealTimeList b = mList.get(position);
                // A null record or jsw_info returns early, so a reused row keeps showing its
                // previous content.
                if (b == null) return;
                // 获取JSWinfo
                RealTimeBean.RealTimeInfo info = b.jsw_info;
                if (info == null) return;

                mTvTitle.setText(info.title);
                mTvSubTitle.setText(info.period + "年级 | " + CourseUtil.getSubject(info.subject));
                String strTime = DateFormatUtil.friendly_time(info.publish_time);
                mTvTime.setText(strTime);

                String state = "";
                int drawableID = R.drawable.btn_rectangle_red2;

                // Status 0 is the open question: when neither the count layout nor the countdown
                // is showing, binding posts IA_HttpTeaNum with no delay so the count query
                // resumes, and any rebind can post it again.
                if (info.status == 0) {
                    state = "取消提问";
                    if (mRlTeaNum.getVisibility() == View.GONE && mLlCountDown.getVisibility() == View.GONE) {
                        isQueryTea = true;
                        commitAction(IA_HttpTeaNum, 1, null, 0);
                    }
                } else if (info.status == 1 || info.status == 2) {
                    state = "进入教室";
                    isQueryTea = false;
                    drawableID = R.drawable.btn_rectangle_yellow2;
                } else if (info.status == 3) {
                    state = "已结束";
                    isQueryTea = false;
                    drawableID = R.drawable.btn_rectangle_gray6;
                } else {
                    state = "取消提问";
                }
                //设置背景
                mTvState.setBackgroundResource(drawableID);
                // The whole row record is kept as the tag so onClick can read the status at click
                // time.
                mTvState.setTag(b);
                mTvState.setText(state);
                mTvState.setOnClickListener(this);

                // Binding stores this row's course id in the fragment field, which httpCancel and
                // httpTeaNum then send.
                mCourseID = info.course_id;
                mTvDesc.setText(info.content);
                if (info.img_list != null && info.img_list.size() > 0) {
                    mIvPhoto.init(info.img_list.get(0).img_url, mOpt);
                }
                mIvArrow.setTag(info);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mIvArrow:
                        // The holder's flag is flipped and the list refreshed; the rebound holder
                        // keeps the flag, so the description stays expanded or collapsed.
                        isSingleLine = !isSingleLine;
                        mTvDesc.setSingleLine(isSingleLine);
                        notifyDataSetChanged();
                        break;
                    case R.id.mTvState:
                        //根据状态进入教室或取消提问
                        Object t = v.getTag();
                        if (t instanceof RealTimeBean.RealTimeList) {
                            RealTimeBean.RealTimeList bean = (RealTimeBean.RealTimeList) t;
                            RealTimeBean.RealTimeInfo info = bean.jsw_info;
                            if (info == null) {
                                _log("info >>>");
                                break;
                            }
                            // Statuses 1 and 2 open LiveAct with classType 1 and the row
                            // serialized as JSON under "data"; 3 does nothing; any other status,
                            // including 0, cancels the question.
                            switch (info.status) {
                                case 1:
                                case 2:
                                    // 进入教室
                                    Intent intent = new Intent(mRoot.getContext(), LiveAct.class);
                                    intent.putExtra("classType", 1);
                                    intent.putExtra("data", JsonTree.toJSONString(bean));
                                    startActivity(intent);
                                    break;
                                case 3://已结束
                                    break;
                                default://取消提问
                                    RealTimeFrag.this.httpCancel();
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    }

    // ================================     计时器   =========================================
    private void initTimer() {
        // Counts down MAX_TIME in TAKT_TIME steps; it is created only here and started by
        // httpSubmit.
        mCountDownTimer = new CountDownTimer(MAX_TIME, TAKT_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is floored to whole seconds, so 119600 ms shows 119; at each
                // multiple of four, such as 116 and 112, the teacher count is queried.
                currentSecond = (int) (millisUntilFinished / 1000);
                String str = currentSecond + " 秒";
                mTvSec.setText(str);
                if (currentSecond % 4 == 0) {
                    httpTeaNum();
                }
                _log(str);
            }

            @Override
            public void onFinish() {
                // Setting 0 marks the end so the next successful httpTeaNum reloads the page; the
                // IA_HttpTeaNum posted here runs that query only if isQueryTea is still true.
                currentSecond = 0;
                _log("倒计时结束  >>> ");
                commitAction(IA_HttpTeaNum, 1, null, 0);
                updateUI();
            }
        };
    }

    // ==================================  生命周期  ============================================
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so that no further tick runs after the fragment is destroyed.
        destroyTimer();
    }

    private void destroyTimer() {
        if (mCountDownTimer != null) {
            // Cancel and then null, so a second call finds null and does nothing.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
