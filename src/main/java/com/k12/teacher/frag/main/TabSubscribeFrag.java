/*
 * Runs the teacher's real-time answer tab: a pull-to-refresh list with a banner and error header,
 * filled by a paged query whose response type decides whether it shows the teacher's own grabbed
 * order (type 0) or questions open for grabbing (type 1). Tapping an item's state button either
 * enters the classroom for an own order or opens a confirm dialog. Confirming starts a two-minute
 * countdown, sends the grab request and turns on list polling through delayed IA_HttpRealtime
 * actions. When the countdown ends the grab result is queried and shown with an enter button, and
 * entering chains course-info, start-tutor and the live activity. Local pushes (11301, 11303,
 * course exit) reset the waiting panel and reload page one, while mCourseId, mGrabType, isTimer
 * and isRefreshList carry state between these steps.
 */
package com.k12.teacher.frag.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.acc.RealTimeBean;
import com.k12.teacher.bean.home.BannerBean;
import com.k12.teacher.bean.school.StudentBean;
import com.k12.teacher.bean.subscribe.CourseFinishBean;
import com.k12.teacher.bean.subscribe.GrabResultBean;
import com.k12.teacher.bean.subscribe.ImgBean;
import com.k12.teacher.bean.subscribe.RealTimeAnswerBeanList;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.acc.ImageFrag;
import com.k12.teacher.frag.h5frag.JsCallTool;
import com.k12.teacher.net.IKey;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12.teacher.view.CustomButton;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PTView.PTAdView;
import com.k12.teacher.view.PopView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;
import z.frame.JsonTree;

