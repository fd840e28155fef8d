/*
 * Drives the teacher's schedule tab: a pull-to-refresh list whose header holds a banner carousel,
 * a horizontal strip of day tabs and an empty-state view, and whose rows are the booked courses of
 * the selected day. Each resume, retry or refresh runs three independent requests for banners,
 * index data with the week tabs, and the selected day's courses; each callback stores its result
 * in a field and calls updateUI, which rebuilds the header and notifies both adapters from that
 * shared state, so replies can arrive in any order. Tapping a day tab stores its index in mCurTab
 * and refetches only that day's courses. Each course row maps its type and status codes to labels
 * and to what its status button does: cancel a booking, or load the class details and open
 * LiveAct. Action ids registered with registerLocal in initData trigger reloads through
 * handleAction.
 */
package com.k12.teacher.frag.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.home.BannerBean;
import com.k12.teacher.bean.home.HomeBean;
import com.k12.teacher.bean.home.WeekBean;
import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.MicClassListBean;
import com.k12.teacher.bean.subscribe.SubInfoBean;
import com.k12.teacher.bean.subscribe.SubscribeListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.h5frag.JsCallTool;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.frag.home.OnRecyclerViewItemClickListener;
import com.k12.teacher.net.IKey;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PTView.PTAdView;
import com.k12.teacher.view.PopView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.DelayAction;
import z.frame.ICommon;
import z.frame.JsonTree;

/*课程表*/
public class TabHomeFrag extends TitleFrag implements IAct, IKey, OnRecyclerViewItemClickListener,PullRefreshListView.PullRefreshListener {

    /**
     * Footer shown only while the selected day has courses; updateUI toggles it opposite to
     * mErrorView.
     */
    private View mFootView;
    /**
     * Header title that updateUI sets to the date of the first entry in mWeek.
     */
    public CustomTextView mTvTitle;
    private CustomTextView mTvContent;
    private CustomTextView mTvSubscribeCourse;
    private View mErrorView;
    /**
     * Its measured height is copied onto the tab strip mRv when IA_Layout is handled.
     */
    private RelativeLayout mLlItem;
    private RecyclerView mRv;
    /**
     * Outer list; the header built in initView and mFootView wrap the course rows supplied by
     * mCurAdapter.
     */
    private PullRefreshListView mLvInfo;
    private PTAdView ptAdView;
    private View mRlAd;
    private CustomTextView mTvFight;
    private ImageView mIvArrow;
    private ImageView actBtn;

    /**
     * Dropdown built by PopView.initPop and shown under mIvArrow on click; the click handler does
     * nothing while it is null.
     */
    private PopupWindow mPop;

    /**
     * Action ids are offsets from FID; updateUI queues IA_Layout for handleAction, and initData
     * commits IC_CheckVer once.
     */
    public static final int FID = 4000;
    public static final int IC_CheckVer = FID + 3;
    public static final int IA_HttpBanner = FID + 5;
    public static final int IA_HttpData = FID + 4;
    public static final int IA_Layout = FID + 11;
    public static final int IA_HttpCurCourse = FID + 6;
    public static final int IA_HttpCancelCourse = FID + 7;
    public static final int IA_HttpPush = FID + 8;
    public static final int Http_Subscribe = FID + 9;
    public static final int Http_MicClass = FID + 10;
    public static final int IA_DIALOG = FID + 2;

    public static final int FID_PUT_ON_TOP = -1800;

    /**
     * Last successful index response; mWeek is taken from its week_course_status.
     */
    private HomeBean mHomeBean;
    /**
     * Day tabs drawn by TabAdapter; a position in this list is the tab index held in mCurTab.
     */
    private ArrayList<WeekBean> mWeek;
    /**
     * Replaced by each successful httpCurCourse reply and emptied when another tab is picked;
     * CourseAdapter reads it directly, so the adapters must be notified after every change.
     */
    private ArrayList<HomeBean.AppointCourseList> mCurCourse;//某天课程表
    private ArrayList<ArrayList<HomeBean.AppointCourseList>> mAllCourse = new ArrayList<>();//课程表

    private TabAdapter mTabAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Checked at the top of onClick; every click returns early while mDelay.invalid() is true.
     */
    private DelayAction mDelay = new DelayAction();
    /**
     * Banners from the last successful banner reply, in the same order as the image URLs handed to
     * ptAdView, so a clicked carousel position indexes straight into this list.
     */
    private List<BannerBean> mAdBeanList;
    /**
     * Created in initData; notifyDataSetChange and httpPush read its registration id, so they
     * depend on initData having run.
     */
    private PushAgent mPushAgent;

    /**
     * The root view is inflated once and cached in mRoot, so initView and initData run only on the
     * first call; later calls return the same view with its listeners and adapters already
     * attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_tab_home, null);
            ICommon.Util.setText(mRoot, R.id.tv_title, "课程表");
            initView();
            initData();
        }
        return mRoot;
    }

    /**
     * Builds the list header and footer by hand; header views are looked up on headView itself
     * because it is not attached to the root yet. This runs before initData, so header and footer
     * are in place before the adapter is set.
     */
    private void initView() {
        mLvInfo = (PullRefreshListView) findViewById(R.id.mLvInfo);
        actBtn = (ImageView) findViewById(R.id.activeBtn);
        // Inflated against mLvInfo with attachToRoot false so it gets list layout params without
        // being added; addHeaderView below attaches it.
        View headView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_tabhome_head, mLvInfo, false);
        mRlAd = headView.findViewById(R.id.mRlAd);
        ptAdView = (PTAdView) headView.findViewById(R.id.ptAdView);
        mRv = (RecyclerView) headView.findViewById(R.id.mRv);
        mTvFight = (CustomTextView) headView.findViewById(R.id.mTvFight);
        mErrorView = headView.findViewById(R.id.mRlError);
        mTvContent = (CustomTextView) headView.findViewById(R.id.mTvContent);
        mTvSubscribeCourse = (CustomTextView) headView.findViewById(R.id.mTvSubscribeCourse);
        mLlItem = (RelativeLayout) headView.findViewById(R.id.mLlItem);
        mTvTitle = (CustomTextView) headView.findViewById(R.id.mTvTitle);
        mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLvInfo, false);

        // 设置比例
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , (int) (PhoneInfo.getPhoneWidth(getActivity()) * PTTools.getBannerScale()));
        // Banner height is the screen width times PTTools.getBannerScale(), truncated to int; with
        // a 1080 px wide screen and a scale of 0.5 the banner is 540 px tall and fills the width.
        ptAdView.setLayoutParams(lp);

        // The click position indexes mAdBeanList; nothing happens before the first banner reply or
        // when the banner has no link URL. Otherwise the link, image and share text are packed
        // into a VcJumpModel, serialized with Gson into the "data" extra, and PTSecondAct opens
        // the page chosen by the fragmentId extra.
        ptAdView.initView(null, new PTAdView.AdClickListner() {
            @Override
            public void adItemClick(int position) {
                if (mAdBeanList == null) {
                    return;
                }
                BannerBean bean = mAdBeanList.get(position);
                if(bean != null && !PTTools.isEmptyStr(bean.banner_link_url)){
                    JsCallTool.ShareModel shareModel = new JsCallTool.ShareModel();
                    shareModel.shareLinkUrl = bean.banner_link_url;
                    shareModel.shareImgUrl = bean.banner_img_url;
                    shareModel.shareContent = bean.share_content;
                    JsCallTool.VcJumpModel vcJumpModel = new JsCallTool.VcJumpModel();
                    vcJumpModel.setShareModel(shareModel);
                    vcJumpModel.setUrl(shareModel.shareLinkUrl);
                    Intent intent = new Intent(getActivity(), PTSecondAct.class);
                    intent.putExtra("fragmentId", 11700);
                    intent.putExtra("data", PTTools.getGson().toJson(vcJumpModel));
                    getActivity().startActivity(intent);
                }
            }
        });
        // Header is added before the footer, and both before initData sets the adapter.
        mLvInfo.addHeaderView(headView);

        mIvArrow = (ImageView) findViewById(R.id.mIvArrow);
        mLvInfo.addFooterView(mFootView);
    }

    private DisplayImageOptions mOptPhoto;

    /**
     * Runs once from onCreateView after initView and wires listeners and adapters; the data itself
     * is loaded in onResume, not here.
     */
    private void initData() {
        // Payment success and action 11011 arrive later through handleAction, which reloads the
        // index data, and for 11011 the selected day's courses too.
        registerLocal(ConfirmPaymentFrag.IA_Pay_Success);
        registerLocal(11011);
        commitAction(IC_CheckVer, 0, 0, 0);
        mPushAgent = PushAgent.getInstance(mRoot.getContext());
        mPushAgent.onAppStart();
        initRecyclerView();
        mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200.0F));
        // Load-more is disabled, so onRefresh is the only pull callback that does work.
        mLvInfo.setCanRefresh(true);
        mLvInfo.setCanLoadMore(false);
        mLvInfo.setPullRefreshListener(this);
        // Each of these views routes to this fragment's onClick, which dispatches on view id.
        mTvSubscribeCourse.setOnClickListener(this);
        mErrorView.setOnClickListener(this);
        mTvFight.setOnClickListener(this);
        mIvArrow.setOnClickListener(this);
        actBtn.setOnClickListener(this);

        // 适配器
        mCurAdapter = new CourseAdapter();
        mLvInfo.setAdapter(mCurAdapter);

        // Empty-state text and button label are set once; updateUI only toggles the error view's
        // visibility.
        mIvArrow.setVisibility(View.VISIBLE);
        mTvContent.setText("暂时没有学生向您约课~");
        mTvSubscribeCourse.setText("我要接单");

        mPop = PopView.initPop(this);
        UserBean user = IUser.Dao.getUser();
        // If the stored user lacks a head image, name or period_low, the profile completion page
        // opens in PTSecondAct on top of this tab; because initData runs once, the check happens
        // once per fragment instance, not on every resume.
        if (PTTools.isEmptyStr(user.head_img_url) || PTTools.isEmptyStr(user.name) || PTTools.isEmptyStr(user.period_low)) {
            // 跳转个人资料编辑页
            JsCallTool.VcJumpModel jump = new JsCallTool.VcJumpModel();
            // The page URL comes from GlobaleParms.getWebUrl with vcType=1, and the jump model is
            // sent as JSON in the "data" extra.
            jump.setUrl(GlobaleParms.getWebUrl("tea_fillUserInfor.html?vcType=1"));
            jump.setData("1");
            Intent intent = new Intent(getActivity(), PTSecondAct.class);
            intent.putExtra("fragmentId", 4300);//补全资料
            intent.putExtra("data", PTTools.getGson().toJson(jump));
            getActivity().startActivity(intent);
        }
    }

    /**
     * setHasFixedSize(true) tells RecyclerView that content changes don't change its own size; its
     * height is set explicitly when IA_Layout is handled, and tab clicks come back through
     * onItemClick.
     */
    private void initRecyclerView() {
        //设置布局管理器
        mLayoutManager = new LinearLayoutManager(mRoot.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        mTabAdapter = new TabAdapter();
        mRv.setAdapter(mTabAdapter);
        mTabAdapter.setOnItemClickListener(this);
    }

    /**
     * Reloads everything with a progress dialog on every resume, including returns from pages this
     * tab opens, so bookings changed there are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        httpAll(true);
    }


    /**
     * Fires the three requests back to back without waiting for any of them; with no network it
     * toasts and sends nothing, leaving the old data on screen. The progress dialog opened here is
     * closed only in httpCurCourse's callbacks.
     */
    private void httpAll(boolean showProgress) {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast("请检查你的网络状况~");
            return;
        }
        if (showProgress) {
            PTDialogProfig.showProgressDialog(getActivity());
        }
        httpBanner();
        httpData();
        httpCurCourse();
    }

    /**
     * Requests banners for use_scene 4 with the user's mobile. A non-zero error code or a failure
     * keeps the previous mAdBeanList, but updateUI still runs so the header reflects whatever list
     * is held.
     */
    private void httpBanner() {
        UserBean user = IUser.Dao.getUser();
        PTPostObject postObject = new PTPostObject();
        postObject.addParams("use_scene", 4);
        postObject.addParams("mobile", user.mobile);

        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryBannerList, postObject,
                new ObjListNetData<BannerBean>() {
                    @Override
                    public void onResponse(NetModel<List<BannerBean>> model) {
                        if (model.getErrorcode() == 0) {
                            mAdBeanList = model.getModel();
                        }
                        updateUI();
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestType) {
                        updateUI();
                    }
                });
    }

    /**
     * Sends an empty body. On success it ends the pull-to-refresh state and takes the week tabs
     * from the response; a null model leaves mWeek as it was. Server errors are shown as a toast.
     */
    private void httpData() {
        PTPostObject polymer = new PTPostObject();
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryIndexData, polymer,
                new ObjNetData<HomeBean>() {
                    @Override
                    public void onResponse(NetModel<HomeBean> model) {
                        if (model.getErrorcode() == 0) {
                            mLvInfo.onComplete();
                            mHomeBean = model.getModel();
                            if (mHomeBean != null) {
                                mWeek = mHomeBean.week_course_status;
                            }
                        } else {
                            PTTools.toast(getActivity(), model.getErrormessage());
                        }
                        updateUI();
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestType) {
                        mLvInfo.onComplete();
                        updateUI();
                    }
                });
    }

    /**
     * 当日课程表
     */
    private void httpCurCourse() {
        // Checks the network itself as well, because notifyDataSetChange, handleAction and
        // httpCancelCourse call it directly, not only httpAll.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast("请检查你的网络状况~");
            return;
        }
        // Day offset is mCurTab − 3, so the default tab 3 sends 0, tab 5 sends 2 and tab 0 sends
        // −3.
        int interval = mCurTab - 3;
        PTPostObject postObject = new PTPostObject();
        postObject.addParams("inteval", interval);

        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryAppointCourseList, postObject,
                new ObjNetData<HomeBean>() {
                    @Override
                    public void onResponse(NetModel<HomeBean> model) {
                        // Closes the progress dialog from httpAll on both outcomes, whether or not
                        // one was shown.
                        PTDialogProfig.dissMissDialog(getActivity());
                        if (model.getErrorcode() == 0) {
                            // The old list is emptied before being replaced; if the model is null
                            // the emptied list stays, so the day shows the empty state.
                            if (mCurCourse != null && mCurCourse.size() > 0) {
                                mCurCourse.clear();
                            }

                            HomeBean tempBean = model.getModel();
                            if (tempBean != null) {
                                mCurCourse = tempBean.appoint_course_list;
                            }
                        } else {
                            PTTools.toast(getActivity(), model.getErrormessage());
                        }
                        updateUI();
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestType) {
                        // A failed request only closes the dialog and does not call updateUI.
                        PTDialogProfig.dissMissDialog(getActivity());
                    }
                });
    }

    /**
     * Posts a push message request to F_PushMessage carrying this device's registration id from
     * mPushAgent; both callbacks ignore the reply.
     */
    private void httpPush() {
        PTPostObject postObject = new PTPostObject();
        postObject.addParams("android", "true");
        postObject.addParams("teacher", "false");
        postObject.addParams("title", "我是title");
        postObject.addParams("content", "我是content");
        postObject.addParams("opt", 110);
        postObject.addParams("devicetoken", mPushAgent.getRegistrationId());//设备的device_token
        postObject.addParams("id", 201);
        postObject.addParams("link_url", "http://baidu.com/");

        PTHttpManager.getInstance().postHttpData(ContantValue.F_PushMessage, postObject,
                new ObjNetData<HomeBean>() {
                    @Override
                    public void onResponse(NetModel<HomeBean> model) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestType) {
                    }
                });
    }

    /**
     * Rebuilds the header from the shared fields; it can run after any single reply because each
     * section checks its own field for null or empty first.
     */
    private void updateUI() {
        if (mWeek != null && mWeek.size() > 0) {
            WeekBean weekBean = mWeek.get(0);
            if (weekBean != null) {
                mTvTitle.setText(weekBean.date);
                // Queues IA_Layout instead of resizing here, so the resize happens in
                // handleAction, where mLlItem's measured height is read.
                commitAction(IA_Layout, 0, null, 100);
            }
        }

        // The banner area hides when there are no banners; otherwise image URLs are passed in list
        // order so carousel positions match mAdBeanList indices.
        if (mAdBeanList == null || mAdBeanList.size() == 0) {
            mRlAd.setVisibility(View.GONE);
        }else{
            mRlAd.setVisibility(View.VISIBLE);

            List<String> imageUrls = new ArrayList<String>();
            for (BannerBean adBean : mAdBeanList) {
                imageUrls.add(adBean.banner_img_url);
            }
            ptAdView.setData(imageUrls);
        }

        // Both adapters read mWeek and mCurCourse directly, so they are notified every time; then,
        // with no courses, the error view shows and the footer hides, and the reverse otherwise.
        mTabAdapter.notifyDataSetChanged();
        mCurAdapter.notifyDataSetChanged();
        if (mCurCourse == null || mCurCourse.size() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
            mFootView.setVisibility(View.GONE);
        } else {
            mErrorView.setVisibility(View.GONE);
            mFootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives actions queued with commitAction and the ids registered in initData; anything else
     * goes to the superclass.
     */
    @Override
    public void handleAction(int actionId, int arg, Object obj) {
        switch (actionId) {
            case IC_CheckVer:
                break;
            case IA_Layout:
                // The cast requires the tab strip's parent in layout_tabhome_head to be a
                // LinearLayout; the strip takes mLlItem's measured height, which is 0 if mLlItem
                // has not been measured yet.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRv.getLayoutParams();
                layoutParams.height = mLlItem.getMeasuredHeight();
                mRv.setLayoutParams(layoutParams);
                _log("mLlItem.getMeasuredHeight() >>> " + mLlItem.getMeasuredHeight());
                break;
            // After a payment only the index data and week tabs are refreshed; the selected day's
            // list is not reloaded.
            case ConfirmPaymentFrag.IA_Pay_Success:
                httpData();
                break;
            // Action 11011 refreshes both the week tabs and the current day's courses.
            case 11011:
                httpData();
                httpCurCourse();//预约课程
                break;
            default:
                super.handleAction(actionId, arg, obj);
                break;
        }
    }

    /**
     * The title-bar refresh reloads everything with the progress dialog, the same as onResume.
     */
    @Override
    public void clickRefresh() {
        super.clickRefresh();
        httpAll(true);
    }

    /**
     * Dispatches by view id for the header views, the arrow and the activity button; unhandled ids
     * go to the superclass.
     */
    @Override
    public void onClick(View v) {
        if (mDelay.invalid())
            return;
        switch (v.getId()) {
            case R.id.left:
                new BaseFragment.Builder(getContext(), SecondAct.class, 5500).show();
                break;
            case R.id.mTvSubscribeCourse:
                // The take-orders button does not navigate itself. It broadcasts a tab switch for
                // another part of the app to handle.
                broadcast(HomeFrag.IA_SwitchTab, 1, null);
                break;
            case R.id.mRlError:
                // Tapping the empty-state view retries all three requests.
                httpAll(true);
                break;
            case R.id.mTvFight://立即对战
                new BaseFragment.Builder(getContext(), SecondAct.class, 8000).show();
                break;
            case R.id.mIvArrow:
                if (mPop == null) {
                    return;
                }
                mPop.showAsDropDown(mIvArrow, 0, 0);
                break;
            // Activity button opens PTSecondAct with fragmentId 11800 and no data extra.
            case R.id.activeBtn:
                Intent intent = new Intent(getActivity(), PTSecondAct.class);
                intent.putExtra("fragmentId", 11800);
                getActivity().startActivity(intent);
                break;
            default:
                super.onClick(v);
        }
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLvInfo.setVisibility(View.GONE);
    }

    /**
     * Index of the selected day tab, starting at 3; TabAdapter highlights this position and
     * httpCurCourse turns it into the day offset mCurTab − 3.
     */
    private int mCurTab = 3;

    /**
     * Called by TabAdapter with the tapped tab's position from its tag_index tag; vs carries the
     * date tag and is not used here.
     */
    @Override
    public void onItemClick(View view, Object vs, int position) {
        _log("onItemClick >>> " + position);
        notifyDataSetChange(position);
    }

    /**
     * Pull-to-refresh reloads without the progress dialog; the list's own indicator is ended in
     * httpData's callbacks.
     */
    @Override
    public void onRefresh() {
        httpAll(false);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Switches the selected day: stores the index, empties the current course list and redraws
     * both adapters so the highlight moves and the old day's rows vanish at once, then requests
     * the new day's courses. Picking the tab that is already selected still refetches.
     */
    private void notifyDataSetChange(int position) {

        _log("deviceid >>" + mPushAgent.getRegistrationId());

        mCurTab = position;
        if (mCurCourse != null && mCurCourse.size() > 0) {
            mCurCourse.clear();
        }
        if (mTabAdapter != null) {
            mTabAdapter.notifyDataSetChanged();
        }
        if (mCurAdapter != null) {
            mCurAdapter.notifyDataSetChanged();
        }
        httpCurCourse();
    }


    /**
     * Draws one tab per entry in mWeek, reading the outer fields directly; it keeps no list of its
     * own, so the outer class must call notifyDataSetChanged after changing mWeek or mCurTab.
     */
    public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> implements View.OnClickListener {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView mTvTitle;
            public CustomTextView mTvTabState;
            public View mLine;

            public ViewHolder(View view) {
                super(view);
                mTvTitle = (CustomTextView) view.findViewById(R.id.mTvTitle);
                mTvTabState = (CustomTextView) view.findViewById(R.id.mTvTabState);
                mLine = view.findViewById(R.id.mLine);
            }
        }

        /**
         * One listener, the adapter itself, is shared by all tab views; the tapped position is
         * recovered from the view's tag_index tag rather than from the holder.
         */
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_tab, parent, false);
            view.setOnClickListener(this);
            return new ViewHolder(view);
        }

        /**
         * Colors the tab at mCurTab with the accent color and labels it 今天 (today) when its
         * inteval is 0, else with its date. Status 0 shows 未预约 on gray, 1 shows 已预约 in the accent
         * color on a white stroked background, 2 shows 已结束 on gray; a tab with status 1 at
         * position 3 gets both the accent title and the accent badge.
         */
        public void onBindViewHolder(final ViewHolder holder, int position) {
            WeekBean weekBean = mWeek.get(position);
            if (weekBean == null) {
                return;
            }

            if (mCurTab == position) {
                holder.mTvTitle.setTextColor(getResources().getColor(R.color.yellow_FF6F0F));
                holder.mLine.setBackgroundResource(R.color.yellow_FF6F0F);
            } else {
                holder.mTvTitle.setTextColor(getResources().getColor(R.color.gray_2E2E2E));
                holder.mLine.setBackgroundResource(R.color.gray_eeeeee);
            }
            holder.mTvTitle.setText(weekBean.inteval == 0 ? "今天" : weekBean.date);
            // Date goes in the plain tag and the position in tag_index; onClick below reads both
            // back for the listener.
            holder.itemView.setTag(weekBean.date);
            holder.itemView.setTag(R.id.tag_index, position);

            String stateStr = null;
            int bg = R.drawable.btn_rectangle_gray3, color = R.color.gray_2E2E2E;
            if (weekBean.status == 0) {
                stateStr = "未预约";
            } else if (weekBean.status == 1) {
                stateStr = "已预约";
                bg = R.drawable.btn_rectangle_white_stroke;
                color = R.color.yellow_FF6F0F;
            } else if (weekBean.status == 2) {
                stateStr = "已结束";
            } else {
                // An unknown status shows no badge.
                bg = 0;
                color = android.R.color.transparent;
            }
            holder.mTvTabState.setText(stateStr);
            holder.mTvTabState.setTextColor(getResources().getColor(color));
            holder.mTvTabState.setBackgroundResource(bg);
        }

        /**
         * Zero until the first index reply sets mWeek.
         */
        public int getItemCount() {
            return mWeek == null ? 0 : mWeek.size();
        }

        /**
         * Passes the date tag and the position set in onBindViewHolder to the listener, which here
         * is the fragment's onItemClick.
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, v.getTag(), (int) v.getTag(R.id.tag_index));
            }
        }

        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }
    }

    /**
     * Created in initData and set on mLvInfo; updateUI and notifyDataSetChange notify it.
     */
    public CourseAdapter mCurAdapter;// 当前课程

    /**
     * Row adapter over mCurCourse with convertView reuse: a ViewHolder is built once per inflated
     * row, stored as the view's tag and rebound through update on every getView.
     */
    public class CourseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCurCourse == null ? 0 : mCurCourse.size();
        }

        @Override
        public Object getItem(int position) {
            return mCurCourse == null ? null : mCurCourse.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_home, null);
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
         * Holds one row's views and handles that row's clicks; update puts the row's bean on the
         * photo, status and edit views as tags, so clicks act on the course the row currently
         * shows even after recycling. mClassType records the type of the last bound course for the
         * LiveAct launch in httpSubscribe.
         */
        public class ViewHolder implements View.OnClickListener {
            private int mClassType = -1;
            private RecycleImageView mIvPhoto;
            private CustomTextView mTvTime;
            private CustomTextView mTvSubTitle;
            private CustomTextView mTvNum;
            private CustomTextView mTvName;
            private CustomTextView mTvType;
            private CustomTextView mTvFreeCode;
            private CustomTextView mTvCourseType;
            private CustomTextView mTvCourseStatue;
            private CustomTextView editBtn;
            private RatingBar mRbar;

            /**
             * Wires the three clickable views to this holder once per inflated row, and hides the
             * rating bar and type label, which update never shows again.
             */
            public void init(View view) {
                mTvTime = (CustomTextView) view.findViewById(R.id.mTvTime);
                mTvSubTitle = (CustomTextView) view.findViewById(R.id.mTvSubTitle);
                mTvNum = (CustomTextView) view.findViewById(R.id.mTvNum);
                mTvName = (CustomTextView) view.findViewById(R.id.mTvName);
                mTvType = (CustomTextView) view.findViewById(R.id.mTvType);
                mTvFreeCode = (CustomTextView) view.findViewById(R.id.mTvFreeCode);
                mTvCourseType = (CustomTextView) view.findViewById(R.id.mTvCourseType);
                mTvCourseStatue = (CustomTextView) view.findViewById(R.id.mTvCourseStatue);
                editBtn = (CustomTextView) view.findViewById(R.id.editBtn);
                mRbar = (RatingBar) view.findViewById(R.id.mRbar);
                mIvPhoto = (RecycleImageView) view.findViewById(R.id.mIvPhoto);

                mTvCourseStatue.setOnClickListener(this);
                mIvPhoto.setOnClickListener(this);
                editBtn.setOnClickListener(this);

                mRbar.setVisibility(View.GONE);
                mTvType.setVisibility(View.GONE);
            }

            /**
             * Reads course details from yyw_info for types 2 and 3 and from wkt_info for type 4;
             * other types, or a missing info object, leave every field null and courseStatus at
             * −1.
             */
            public void update(int position) {
                HomeBean.AppointCourseList bean = mCurCourse.get(position);
                if (bean == null) {
                    return;
                }


                // update view
                String courseTime = null;
                String courseQuestion = null;
                String courseId = null;
                String subTitle = null;
                String photoUrl = null;
                int courseStatus = -1;//-1未知
                if (bean.appoint_course_type == 2 || bean.appoint_course_type == 3) {
                    if (bean.yyw_info != null) {
                        SubInfoBean subInfoBean = bean.yyw_info;
                        courseTime = subInfoBean.course_time;
                        courseQuestion = subInfoBean.course_question;
                        courseId = subInfoBean.course_id;
                        photoUrl = subInfoBean.student_head_img_url;
                        courseStatus = subInfoBean.status;
                        subTitle = "学生:" + subInfoBean.student_name;
                    }
                } else if (bean.appoint_course_type == 4) {
                    if (bean.wkt_info != null) {
                        MicClassBean subInfoBean = bean.wkt_info;
                        courseTime = subInfoBean.course_time;
                        courseQuestion = subInfoBean.course_question;
                        courseId = "编号：" + subInfoBean.course_id;
                        // The free-code line appears only when free_code is non-empty; otherwise
                        // the subtitle is cleared with null.
                        subTitle = TextUtils.isEmpty(subInfoBean.free_code) ? null : ("免费码：" + subInfoBean.free_code);
                        photoUrl = subInfoBean.cover_img_url;
                        courseStatus = subInfoBean.status;
                    }
                }

                // Texts are set even when null so a recycled row never keeps the previous course's
                // values.
                mIvPhoto.setTag(bean);
                mTvTime.setText(courseTime);
                mTvSubTitle.setText(subTitle);
                mTvNum.setText("课程编号： " + courseId);
                mTvName.setText(courseQuestion);
                mIvPhoto.init(photoUrl, mOptPhoto);

                // Type label: 1 即时问, 2 1对1, 3 拼课, 4 微课堂, 5 学堂; any other type clears the label.
                String type = null;
                if (bean.appoint_course_type == 1) {
                    mClassType = 1;
                    type = "即时问";
                } else if (bean.appoint_course_type == 2) {
                    mClassType = 2;
                    type = "1对1";
                } else if (bean.appoint_course_type == 3) {
                    mClassType = 3;
                    type = "拼课";
                } else if (bean.appoint_course_type == 4) {
                    mClassType = 4;
                    type = "微课堂";
                } else if (bean.appoint_course_type == 5) {
                    mClassType = 5;
                    type = "学堂";
                }
                mTvCourseType.setText(type);
                // The edit button is hidden on every bind and shown again only for type 4 courses
                // with status 0, because rows are recycled.
                editBtn.setVisibility(View.INVISIBLE);

                // Status button: 0 offers cancellation on yellow; 1 reads 已抢单 for type 1 and 拼课失败
                // otherwise; 2, 6 and 7 read 进入教室 on yellow; 3 to 5 are final states on gray;
                // anything else, including the −1 set when no info object was read, reads 未知状态. A
                // type 3 course with status 2 shows 进入教室 and, when tapped, goes to httpSubscribe.
                String tag = null;
                int bg = R.drawable.btn_rectangle_gray6;
                if (courseStatus == 0) {
                    tag = "取消预约";
                    if (bean.appoint_course_type == 4) {
                        editBtn.setVisibility(View.VISIBLE);
                    }
                    bg = R.drawable.btn_rectangle_yellow3;
                } else if (courseStatus == 1) {
                    if (bean.appoint_course_type == 1) {
                        tag = "已抢单";
                    } else {
                        tag = "拼课失败";
                    }
                } else if (courseStatus == 2) {
                    tag = "进入教室";
                    bg = R.drawable.btn_rectangle_yellow2;
                } else if (courseStatus == 3) {
                    tag = "已结束";
                } else if (courseStatus == 4) {
                    tag = "用户已取消";
                } else if (courseStatus == 5) {
                    tag = "老师已取消";
                } else if (courseStatus == 6 || courseStatus == 7) {
                    tag = "进入教室";
                    bg = R.drawable.btn_rectangle_yellow2;
                } else {
                    tag = "未知状态";
                }
                mTvCourseStatue.setText(tag);
                mTvCourseStatue.setBackgroundResource(bg);
                // The bean goes on both buttons so onClick can act on it without a position
                // lookup.
                mTvCourseStatue.setTag(bean);
                editBtn.setTag(bean);
            }

            /**
             * Handles the row's edit, status and photo taps using the bean stored in each view's
             * tag.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.editBtn:// 编辑
                        // update makes edit visible only on type 4 rows with status 0; it opens
                        // page 10501 in SecondAct with the course's wkt_info.course_id.
                        HomeBean.AppointCourseList bean1 = (HomeBean.AppointCourseList) v.getTag();
                        new BaseFragment.Builder(mRoot.getContext(), SecondAct.class, 10501)
                                .with("course_id", bean1.wkt_info.course_id)
                                .show();
                        break;
                    case R.id.mTvCourseStatue:
                        HomeBean.AppointCourseList bean = (HomeBean.AppointCourseList) v.getTag();
                        if (bean == null) {
                            _log("case R.id.mTvCourseStatue bean == null");
                            return;
                        }

                        // Status is re-read with the same type rules as update, so the action
                        // matches the label: 0 cancels, 1 cancels unless the type is 1, and 2, 6
                        // or 7 enter the class through httpSubscribe for types 2 and 3 or
                        // httpMicClass for type 4. Other statuses do nothing on tap.
                        int status = -1;
                        if (bean.appoint_course_type == 2 || bean.appoint_course_type == 3) {
                            if (bean.yyw_info != null) {
                                SubInfoBean subInfoBean = bean.yyw_info;
                                status = subInfoBean.status;
                            }
                        } else if (bean.appoint_course_type == 4) {
                            if (bean.wkt_info != null) {
                                MicClassBean subInfoBean = bean.wkt_info;
                                status = subInfoBean.status;
                            }
                        }

                        if (status == 0) {
                            httpCancelCourse(bean);
                        } else if (status == 1) {
                            if (bean.appoint_course_type != 1) {
                                httpCancelCourse(bean);
                            }
                        } else if (status == 2 || status == 6 || status == 7) {
                            if (bean.appoint_course_type == 2 || bean.appoint_course_type == 3) {
                                httpSubscribe(bean);
                            } else if (bean.appoint_course_type == 4) {
                                httpMicClass(bean);
                            }
                        }
                        break;
                    case R.id.mIvPhoto:
                        HomeBean.AppointCourseList beanPhoto = (HomeBean.AppointCourseList) v.getTag();
                        if (beanPhoto == null) {
                            return;
                        }
                        // Only types 2 and 3 with yyw_info open the student's page with
                        // student_id; a type 4 photo tap does nothing.
                        if (beanPhoto.appoint_course_type == 2 || beanPhoto.appoint_course_type == 3) {
                            if (beanPhoto.yyw_info == null) {
                                return;
                            }

                            new BaseFragment.Builder(v.getContext(), SecondAct.class, 10700)
                                    .with("id", beanPhoto.yyw_info.student_id)
                                    .show();
                        } else if (beanPhoto.appoint_course_type == 4) {// 课堂

                        }
                        break;
                }
            }

            /**
             * Enters a type 2 or 3 class: fetches the full yyw details for the course, then asks
             * the server to start the session and opens LiveAct with the details as JSON and this
             * row's mClassType. A null model is only logged; server errors are toasted.
             */
            private void httpSubscribe(HomeBean.AppointCourseList bean) {
                if (!NetUtil.checkNet(getActivity())) {
                    showShortToast("请检查你的网络状况~");
                    return;
                }

                if (bean == null) {
                    _log("httpSubscribe bean == null");
                    return;
                }

                String courseId = null;
                // Types other than 2, 3 and 4 send a null course_id.
                if (bean.appoint_course_type == 2 || bean.appoint_course_type == 3) {
                    if (bean.yyw_info == null) {
                        _log("bean.yyw_info == null");
                        return;
                    }
                    SubInfoBean info = bean.yyw_info;
                    courseId = info.course_id;
                } else if (bean.appoint_course_type == 4) {
                    if (bean.wkt_info == null) {
                        _log("bean.yyw_info == null");
                        return;
                    }
                    MicClassBean info = bean.wkt_info;
                    courseId = info.course_id;
                }

                PTPostObject object = new PTPostObject();
                object.addParams("course_id", courseId);
                PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryYywInfo, object,
                        new ObjNetData<SubscribeListBean.SubList>() {
                            @Override
                            public void onResponse(NetModel<SubscribeListBean.SubList> model) {
                                if (model.getErrorcode() == 0) {
                                    SubscribeListBean.SubList tempBean = model.getModel();
                                    if (tempBean == null) {
                                        _log("Http_Subscribe bean = null");
                                        return;
                                    }

                                    SubInfoBean subBean = tempBean.yyw_info;
                                    // The start request is sent and LiveAct opens without waiting
                                    // for its reply; the start request's toast and dialog are
                                    // handled in httpStartTutor's own callbacks.
                                    httpStartTutor(subBean.course_id, subBean.course_type);
                                    new BaseFragment.Builder(mRoot.getContext(), LiveAct.class, 11000)
                                            .with("data", JsonTree.toJSONString(tempBean))
                                            .with("classType", mClassType)
                                            .show();
                                } else {
                                    PTTools.toast(getActivity(), model.getErrormessage());
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int requestType) {
                                PTTools.toast(getActivity(), "网络错误");
                            }
                        });
            }

            /**
             * Type 4 counterpart of httpSubscribe: fetches the wkt details and opens LiveAct with
             * classType 4, without a start request.
             */
            private void httpMicClass(HomeBean.AppointCourseList bean) {
                if (!NetUtil.checkNet(getActivity())) {
                    showShortToast("请检查你的网络状况~");
                    return;
                }

                if (bean == null) {
                    _log("httpMicClass bean == null");
                    return;
                }

                String courseId = null;
                if (bean.appoint_course_type == 2 || bean.appoint_course_type == 3) {
                    if (bean.yyw_info == null) {
                        _log("bean.yyw_info == null");
                        return;
                    }
                    SubInfoBean info = bean.yyw_info;
                    courseId = info.course_id;
                } else if (bean.appoint_course_type == 4) {
                    if (bean.wkt_info == null) {
                        _log("bean.yyw_info == null");
                        return;
                    }
                    MicClassBean info = bean.wkt_info;
                    courseId = info.course_id;
                }

                PTPostObject object = new PTPostObject();
                object.addParams("course_id", courseId);
                PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryWktInfo, object,
                        new ObjNetData<MicClassListBean.MicClassList>() {
                            @Override
                            public void onResponse(NetModel<MicClassListBean.MicClassList> model) {
                                if (model.getErrorcode() == 0) {
                                    MicClassListBean.MicClassList tempBean = model.getModel();
                                    if (tempBean == null) {
                                        _log("Http_MicClass bean = null");
                                        return;
                                    }

                                    new BaseFragment.Builder(mRoot.getContext(), LiveAct.class, 11000)
                                            .with("data", JsonTree.toJSONString(tempBean))
                                            .with("classType", 4)
                                            .show();
                                } else {
                                    PTTools.toast(getActivity(), model.getErrormessage());
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int requestType) {
                                PTTools.toast(getActivity(), "网络错误");
                            }
                        });
            }

            /**
             * Sends the row's type and course id; a missing info object sends a null course_id. On
             * success only the current day's list is refetched, so the row's new status comes from
             * the server, and the week tabs are not refreshed.
             */
            private void httpCancelCourse(HomeBean.AppointCourseList bean) {
                if (!NetUtil.checkNet(getActivity())) {
                    showShortToast("请检查你的网络状况~");
                    return;
                }

                String courseId = null;
                if (bean.appoint_course_type == 2 || bean.appoint_course_type == 3) {
                    if (bean.yyw_info != null) {
                        SubInfoBean info = bean.yyw_info;
                        courseId = info.course_id;
                    }
                } else if (bean.appoint_course_type == 4) {
                    if (bean.wkt_info != null) {
                        MicClassBean info = bean.wkt_info;
                        courseId = info.course_id;
                    }
                }

                PTPostObject object = new PTPostObject();
                object.addParams("course_type", bean.appoint_course_type);
                object.addParams("course_id", courseId);
                PTHttpManager.getInstance().postHttpData(ContantValue.F_CancelAppointCourse, object,
                        new ObjNetData<MicClassListBean.MicClassList>() {
                            @Override
                            public void onResponse(NetModel<MicClassListBean.MicClassList> model) {
                                if (model.getErrorcode() == 0) {
                                    httpCurCourse();
                                } else {
                                    PTTools.toast(getActivity(), model.getErrormessage());
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int requestType) {
                                PTTools.toast(getActivity(), "网络错误");
                            }
                        });
            }

            /**
             * 老师开始上课
             */
            public void httpStartTutor(String course_id, int course_type) {
                // Shows its own progress dialog, closed in both callbacks; the server's message is
                // toasted whatever the error code, so success and failure both show text.
                if (!NetUtil.checkNet(getActivity())) {
                    showShortToast(getResources().getString(R.string.net_error));
                    return;
                }
                PTDialogProfig.showProgressDialog(getActivity());
                PTPostObject object = new PTPostObject();
                object.addParams("course_type", course_type);
                object.addParams("course_id", course_id);
                PTHttpManager.getInstance().postHttpData(ContantValue.F_StartTutor, object,
                        new ObjNetData<MicClassListBean.MicClassList>() {
                            @Override
                            public void onResponse(NetModel<MicClassListBean.MicClassList> model) {
                                PTDialogProfig.dissMissDialog(getActivity());
                                PTTools.toast(getActivity(), model.getErrormessage());
                                model.getErrorcode();
                            }

                            @Override
                            public void onError(Call call, Exception e, int requestType) {
                                PTDialogProfig.dissMissDialog(getActivity());
                                PTTools.toast(getActivity(), "网络错误");
                            }
                        });
            }
        }

    }

}