// 主界面 -- 即时答
public class TabSubscribeFrag extends TitleFrag implements IAct,
        IKey, PullRefreshListView.PullRefreshListener, AdapterView.OnItemClickListener
{
    /**首页*/
    public static final int FIRST_PAGE = 1;

    /**动作及请求编号*/
    public static final int FID = 8200;
    /**
     * Ids are offsets from FID: Dlg_Hint (8210) keys the grab confirm dialog, IA_ExitCourse (8206)
     * is registered as a local action, and IA_HttpRealtime (8211) is the delayed self-action that
     * drives list polling.
     */
    public static final int Dlg_Hint = FID + 10;
    public static final int IA_ExitCourse = FID + 6;
    public static final int IA_HttpTeaNum = FID + 5;

    public static final int Http_Banner = FID + 1;
    public static final int Http_RealTime = FID + 2;
    public static final int Http_Grab = FID + 3;
    public static final int Http_GrabConfirm = FID + 4;
    public static final int Http_RealTimeInfo = FID + 8;
    public static final int Http_StartTutor = FID + 9;
    public static final int IA_HttpRealtime = FID + 11;

    /**总时长*/
    private long MAX_TIME = 2 * 60 * 1000;
    /**
     * One-second tick for the countdown whose length is MAX_TIME (120000 ms); initTimer builds the
     * timer and resetWindow cancels and drops it.
     */
    private static final long TAKT_TIME = 1000;
    private CountDownTimer mCountDownTimer;

    /**组件*/
    private PTAdView ptAdView;
    private PopupWindow mPop;
    /**
     * Set by httpGrabConfirm on a successful reply; the enter button proceeds only when this is
     * non-null and its grab_status is 0.
     */
    private GrabResultBean mGrabResultBean;
    /**
     * Course info fetched by httpRealTimeInfo; it is handed to LiveAct only after the start-tutor
     * request also succeeds.
     */
    private RealTimeBean.RealTimeList mRealtimeInfo;

    private CustomButton mBtnEnter, mBtnWatch;
    private ImageView mIvArrow;
    private RealTimeAdapter mAdapter;
    private PullRefreshListView mLv;
    private RelativeLayout mRlTeaNum;
    private CustomTextView mTvTeaHint,mTvTeaHint2;
    /**
     * The error view sits in the list header, so the empty state shows above the (empty) rows, and
     * tapping it reloads page one; the footer is shown when no further page will be loaded.
     */
    private View mFootView, mErrorView;
    private LinearLayout mLlCountDown;

    /**数据*/
    private int mCurPage = FIRST_PAGE;
    /**
     * Set from the tapped row's tag, and also by row binding while mGrabType is 0; httpGrab and
     * httpStartTutor both read it.
     */
    private String mCourseId;
    private ArrayList<RealTimeAnswerBeanList.RealTimeAnswerBean> mList = new ArrayList<>();
    private List<BannerBean> mAdBeanList;
    /**
     * Copied from the type of the last successful list response; it decides both each row button's
     * label and what tapping that button does.
     */
    private int mGrabType; // 0试图此用户的即时答信息, 1试图可抢单的列表信息
    /**
     * isRefreshList gates the polling reload in handleAction; isTimer stops a second countdown
     * from starting while one runs.
     */
    private boolean isQueryTea = false, isRefreshList = false, isTimer = false;

    private DisplayImageOptions mOpt,mOptImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is kept across view recreation, so views, listeners and the first requests are set
        // up only once and the list keeps its data.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_tab_realtime, null);
            ICommon.Util.setText(mRoot, R.id.tv_title,"即时答");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mIvArrow = (ImageView) findViewById(R.id.mIvArrow);
        mLv = (PullRefreshListView) findViewById(R.id.mLv);
        mLlCountDown = (LinearLayout) findViewById(R.id.mLlCountDown);
        mRlTeaNum = (RelativeLayout) findViewById(R.id.mRlTeaNum);
        mTvTeaHint = (CustomTextView) findViewById(R.id.mTvTeaHint);
        mTvTeaHint2 = (CustomTextView) findViewById(R.id.mTvTeaHint2);
        mBtnWatch = (CustomButton) findViewById(R.id.mBtnWatch);
        mBtnEnter = (CustomButton) findViewById(R.id.mBtnEnter);

        ICommon.Util.setVisible(mRoot, R.id.mLlHint, View.GONE);
        mTvTeaHint2.setVisibility(View.VISIBLE);


        // The header holds the banner and the error view; the banner height is the screen width
        // times the banner scale, e.g. a 1080 px wide screen at scale 0.5 gives 540 px.
        View headView = View.inflate(mRoot.getContext(), R.layout.item_sub_head,null);
        ptAdView = (PTAdView) headView.findViewById(R.id.ptAdView);
        mErrorView = headView.findViewById(R.id.mRlError);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (PhoneInfo.getPhoneWidth(getActivity()) * PTTools.getBannerScale()));
        ptAdView.setLayoutParams(layoutParams);

        ptAdView.initView(null,new PTAdView.AdClickListner() {
            @Override
            public void adItemClick(int pos) {
                // Banners come from httpBanner; until that reply arrives taps are ignored, and pos
                // indexes mAdBeanList because the image list passed to setData is built in the
                // same order.
                if (mAdBeanList == null) {
                    return;
                }
                BannerBean bannerBean = mAdBeanList.get(pos);
                if (bannerBean == null || PTTools.isEmptyStr(bannerBean.banner_link_url)) {
                    return;
                }

                //首页跳转
                JsCallTool.ShareModel shareModel = new JsCallTool.ShareModel();
                shareModel.shareLinkUrl = bannerBean.banner_link_url;
                shareModel.shareImgUrl = bannerBean.banner_img_url;
                shareModel.shareContent = bannerBean.share_content;
                JsCallTool.VcJumpModel vcJumpModel = new JsCallTool.VcJumpModel();
                vcJumpModel.setShareModel(shareModel);
                vcJumpModel.setUrl(shareModel.shareLinkUrl);
                Intent intent = new Intent(getActivity(), PTSecondAct.class);
                intent.putExtra("fragmentId", 11700);
                intent.putExtra("data", PTTools.getGson().toJson(vcJumpModel));
                getActivity().startActivity(intent);
            }
        });

        // Inflated against mLv without attaching so the footer gets list layout params before
        // addFooterView.
        mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLv, false);
        mLv.addHeaderView(headView);
        mLv.addFooterView(mFootView);
    }

    private void initData() {
        // These three ids are the local actions handled in handleAction.
        registerLocal(IA_ExitCourse);
        registerLocal(11301); // 选择老师的推送
        registerLocal(11303); // 刷新列表

        // Two round-corner image options: a 200 px radius for student avatars and a 10 px radius
        // for question images.
        mOpt = ImageLoderUtil.setImageRoundLogder(R.mipmap.ic_launcher, app.px(200));
        mOptImg = ImageLoderUtil.setImageRoundLogder(R.mipmap.ic_launcher, app.px(10));

        mAdapter = new RealTimeAdapter();
        mLv.setAdapter(mAdapter);
        mLv.setCanRefresh(true);
        // Load-more starts on; each list reply then turns it on or off depending on whether a full
        // page came back.
        mLv.setCanLoadMore(true);
        mLv.setPullRefreshListener(this);
        mLv.setOnItemClickListener(this);

        mIvArrow.setOnClickListener(this);
        mErrorView.setOnClickListener(this);
        mPop = PopView.initPop(this);
        mBtnEnter.setOnClickListener(this);

        // 获取banner数据
        httpBanner();
        // First page with a progress dialog; banner and list requests run independently.
        httpRealTime(FIRST_PAGE, true);
    }

    // 获取即时答数据
    private void httpRealTime(final int page, boolean isShowDialog) {
        // Without a network the request is skipped and onComplete ends any pull-to-refresh spinner
        // already showing.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            mLv.onComplete();
            return;
        }

        // A page-one request resets the counter right away; for later pages mCurPage changes only
        // in the reply.
        if (page == FIRST_PAGE) {
            mCurPage = FIRST_PAGE;
        }

        if (isShowDialog) {
            PTDialogProfig.showProgressDialog(getActivity());
        }

        PTPostObject ptPostObject = new PTPostObject()
                .addParams("pagesize", GlobaleParms.QueryNum)
                .addParams("pageno", page);

        // Every reply first dismisses the dialog and ends the list's refresh or load state,
        // whatever the outcome.
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryJswListEx, ptPostObject, new ObjNetData<RealTimeAnswerBeanList>() {
            @Override
            public void onResponse(NetModel<RealTimeAnswerBeanList> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                mLv.onComplete();
                // A non-zero error code returns without touching the list, footer or error view.
                if (response.getErrorcode() != 0) {
                    return;
                }

                RealTimeAnswerBeanList realTimeAnswerBeanList = response.getModel();
                if (realTimeAnswerBeanList == null) {
                    return;
                }
                // The page counter moves only with a page that loaded.
                mCurPage = page;

                // isRefreshList follows the reply type: a type 0 reply keeps polling allowed, a
                // type 1 reply turns it off, so IA_HttpRealtime then does nothing.
                mGrabType = realTimeAnswerBeanList.type;
                isRefreshList = mGrabType == 0;

                if (realTimeAnswerBeanList.type == 0) { // 获取自己已抢到的单子
                    RealTimeAnswerBeanList.RealTimeAnswerBean bean = realTimeAnswerBeanList.already_grab_result;
                    if (bean != null && bean.jsw_info != null) { // 获取到数据
                        // Status 0 schedules IA_HttpRealtime after 5000 ms, which reloads page one
                        // and lands here again, so the list is polled every five seconds until the
                        // status changes; status 1 hides the waiting panel.
                        if (bean.jsw_info.status == 0) { // 待学生确认
                            commitAction(IA_HttpRealtime, 0, null, 5 * 1000);
                        } else if (bean.jsw_info.status == 1) {
                            mRlTeaNum.setVisibility(View.GONE);
                        }
                    } else { // 没有已抢到的单子
                        mRlTeaNum.setVisibility(View.GONE);
                    }

                    // In type 0 the list is replaced by the single already_grab_result entry; if
                    // that entry is null it still counts as one row, and row binding returns early
                    // for it.
                    if (mList.size() > 0) {
                        mList.clear();
                    }
                    mList.add(realTimeAnswerBeanList.already_grab_result);

                } else { // 获取支持抢单的问题
                    // mCurPage already equals the requested page here, so page one replaces the
                    // list and later pages append to it.
                    if (mCurPage == FIRST_PAGE) { // 第一页则去除之前的数据
                        if (mList != null && mList.size() > 0) {
                            mList.clear();
                        }
                    }

                    if (realTimeAnswerBeanList.can_grab_result != null && realTimeAnswerBeanList.can_grab_result.size() > 0) {
                        mList.addAll(realTimeAnswerBeanList.can_grab_result);
                    }
                }

                // An empty list shows the header error view, hides the waiting panel and footer,
                // and stops load-more.
                if (mList == null || mList.size() == 0) {
                    mErrorView.setVisibility(View.VISIBLE);
                    mRlTeaNum.setVisibility(View.GONE);
                    mFootView.setVisibility(View.GONE);
                    mLv.setCanLoadMore(false);
                } else {
                    mErrorView.setVisibility(View.GONE);
                    // Load-more stays enabled while pages of grabbable orders come back full; any
                    // other case disables it and shows the footer.
                    if (realTimeAnswerBeanList.type == 1 && realTimeAnswerBeanList.can_grab_result != null
                            && realTimeAnswerBeanList.can_grab_result.size() >= GlobaleParms.QueryNum) {
                        // For example, when can_grab_result holds GlobaleParms.QueryNum entries,
                        // another page may exist, so load-more stays on and the footer stays
                        // hidden.
                        mLv.setCanLoadMore(true);
                        mFootView.setVisibility(View.GONE);
                    } else {
                        mLv.setCanLoadMore(false);
                        mFootView.setVisibility(View.VISIBLE);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mLv.onComplete();
                PTDialogProfig.dissMissDialog(getActivity());
            }
        });
    }

    // 获取banner数据
    private void httpBanner() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }

        // The banner request sends scene 7 and the mobile number of the stored user.
        UserBean userBean = IUser.Dao.getUser();
        PTPostObject ptPostObject = new PTPostObject();
        ptPostObject.addParams("use_scene", 7);
        ptPostObject.addParams("mobile", userBean.mobile);

        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryBannerList, ptPostObject, new ObjListNetData<BannerBean>() {
            @Override
            public void onResponse(NetModel<List<BannerBean>> response) {
                if (response.getErrorcode() != 0 || response.getModel() == null) {
                    return;
                }

                // The bean list is kept for adItemClick, and the image URLs are collected in the
                // same order so tap positions match.
                mAdBeanList = response.getModel();
                List<String> data = new ArrayList<>();
                for (Iterator<BannerBean> iterator = mAdBeanList.iterator(); iterator.hasNext();) {
                    BannerBean bean = iterator.next();
                    data.add(bean.banner_img_url);
                }
                ptAdView.setData(data);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });

    }

    // 抢单
    private void httpGrab() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }

        PTPostObject ptPostObject = new PTPostObject()
                .addParams("course_id", mCourseId);

        // The grab reply only reports acceptance; the outcome is read later by httpGrabConfirm
        // when the countdown ends.
        PTHttpManager.getInstance().postHttpData(ContantValue.F_Grab, ptPostObject, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> response) {
                if (response.getErrorcode() != 0) {
                    PTTools.toast(getActivity(), response.getErrormessage());
                    return;
                }
                // On success another poll is scheduled in five seconds; the confirm click already
                // set isRefreshList and fired an immediate poll.
                commitAction(IA_HttpRealtime, 0, null, 5 * 1000);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(),"网络错误");
            }
        });
    }

    // 查询抢单结果
    private void httpGrabConfirm() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }

        PTPostObject ptPostObject = new PTPostObject()
                .addParams("use_scene", 1);

        // Called from the countdown's onFinish; every path swaps the countdown button for the
        // enter button.
        PTHttpManager.getInstance().postHttpData(ContantValue.F_GrabConfirm, ptPostObject, new ObjNetData<GrabResultBean>() {
            @Override
            public void onResponse(NetModel<GrabResultBean> response) {
                if (response.getErrorcode() == 0) { // 请求成功
                    mGrabResultBean = response.getModel();

                    mBtnWatch.setVisibility(View.INVISIBLE);
                    mBtnEnter.setVisibility(View.VISIBLE);

                    // grab_status 0 is shown as a won order with "进入教室", while any other value
                    // shows the failed text with "好的"; the enter click acts only on 0.
                    if (mGrabResultBean.grab_status == 0) {
                        mTvTeaHint.setText("请进入教室开始辅导吧");
                        mTvTeaHint2.setText("接单成功");
                        mBtnEnter.setText("进入教室");
                    } else {
                        mTvTeaHint.setText("请看看其他同学发布的问题吧");
                        mTvTeaHint2.setText("接单失败");
                        mBtnEnter.setText("好的");
                    }

                } else {
                    // A server error shows the same failed state as a non-zero grab_status and
                    // leaves mGrabResultBean unchanged.
                    mBtnWatch.setVisibility(View.INVISIBLE);
                    mBtnEnter.setVisibility(View.VISIBLE);

                    mTvTeaHint.setText("请看看其他同学发布的问题吧");
                    mTvTeaHint2.setText("接单失败");
                    mBtnEnter.setText("好的");

                    showShortToast(TextUtils.isEmpty(response.getErrormessage()) ? "抢单失败" : response.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport error also shows the failed state plus a network toast.
                mBtnWatch.setVisibility(View.INVISIBLE);
                mBtnEnter.setVisibility(View.VISIBLE);

                mTvTeaHint.setText("请看看其他同学发布的问题吧");
                mTvTeaHint2.setText("接单失败");
                mBtnEnter.setText("好的");

                PTTools.toast(getActivity(),"网络错误");
            }
        });

    }

    // 获取直播时课程信息
    public void httpRealTimeInfo(String course_id) {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }

        PTPostObject ptPostObject = new PTPostObject()
                .addParams("course_id", course_id);

        // First step of entering a classroom: on success the info is stored and httpStartTutor is
        // called, so LiveAct opens only after both requests succeed.
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryJswInfo, ptPostObject, new ObjNetData<RealTimeBean.RealTimeList>() {
            @Override
            public void onResponse(NetModel<RealTimeBean.RealTimeList> response) {
                mLv.onComplete();
                if (response.getErrorcode() != 0) {
                    PTTools.toast(getActivity(), response.getErrormessage());
                    return;
                }
                mRealtimeInfo = response.getModel();
                httpStartTutor();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(),"网络错误");
                mLv.onComplete();
            }
        });
    }

    // 开始辅导
    public void httpStartTutor() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTDialogProfig.showProgressDialog(getActivity());

        // Sends course_type 1 with mCourseId rather than the id passed to httpRealTimeInfo; both
        // callers set mCourseId to that same id before calling.
        PTPostObject ptPostObject = new PTPostObject()
                .addParams("course_type", 1)
                .addParams("course_id", mCourseId);

        PTHttpManager.getInstance().postHttpData(ContantValue.F_StartTutor, ptPostObject, new ObjNetData<RealTimeBean.RealTimeList>() {
            @Override
            public void onResponse(NetModel<RealTimeBean.RealTimeList> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                mLv.onComplete();

                if (response.getErrorcode() != 0) {
                    PTTools.toast(getActivity(), response.getErrormessage());
                    return;
                }

                // Opens the classroom with the info saved by httpRealTimeInfo.
                gotoLiveFrag(mRealtimeInfo);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(),"网络错误");
                mLv.onComplete();
            }
        });

    }

    // Click
    @Override
    public void onClick(View v) {
        // The dialog buttons, enter button, arrow, grid images, error view and row state buttons
        // all name this fragment as listener, so their clicks are dispatched here by view id.
        switch (v.getId()) {
            case R.id.mBtnDlgLeft: // 取消
                hideDlg(Dlg_Hint);
                break;

            case R.id.mBtnDlgRight: // 确认
                hideDlg(Dlg_Hint);
                _log("onClick mBtnDlgRight >>>");
                if (isTimer) { // 正在倒计时,无需重复开启倒计时
                    return;
                }

                // Order matters: polling is turned on and one poll fires at once, then initTimer
                // builds the timer (it cannot return early here because isTimer was just checked),
                // the waiting panel is shown, the timer starts, and only then is the grab sent.
                isRefreshList = true;
                commitAction(IA_HttpRealtime, 0, null, 0);

                initTimer();
                mTvTeaHint2.setText("正等待学生确认");
                mRlTeaNum.setVisibility(View.VISIBLE);
                mCountDownTimer.start();

                httpGrab();
                break;

            case R.id.mBtnEnter:
                // resetWindow runs on every tap, hiding the panel and cancelling any timer, even
                // when the result is missing or the grab failed.
                resetWindow();
                if (mGrabResultBean == null) {
                    return;
                }

                // Only a won grab continues to the course-info, start-tutor and live chain; for
                // other statuses the tap just closes the panel.
                if (mGrabResultBean.grab_status == 0) { // 抢单成功, 进入教室
                    _log("进入教室 >>>");
                    httpRealTimeInfo(mCourseId);
                }
                break;

            case R.id.mIvArrow: // 箭头
                if (mPop == null) {
                    return;
                }
                // The popup is built by PopView.initPop in initData and drops down under the
                // arrow.
                mPop.showAsDropDown(mIvArrow, 0, 0);
                break;

            case R.id.mIvPhoto: // image点击
                Object tag1 = v.getTag();
                // The tag is set by the image grid's holder; the URL is shown full size in
                // ImageFrag.
                if (tag1 instanceof ImgBean) {
                    ImgBean imgBean = (ImgBean) tag1;
                    new BaseFragment.Builder(this, new ImageFrag())
                            .with("data", imgBean.img_url)
                            .show();
                }
                break;

            case R.id.mRlError: // 出错界面的重新加载
                httpRealTime(FIRST_PAGE, true);
                break;

            case R.id.mTvState: // 条目的状态按钮
                Object tag = v.getTag();
                // The tag is the row's jsw_info set during binding; mCourseId is taken from it
                // before either branch runs.
                if (!(tag instanceof RealTimeBean.RealTimeInfo)) {
                    return;
                }

                RealTimeBean.RealTimeInfo bean = (RealTimeBean.RealTimeInfo) tag;
                mCourseId = bean.course_id;

                if (mGrabType == 0) { // 查看此单子信息
                    // Statuses 1, 2, 6 and 7 are the ones labelled "进入教室" in the row; status 0
                    // only shows a toast and other statuses do nothing.
                    if (bean.status == 0) { // 待学生确认
                        showShortToast("请等待学生确认");
                    } else if (bean.status == 1 || bean.status == 2 || bean.status == 6 || bean.status == 7) {
                        _log("进入教室 >>>");
                        httpRealTimeInfo(mCourseId);
                    }

                } else { // 抢单
                    // In grab mode the confirm dialog opens, and its right button sends the grab
                    // for the mCourseId just stored.
                    showHintDlg();
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    public void showHintDlg() {
        // Returns when the view was never created, since the dialog needs a context from mRoot.
        if (mRoot == null) {
            return;
        }
        View contentView = View.inflate(mRoot.getContext(), R.layout.dlg_left_right, null);
        ICommon.Util.setOnClick(contentView, R.id.mBtnDlgLeft, this);
        ICommon.Util.setOnClick(contentView, R.id.mBtnDlgRight, this);

        ICommon.Util.setText(contentView, R.id.mTvTitle, "这道题我会，接单");
        ICommon.Util.setText(contentView, R.id.mTvContent, "对学生负责、对每一道题负责！答错是要扣款的呦！");
        ICommon.Util.setText(contentView, R.id.mBtnDlgLeft, "取消");
        ICommon.Util.setText(contentView, R.id.mBtnDlgRight, "确定");

        // Shown under Dlg_Hint so both dialog buttons can close it with hideDlg(Dlg_Hint).
        showDlg(Dlg_Hint, contentView, false, R.style.NormalDialog);
    }

    // 正在等待学生确认，同时倒计时
    private void initTimer() {
        // Creates but does not start the timer; the confirm click starts it right after.
        if (isTimer) {
            return;
        }
        isTimer = true;

        mCountDownTimer = new CountDownTimer(MAX_TIME, TAKT_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                String strMinute;
                String strSecond;
                // Whole seconds left split into minutes and seconds, e.g. 95000 ms gives 95 s and
                // the button reads "- 01 : 35".
                int tempMics = (int) (millisUntilFinished / 1000);

                strMinute = String.format("%02d", tempMics / 60);
                strSecond = String.format("%02d", tempMics % 60);
                mBtnWatch.setText("- " + strMinute + " : " + strSecond);
            }
            @Override
            public void onFinish() {
                _log("倒计时结束 >>>");
                // The result is queried once the countdown ends; clearing isTimer afterwards lets
                // a later grab start a new countdown.
                httpGrabConfirm();
                isTimer = false;
            }
        };

    }

    // 学生选择了抢单，切换布局放回即时答列表
    public void resetWindow() {
        _log("resetWindow >>>");

        // Returns the panel to its hidden waiting state with the countdown button showing, cancels
        // and drops the timer and clears isTimer; isRefreshList is left for the next list reply to
        // set.
        mTvTeaHint2.setText("正等待学生确认");
        mBtnWatch.setVisibility(View.VISIBLE);
        mRlTeaNum.setVisibility(View.GONE);
        mBtnEnter.setVisibility(View.GONE);

        isQueryTea = false;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = null;
        isTimer = false;
    }

    // UI监听
    @Override
    public void handleAction(int action, int arg, Object obj) {
        switch (action) {
            case 11301: // 选择老师的推送
                if (arg == 0) { // 选中老师
                    _log("接收到选择老师的推送 >>> ");
                } else if (arg == 1) { // 没选中
                    _log("未被选中老师的推送 >>> ");
                }
                // Whether or not this teacher was chosen, the waiting panel is reset and page one
                // reloads without a dialog, so the list shows the new order state.
                resetWindow();
                httpRealTime(FIRST_PAGE, false);
                break;

            case 11303: // 刷新列表
                httpRealTime(FIRST_PAGE, false);
                break;

            case IA_ExitCourse: // 结课
                if (obj instanceof CourseFinishBean) {
                    CourseFinishBean bean = (CourseFinishBean) obj;
                    // Opens the course summary screen (SecondAct fragment 10800) with arg passed
                    // as classType, then clears isTimer and reloads the list.
                    new BaseFragment.Builder(mRoot.getContext(), SecondAct.class, 10800)
                            .with("classType", arg)
                            .with("data", bean)
                            .show();
                }
                isTimer = false;
                httpRealTime(FIRST_PAGE, false);
                break;

            case IA_HttpRealtime:
                if (isRefreshList) { // 只在需要轮询时重新加载列表
                    // Lands here both from the immediate poll in the confirm click and from the
                    // five-second delays scheduled by httpRealTime and httpGrab.
                    httpRealTime(FIRST_PAGE, false);
                }
                break;

            default:
                super.handleAction(action, arg, obj);
                break;
        }
    }

    // 进入教室
    private void gotoLiveFrag(RealTimeBean.RealTimeList liveDetailBean) {
        // classType 1 marks a real-time answer course, and the course info travels as a JSON
        // string.
        Intent intent = new Intent(mRoot.getContext(), LiveAct.class);
        intent.putExtra("classType", 1);
        intent.putExtra("data", JsonTree.toJSONString(liveDetailBean));
        startActivity(intent);
    }

    @Override
    public void clickRefresh() {
        // Reloads the banner as well as page one, with a progress dialog.
        super.clickRefresh();

        // 获取banner数据
        httpBanner();
        httpRealTime(FIRST_PAGE, true);
    }

    // 即时答列表下拉刷新
    @Override
    public void onRefresh() {
        // Pull-down reload of page one with no dialog, since the list shows its own spinner.
        httpRealTime(FIRST_PAGE, false);
    }

    // 即时答列表上拉加载更多
    @Override
    public void onLoadMore() {
        // The request asks for the page after the last one loaded, and httpRealTime appends its
        // results.
        httpRealTime(mCurPage + 1, false);
    }

    // 即时答列表适配器
    private class RealTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list rows come from mList, which httpRealTime replaces or appends to before
            // notifyDataSetChanged.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a holder kept in the view tag, and update rebinds every
            // field on each call.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_realtime_answer, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.update(position);
            return convertView;
        }

        /**
         * Per-row adapter for a question's image grid; update swaps in the new list reference and
         * redraws.
         */
        public class ImgAdapter extends BaseAdapter {
            private ArrayList<ImgBean> mImgList = null;

            public void update(ArrayList<ImgBean> data) {
                mImgList = data;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return mImgList == null ? 0 : mImgList.size();
            }

            @Override
            public Object getItem(int position) {
                return mImgList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImgAdapter.ViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_my_realtime_answer_img, null);
                    holder = new ImgAdapter.ViewHolder();
                    holder.init(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ImgAdapter.ViewHolder) convertView.getTag();
                }
                holder.update(position);
                return convertView;
            }

            public class ViewHolder {
                private RecycleImageView mIvPhoto;

                public void init(View itemView) {
                    mIvPhoto = (RecycleImageView) itemView.findViewById(R.id.mIvPhoto);
                    // Image clicks go to the fragment's onClick, which opens the image found in
                    // the view tag.
                    mIvPhoto.setOnClickListener(TabSubscribeFrag.this);
                }

                public void update(int position) {
                    ImgBean imgBean = mImgList.get(position);
                    if (imgBean == null) {
                        return;
                    }
                    mIvPhoto.init(imgBean.img_url, mOptImg);
                    // The tag carries the ImgBean so the click handler can read its URL.
                    mIvPhoto.setTag(imgBean);
                }
            }
        }

        public class ViewHolder {
            private CustomTextView mTvName, mTvTitle, mTvSubTitle, mTvState, mTvDesc;
            private RecycleImageView mIvPhoto;
            private GridView mGv;
            private ImgAdapter mAdapter;

            public void init(View itemView) {
                mTvName = (CustomTextView) itemView.findViewById(R.id.mTvName);
                mTvTitle = (CustomTextView) itemView.findViewById(R.id.mTvTitle);
                mTvSubTitle = (CustomTextView) itemView.findViewById(R.id.mTvSubTitle);
                mTvState = (CustomTextView) itemView.findViewById(R.id.mTvState);
                mTvDesc = (CustomTextView) itemView.findViewById(R.id.mTvDesc);
                mIvPhoto = (RecycleImageView) itemView.findViewById(R.id.mIvPhoto);
                mGv = (GridView) itemView.findViewById(R.id.mGv);

                // Each row holder owns its own image adapter, so a recycled row gets its grid
                // rebound by the next update call.
                mAdapter = new ImgAdapter();
                mGv.setAdapter(mAdapter);
                // The state button's clicks reach the fragment's onClick, which reads the jsw_info
                // tag set below.
                mTvState.setOnClickListener(TabSubscribeFrag.this);
            }

            public void update(int position) {
                RealTimeAnswerBeanList.RealTimeAnswerBean bean = mList.get(position);
                if (bean == null) {
                    return;
                }

                RealTimeBean.RealTimeInfo jsw_info = bean.jsw_info;
                StudentBean student_info = bean.student_info;
                // A row without jsw_info returns before any of its views are set.
                if (jsw_info == null) {
                    return;
                }

                // Binding the own order writes mCourseId, which is the id the later enter flow
                // uses.
                if (mGrabType == 0) { // 查看自己的直播单子
                    mCourseId = jsw_info.course_id;
                }

                mTvTitle.setText(jsw_info.title);
                mAdapter.update(jsw_info.img_list);
                mTvState.setBackgroundResource(R.drawable.btn_rectangle_red2);
                // The tag carries jsw_info so the click handler can read course_id and status.
                mTvState.setTag(jsw_info);

                if (mGrabType == 0) { // 已接单
                    // Status map: 0 waiting for the student, 1, 2, 6 and 7 enter the classroom, 3
                    // ended, 4 cancelled by the user, 5 cancelled by the teacher, anything else
                    // unknown.
                    if (jsw_info.status == 0) { // 待学生确认
                        mTvState.setText("待学生确认");
                    } else if (jsw_info.status == 1 || jsw_info.status == 2 || jsw_info.status == 6 || jsw_info.status == 7) {
                        mTvState.setText("进入教室");
                    } else if (jsw_info.status == 3) { // 直播已结束
                        mTvState.setText("已结束");
                    } else if (jsw_info.status == 4) { // 用户已取消
                        mTvState.setText("用户已取消");
                    } else if (jsw_info.status == 5) { // 老师已取消
                        mTvState.setText("老师已取消");
                    } else {
                        mTvState.setText("未知状态");
                    }
                } else {
                    mTvState.setText("接单");
                }

                mTvDesc.setText(jsw_info.content);
                // Without student info, the name, grade and avatar views are left as they were.
                if (student_info == null) {
                    return;
                }

                //学生
                mTvSubTitle.setText(student_info.student_grade);
                mTvName.setText(student_info.student_name);
                mIvPhoto.init(student_info.student_head_img_url, mOpt);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
