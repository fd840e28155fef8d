/*
 * Hosts one live tutoring session: it builds a tab pager of child fragments plus a video/document
 * area run through GenseeMgr, choosing the layout and tabs from ShareData.mClassType. Creation
 * runs onCreateView, then initView, then initData, then a type-specific init, then initGm, which
 * inflates the video layout and starts the Gensee builder. Session events come back through
 * handleMessage, local actions and timers through handleAction, and clicks through onClick. Ending
 * a session goes through httpCancelCourse, which pops the fragment and broadcasts the result. The
 * shared mShare.isHorizontal flag decides whether the back key, title bar and video area act as
 * landscape or portrait.
 */
package com.k12.teacher.frag.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.view.LocalVideoView;
import com.k12.teacher.R;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.bean.subscribe.CourseFinishBean;
import com.k12.teacher.bean.subscribe.RealTimeAnswerBeanList;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.home.TeacherFrag;
import com.k12.teacher.frag.main.TabSubscribeFrag;
import com.k12.teacher.frag.school.CourseFrag;
import com.k12.teacher.frag.school.RewardFrag;
import com.k12.teacher.frag.subscribe.RealTimeFrag;
import com.k12.teacher.net.IKey;
import com.k12.teacher.pay.InputPayPwdFrag;
import com.k12.teacher.utils.PTTools.DateTool;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTShareTool;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;
import com.briledex.GenseeMgr;
import com.briledex.ViewMgr;

import java.util.ArrayList;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;

public class LiveFrag extends TitleFrag implements IAct,IKey {

	public static final int IA_HideTitle = 11007;
	public static final int IA_Time = 11008;
    /**
     * Base id for this fragment's request, dialog and action codes; the others are FID plus a
     * small offset, so 11000 gives Dlg_Exit 11004 and IA_Refresh 11011.
     */
    public static final int FID = 11000;
    public static final int Http_Reward = FID + 2;
    public static final int Http_FinishTutor = FID + 5;
    private static final int Http_Zan = FID + 3;
    public static final int Http_RealTime = FID + 9;
    public static final int Dlg_Exit = FID + 4;
    public static final int IA_RotatScreen = FID + 6;
    public static final int IA_Refresh = FID + 11;
    public static final int Http_RewardSetting = FID + 10;
    private PageAdapter mAdapter;
    private ViewPager mVp;
    private LinearLayout mLlTab;
    private LiveMsgFrag mLiveMsgFrag;
    /**
     * Both arrays are sized for the four tab rows in mLlTab; initView, selectTab and initTabs
     * index them from 0 to 3.
     */
    private CustomTextView[] mTvTabs = new CustomTextView[4];
    private View[] mTabLines = new View[4];
    /**
     * Pager pages in tab order: CourseFrag first, then any type-specific pages, then LiveMsgFrag
     * last, matching the labels passed to initTabs.
     */
    private ArrayList<Fragment> mListFrag = new ArrayList<>();
    private LinearLayout mLlFunction;
    private RelativeLayout mRlTitle;
    private FrameLayout mFlContainer;
    /**
     * The video view that the resize button and toggleMin act on; null when no video is shown, in
     * which case resizeVideo does nothing.
     */
    private View mRightVideo = null;
    private LiveMemberFrag mLiveMembers;
    private LinearLayout mLlPens;
    private LiveCourseWareFrag mLiveCourseWare;
    private CustomTextView mTvRight;
    private ShareData mShare;
    /**
     * Elapsed seconds shown by formTime for class type 1, advanced by one on each IA_Time action.
     */
    private int mDTime;
    private ImageView mIvResizeVideo;
    private TeacherFrag mTeaFrag;
    private CourseFrag mCourFrag;
    private ImageButton shareBtn;
    /**
     * Local copy of the reward switch state; it starts on and is flipped only when
     * httpRewardSetting gets error code 0.
     */
    private boolean isRewardSwitch=true;
    /**
     * When true, back and the title's left button ask before ending the course instead of rotating
     * or popping; initData sets it for class types 1 to 5.
     */
    private boolean isShowDlgExit=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept root lets a re-created view reuse the same hierarchy and child
        // fragments without running init twice.
        if (null != mRoot) {
            return mRoot;
        }
        mRoot = inflater.inflate(R.layout.frg_live, null);
        // initView must run first because initData and the init methods it calls use mVp, mLlTab,
        // mLlFunction and mFlContainer.
        initView();
        // mShare is needed by initData, so it is fetched before that call.
        mShare = ShareData.instance();
        initData();
        PTTools.checkpermission(getActivity(),
                new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"});
        return mRoot;
    }

    private void initView() {
        shareBtn = (ImageButton)findViewById(R.id.shareBtn);
        mVp = (ViewPager) findViewById(R.id.mVp);
        mLlTab = (LinearLayout) findViewById(R.id.mLlTab);
        mTvRight = (CustomTextView) findViewById(R.id.tv_right);
        // Assumes mLlTab has at least four children, each holding an mVLine and an mTvName view.
        for (int i = 0; i < 4; i++) {
            View child = mLlTab.getChildAt(i);
            mTabLines[i] = child.findViewById(R.id.mVLine);
            mTvTabs[i] = (CustomTextView) child.findViewById(R.id.mTvName);
        }
        selectTab(0);
        mLlFunction = (LinearLayout) findViewById(R.id.mLlFunction);
        mFlContainer = (FrameLayout) findViewById(R.id.mFlContainer);
        mRlTitle = (RelativeLayout) findViewById(R.id.RlTitle);
    }

    /**
     * Shows or hides the children of pens at the given indexes; indexes outside 0 to count-1 are
     * skipped, so callers may pass more indexes than a layout has.
     */
    private void showFunctions(LinearLayout pens, boolean show, int... idxs) {
        int count = pens.getChildCount();
        int vis = show ? View.VISIBLE : View.GONE;
        for (int i : idxs) {
            if (i > -1 && i < count) {
                pens.getChildAt(i).setVisibility(vis);
            }
        }
    }

    private ImageView mIvNoVideo;

    private void initGm(boolean isSubscribe, int layout, boolean isChat ) {

        // Inflates the session layout straight into mFlContainer, so the doc view, both video
        // views and the controls are found in that subtree.
        View rv = View.inflate(getActivity(), layout, mFlContainer);
        mDoc = (GSDocViewGx) rv.findViewById(R.id.mDoc);
        mRemoteVideo = (GSVideoView) rv.findViewById(R.id.mRemoteVideo);
        // Both video surfaces are put in the media-overlay Z order so they draw above the document
        // view they overlap.
        mRemoteVideo.setZOrderMediaOverlay(true);
        mRemoteVideo.setRenderMode(GSVideoView.RenderMode.RM_FILL_CENTER_CROP);
        mLocalVideo = (LocalVideoView) rv.findViewById(R.id.mLocalVideo);
        mLocalVideo.setZOrderMediaOverlay(true);
        mLocalVideo.setOrientation(10);
        mLocalVideo.setVideoSize(320, 240);
        mIvNoVideo = (ImageView) rv.findViewById(R.id.mIvNoVideo);

        mIvResizeVideo = (ImageView) rv.findViewById(R.id.mIvResizeVideo);
        // Remote video is the default resize target; initRealTime then switches it to the local
        // view.
        mRightVideo = mRemoteVideo;
        mGm = GenseeMgr.instance();

        UserBean ub = IUser.Dao.getUser();
        // The view manager gets its views before the builder's init, since the session reports
        // through those views once connected.
        mGm.mViewMgr.init(mDoc, mLocalVideo, mRemoteVideo);
        mGm.mViewMgr.fixLayer();

        mGm.createBuilder(true, isSubscribe, isChat).ctx(getActivity())
                .user(mShare.mLiveBean.live_user_id, ub.name)
                .info(ub.teacher_no, ub.head_img_url)
                .room(mShare.mLiveBean.live_id, mShare.mLiveBean.live_user_token)
                .ui(this).init();
        initPreview();
        // This progress dialog is closed in handleMessage when GenseeMgr.GM_Login arrives.
        PTDialogProfig.showProgressDialog(getActivity(), "连接中...", 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments, or when ShareData.init rejects them, setup stops here: no actions are
        // registered, no session starts and no adapter is set on the pager.
        if (null == bundle || !mShare.init(bundle)) {
            return;
        }

        registerLocal(RewardFrag.IA_Money);
        registerLocal(InputPayPwdFrag.IA_Password);
        // 11302 is handled in handleAction as a student leaving the room.
        registerLocal(11302);
        mCourFrag = new CourseFrag();
        mListFrag.add(mCourFrag);
        if(mShare.mClassType == 1){ //即时答

            // 1442240523030
            long end = Long.parseLong(mShare.mRealtimeInfo.timestamp_start);
            long end_time = String.valueOf(end).length() == 13 ? (end / 1000) : end;
            // The elapsed time is the value from DateTool minus the start, so the timer resumes
            // from how long the session has already run rather than from zero.
            mDTime = (int) (Long.parseLong(DateTool.getTimestampFromSystemMillion()) - end_time);
            _log("mDTime >>>" + (mDTime));
            setTitleText("即时问");
            formTime();
            // Starts the clock: handleAction re-queues IA_Time with the same 1000 delay each time
            // it arrives, so mDTime advances by one per tick.
            commitAction(IA_Time, 0, null, 1000);
            initRealTime();
            isShowDlgExit =true;
        }else if(mShare.mClassType == 2){ // 预约答
            setTitleText("预约答");
            initSubscribe(false);
            isShowDlgExit =true;
        }else if (mShare.mClassType == 3){ //预约答
            setTitleText("预约答");
            initSubscribe(true);
            isShowDlgExit =true;
        }else if(mShare.mClassType==4){
            setTitleText("微课堂");
            initMicClass();
            isShowDlgExit =true;
            shareBtn.setVisibility(View.VISIBLE);
        }else if(mShare.mClassType==5){
            setTitleText("学堂");
            isShowDlgExit =true;
        }

        if (null != mDoc) {
            View funs = findViewById(R.id.mLlPens);
            // The pen bar is a ViewStub that inflates only once; after that the id refers to the
            // inflated view, so this check also stops a second inflate. All pens except index 0
            // start hidden.
            if (null != funs && funs instanceof ViewStub) {
                mLlPens = (LinearLayout) ((ViewStub) funs).inflate();
                showFunctions(mLlPens, false, 1, 2, 3, 4, 5, 6, 7);
            }
        }

        mLiveMsgFrag = new LiveMsgFrag();

        // The message page is added last so it always sits after the type-specific pages, lining
        // up with the last tab label.
        mListFrag.add(mLiveMsgFrag);

        mAdapter = new PageAdapter(getChildFragmentManager());
        mVp.setAdapter(mAdapter);
        // The adapter also listens for page changes so it can move the tab highlight when the page
        // is swiped.
        mVp.setOnPageChangeListener(mAdapter);
    }

    /**
     * Adds the courseware page and the member page in that order, to match the four labels, then
     * starts the session with the appointment layout; isChat is passed on to the builder.
     */
    private void initSubscribe(boolean isChat) {

        mLiveCourseWare = new LiveCourseWareFrag();
        mListFrag.add(mLiveCourseWare);
        initTabs("课题内容","课件", "学生列表","交流区");
        // Function buttons 1 to 3 start hidden in this mode.
        showFunctions(mLlFunction, false, 1, 2, 3);
        mLiveMembers = new LiveMemberFrag();
        mListFrag.add(mLiveMembers);

        initGm(true, R.layout.live_scr_yyw,isChat);
    }

    private void initMicClass() {
        initSubscribe(true);
    }

    private void initRealTime() {
        initTabs("课题内容", "交流区");
        // Function buttons 1 to 4 start hidden, and button 5 is marked selected from the start.
        showFunctions(mLlFunction, false, 1, 2, 3,4);
        mLlFunction.getChildAt(5).setSelected(true);

        initGm(false, R.layout.live_scr_jsw,false);

        // Set after initGm, which had pointed the resize target at the remote view; in this mode
        // the local camera is the resizable one.
        mRightVideo = mLocalVideo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                // Whenever the exit dialog is enabled it takes priority over leaving landscape;
                // otherwise landscape is undone first and only a portrait screen pops the
                // fragment.
                if(isShowDlgExit){
                    showExitDlg();
                }else{
                    if (mShare.isHorizontal) {
                        notifyActivity(IA_RotatScreen, 0, null);
                        rotatScreenUI();
                    } else {
                        pop(true);
                    }
                }
                break;
            case R.id.mBtnDlgLeft:
                // The dialog's left button only cancels, but a landscape screen is still turned
                // back to portrait.
                hideDlg(Dlg_Exit);
                if (mShare.isHorizontal) {
                    notifyActivity(IA_RotatScreen, 0, null);
                    rotatScreenUI();
                }
                break;
            case R.id.mBtnDlgRight:
                hideDlg(Dlg_Exit);
                // The right button confirms and asks the server to finish the course; the fragment
                // pops only when that request succeeds.
                httpCancelCourse();
                break;

            case R.id.mFlContainer:
                if (mShare.isHorizontal) {
                    toggleTitlebar(0);
                }
                break;
            case R.id.mIvAudio:
                // Selected means video is turned off; button 4 is hidden while video is off and
                // shown again when it is back on.
                if (v.isSelected()) {
                    v.setSelected(false);
                    mGm.enableVideo(true);
                    showFunctions(mLlFunction, true, 4);
                } else {
                    v.setSelected(true);
                    mGm.enableVideo(false);
                    showFunctions(mLlFunction, false, 4);
                }
                break;

            case R.id.mRemoteVideo:
                resizeVideoMax(v);
                break;

            case R.id.mIvResizeVideo:
                resizeVideo(v);
                break;

            case R.id.mIvCamera:
                mLocalVideo.doCameraSwitch();
                break;
            case R.id.mRlTab:
                // The tab's position inside mLlTab is its page index; the pager change then calls
                // onPageSelected, which moves the highlight.
                int idx = mLlTab.indexOfChild(v);
                if (idx > -1) {
                    mVp.setCurrentItem(idx, false);
                }
                break;
            case R.id.mTvPenEdit:
            case R.id.mTvPenEraser:
            case R.id.mTvPenLight:
            case R.id.mTvPenLine:
            case R.id.mTvPenPen:
            case R.id.mTvPenRect:
            case R.id.mTvPenRound:
            case R.id.mTvPenUndo:

                Object tag = v.getTag();
                // Each pen button's tag must be a numeric string giving its draw mode, which is
                // sent to setDrawMode even for the toggle (0) and undo (7) buttons.
                if (mGm != null && tag != null && tag instanceof String) {
                    int m = Integer.valueOf((String) tag);
                    // Mode 0 opens or closes the pen bar and, when opening, marks the currently
                    // active pen from mPenIdx as selected.
                    if (m == 0) {
                        if (v.isSelected()) {
                            showFunctions(mLlPens, false, 1, 2, 3, 4, 5, 6, 7);
                            v.setSelected(false);
                        } else {
                            showFunctions(mLlPens, true, 1, 2, 3, 4, 5, 6, 7);
                            mLlPens.getChildAt(mGm.mViewMgr.mPenIdx).setSelected(true);
                            v.setSelected(true);
                        }
                    } else if (m != 7) {// not undo
                        v.setSelected(true);
                        if (m != mGm.mViewMgr.mPenIdx) {
                            mLlPens.getChildAt(mGm.mViewMgr.mPenIdx).setSelected(false);
                        }
                    }
                    mGm.setDrawMode(m);
                }
                break;
            case R.id.mIvFull:
                rotatScreenUI();
                notifyActivity(IA_RotatScreen, 0, null);
                break;
            case R.id.mIvFabulous:
                 httpZan();
                break;
            case R.id.mIvReward:
                httpRewardSetting();
                break;
            case R.id.mIvHand:
                if (v.isSelected()) {
                    mGm.handup(false);
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                    mGm.handup(true);
                }
                break;

            case R.id.shareBtn:
                // The share uses mMicClassBean, which only class type 4 displays the share button
                // for.
                UserBean user = IUser.Dao.getUser();
                if (user == null) {
                    return;
                }
                Bitmap shareBmp = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher);
                PTShareTool.shareUrl(getActivity(),mShare.mMicClassBean.course_name,mShare.mMicClassBean.course_des,mShare.mMicClassBean.course_name,mShare.mMicClassBean.share_url,shareBmp,null);
                break;

            default:
                // Unhandled clicks go to each child page that exists and then to the base class,
                // so their own buttons can use this fragment as the listener.
                if(mTeaFrag!=null){
                    mTeaFrag.onClick(v);
                }
                if(mCourFrag!=null){
                    mCourFrag.onClick(v);
                }
                if(mLiveMsgFrag!=null){
                    mLiveMsgFrag.onClick(v);
                }
                super.onClick(v);
                break;
        }
    }

    /**
     * Reads isHorizontal before flipping it at the end, so each branch acts on the state being
     * left. Leaving landscape restores tabs, a 200px area 50px down and a title that stays shown;
     * entering landscape fills the parent, hides tabs and fades the title to 60% with auto-hide.
     */
    private void rotatScreenUI() {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mFlContainer.getLayoutParams();
        if (mShare.isHorizontal) {
            mLlTab.setVisibility(View.VISIBLE);
            mVp.setVisibility(View.VISIBLE);
            rlp.height = app.px(200);
            rlp.topMargin = app.px(50);
            toggleTitlebar(3);
            mRlTitle.setAlpha(1f);
        } else {
            mLlTab.setVisibility(View.GONE);
            mVp.setVisibility(View.GONE);
            rlp.height = -1;
            rlp.topMargin = 0;
            toggleTitlebar(1);
            mRlTitle.setAlpha(0.6f);
        }
        if (null != mGm) {
            // The view manager is told the old orientation flag before it is flipped below.
            mGm.mViewMgr.screenChange(mShare.isHorizontal);
        }
        mFlContainer.setLayoutParams(rlp);
        mShare.isHorizontal = !mShare.isHorizontal;
    }

    public  void showExitDlg() {
        // Without a root view there is no context to inflate the dialog from, so nothing is shown.
        if (mRoot == null) {
            return;
        }
        View v = View.inflate(mRoot.getContext(), R.layout.dlg_left_right, null);
        // Both buttons route back to onClick, where mBtnDlgLeft cancels and mBtnDlgRight ends the
        // course.
        ICommon.Util.setOnClick(v, R.id.mBtnDlgLeft, this);
        ICommon.Util.setOnClick(v, R.id.mBtnDlgRight, this);
        ICommon.Util.setText(v, R.id.mTvTitle, "确定结束本次辅导?");
        ICommon.Util.setVisible(v, R.id.mTvContent, View.GONE);
        ICommon.Util.setText(v, R.id.mBtnDlgLeft, "取消");
        ICommon.Util.setText(v, R.id.mBtnDlgRight, "确定");
        showDlg(Dlg_Exit, v, false,R.style.NormalDialog);
    }

    private void httpCancelCourse(){
        if(!NetUtil.checkNet(getActivity())){
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject object = new PTPostObject();
        // The course is identified by its type and id from ShareData; the same pair is used by the
        // reward and reward-setting requests.
        object.addParams("course_type", mShare.mClassType).addParams("course_id", mShare.mCourseId);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_FinishTutor, object, new ObjNetData<CourseFinishBean>() {
            @Override
            public void onResponse(NetModel<CourseFinishBean> model) {

                if (model.getErrorcode() == 0) {
                    CourseFinishBean courseFinishBean = model.getModel();
                    // The server result is filled in with the teacher, course id and type so that
                    // listeners of IA_ExitCourse get the full context.
                    courseFinishBean.teacherId = mShare.mTeacherId;
                    courseFinishBean.courseId = mShare.mCourseId;
                    courseFinishBean.courseType=mShare.mClassType;
                    // For class type 1 the Gensee session is released here before popping;
                    // onDestroy also releases it when mGm is still set.
                    if(mShare.mClassType==1){
                        if(null!=mGm){
                            GenseeMgr.release();
                        }
                    }
                    pop(true);
                    BaseFragment.broadcast(TabSubscribeFrag.IA_ExitCourse, mShare.mClassType, courseFinishBean);
                } else {
                    PTTools.toast(getActivity(),model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
            }

        });

    }

    /**
     * Sends the amount stored from RewardFrag.IA_Money and the password from
     * InputPayPwdFrag.IA_Password; it runs when the password arrives, so the amount must already
     * have been stored.
     */
    private  void httpReward(){
        if(!NetUtil.checkNet(getActivity())){
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject object = new PTPostObject();
        object.addParams("course_type", mShare.mClassType)
                .addParams("course_id", mShare.mCourseId)
                .addParams("amount",mShare.mAmount)
                .addParams("password", mShare.mPassword);
        
        PTHttpManager.getInstance().postHttpData(ContantValue.F_Reward, object, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {

                if (model.getErrorcode() == 0) {
                   PTTools.toast(getActivity(),"打赏成功");
                } else {
                    PTTools.toast(getActivity(),model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
            }

        });
    }
    private void  httpRewardSetting(){
        if(!NetUtil.checkNet(getActivity())){
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject object = new PTPostObject();
        object.addParams("course_type", mShare.mClassType)
                .addParams("course_id", mShare.mCourseId);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_RewardSetting, object, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {

                if (model.getErrorcode() == 0) {
                  // The flag flips only on success, so the toast text below reflects the new
                  // state; a non-empty server message replaces that text, including on failure.
                  isRewardSwitch=!isRewardSwitch;
                }
                String toastcon = isRewardSwitch?"开启打赏成功":"关闭打赏成功";
                showShortToast(!TextUtils.isEmpty(model.getErrormessage())?model.getErrormessage():toastcon);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
            }


        });
    }

    private void httpZan() {
        if(!NetUtil.checkNet(getActivity())){
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject object = new PTPostObject();
        object.addParams("teacher_id",mShare.mTeacherId);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_ZanTeacher, object, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {

                if (model.getErrorcode() == 0) {
                    PTTools.toast(getActivity(),"点赞成功");
                } else {
                    PTTools.toast(getActivity(),model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTTools.toast(getActivity(), "网络错误");
            }

        });
    }

    /**
     * Asks the server for the student's state in a type 1 session; result type 0 means the student
     * is still in the course, and any other type ends the course on this side too.
     */
    private  void httpRealTime(final int page,boolean isLoading){

        if(!NetUtil.checkNet(getActivity())){
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        if(isLoading){
            PTDialogProfig.showProgressDialog(getActivity());
        }
        PTPostObject object = new PTPostObject();
        // page is the page number; the page size comes from GlobaleParms.QueryNum.
        object.addParams("pagesize", GlobaleParms.QueryNum).addParams("pageno", page);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryJswListEx, object, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                   RealTimeAnswerBeanList bean= PTTools.getGson().fromJson(model.getResult(),RealTimeAnswerBeanList.class);
                    // A null parse result ends the callback without any message; the dialog has
                    // already been closed above.
                    if(bean ==null){
                        return;
                    }
                    if(bean.type == 0){
                        _log("学生端未结束课程 >>>");
                    }else{
                        _log("Http_RealTime >>> 对方结束课程,自己自动结束 >>>");
                        showShortToast("对方结束课程");
                        httpCancelCourse();
                    }
                } else {
                    PTTools.toast(getActivity(),model.getErrormessage());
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
    public void handleAction(int action, int arg, Object obj) {
        switch (action) {
            case IA_HideTitle:
                // The delayed hide from toggleTitlebar applies only in landscape; if the screen
                // has gone back to portrait meanwhile, the bars stay visible.
                if (mShare.isHorizontal) {
                    mRlTitle.setVisibility(View.INVISIBLE);
                    mLlFunction.setVisibility(View.INVISIBLE);
                }
                break;
            case IA_Time:
                mDTime++;
                formTime();
                commitAction(IA_Time, 0, null, 1000);
                break;
            // The password step triggers the reward request; the amount message only stores its
            // value.
            case InputPayPwdFrag.IA_Password:
               mShare.mPassword  = (String)obj;
                httpReward();
                break;
            case RewardFrag.IA_Money:
                mShare.mAmount  = (String)obj;
                break;
            case 11302:
                _log("有学生退出教室");
                // Only a type 1 session ends at once when a student leaves; other types just log
                // it.
                if(mShare.mClassType==1){//即时问
                    httpCancelCourse();
                    _log("即时问课程 有学生退出教室,结束此课程");
                }
                break;

            default:
                super.handleAction(action, arg, obj);
                break;
        }

    }

    @Override
    public boolean onBackPressed() {

        // Mirrors the title's left button: ask first when the dialog is enabled, else leave
        // landscape, else let the base class handle back.
        if(isShowDlgExit){
            showExitDlg();
            return true;
        }else{
            if (mShare.isHorizontal) {
                notifyActivity(IA_RotatScreen, 0, null);
                rotatScreenUI();
                return true;
            }
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Type 1 sessions tell RealTimeFrag they have ended, whichever way the fragment was
        // destroyed.
        if(mShare.mClassType==1){
            broadcast(RealTimeFrag.IA_RealTimeExit, 0, null);
        }
        // mGm is cleared before release so it is not used again, and ShareData is torn down only
        // when a session was started.
        if (mGm != null) {
            mGm = null;
            GenseeMgr.release();
            ShareData.destroy();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GenseeMgr.GM_Login: {
                showShortToast(msg.obj);
                PTDialogProfig.dissMissDialog(getActivity(), true);
                break;
            }
            case GenseeMgr.GM_Logout:
                // arg1 1 means the other side ended the course, so the course is finished here as
                // well.
                if(msg.arg1 == 1){
                    _log("老师端强制结束课程,学生同步退出 >>>");
                    showShortToast("对方结束课程");
                    httpCancelCourse();
                }
                break;
            case GenseeMgr.GM_User:
                if (mLiveMembers != null) {
                    mLiveMembers.updateMembers();
                }
                // arg1 1 in a type 1 session triggers a server check of whether the student
                // finished; arg1 3 clears the selected state of function button 2.
                if(msg.arg1 == 1 &&mShare.mClassType==1 ){
                    _log("学生退出教师,需要查询学生是否结束课程 >>>");
                    httpRealTime(1,true);
                }else if(msg.arg1 == 3){

                    View view = mLlFunction.getChildAt(2);
                    if(view.isSelected()){
                        view.setSelected(false);
                    }
                }
                break;
            case GenseeMgr.GM_Video:
                onVideoChange(msg.arg1);
                break;
            case GenseeMgr.GM_Doc:
                // arg1 4 is a tap on the document, which toggles the title bar in landscape; other
                // document events refresh the courseware list.
                if (msg.arg1 == 4) {
                    if (mShare.isHorizontal) {
                        toggleTitlebar(0);
                    }
                } else {
                    if(mLiveCourseWare!=null){
                        mLiveCourseWare.updateDocs();
                    }
                }
                break;
            case GenseeMgr.GM_Audio:
                break;

            case GenseeMgr.GM_PubMsg:
                if(mLiveMsgFrag!=null){
                    mLiveMsgFrag.recvMsg((ViewMgr.Msg) msg.obj);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
        // Every message, handled here or by the base class, is reported as consumed.
        return true;
    }

    private static final int RvNone = 0;
    private static final int RvLocal = 1;
    private static final int RvRemote = 2;
    private static final int RvLocalMin = 3;
    private static final int RvRemoteMin = 4;

    /**
     * States 1 and 2 show and hide the local camera, 3 and 4 the remote video; mRightVideo follows
     * the view that the resize button controls.
     */
    private void onVideoChange(int state) {
        switch (state) {
            case 1:
                if (null != mLocalVideo) {
                    mLocalVideo.setVisibility(View.VISIBLE);
                    mRightVideo = mLocalVideo;
                    restoreVideoZoom();
                    showFunctions(mLlFunction, true, 4);
                }
                break;
            case 2:
                if (null != mLocalVideo) {
                    mLocalVideo.setVisibility(View.INVISIBLE);
                    // The resize button is hidden only if the camera being hidden was its target.
                    if (mRightVideo == mLocalVideo) {
                        mRightVideo = null;
                        mIvResizeVideo.setVisibility(View.INVISIBLE);
                    }
                    showFunctions(mLlFunction, false, 4);
                    // Losing the local camera also lowers a raised hand.
                    mGm.handup(false);
                }
                break;

            case 3:
                if (null != mRemoteVideo) {
                    mRemoteVideo.setVisibility(View.VISIBLE);
                    // In a layout without a document view checkJswBg returns true and only shows
                    // or hides the no-video image, so the remote view never becomes the resize
                    // target there.
                    if (!checkJswBg(View.INVISIBLE)) {
                        mRightVideo = mRemoteVideo;
                        restoreVideoZoom();
                    }
                }
                break;

            case 4:
                if (null != mRemoteVideo) {
                    mRemoteVideo.setVisibility(View.INVISIBLE);
                    if (!checkJswBg(View.VISIBLE) && mRightVideo == mRemoteVideo) {
                        mRightVideo = null;
                        mIvResizeVideo.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns false and does nothing when a document view exists; otherwise sets the no-video
     * image to vis and returns true.
     */
    public boolean checkJswBg(int vis) {
        if (mDoc != null) {
            return false;
        }
        if (null != mIvNoVideo) {
            mIvNoVideo.setVisibility(vis);
        }
        return true;
    }


    /**
     * Brings the target video back to its small size and shows the resize button as not minimised.
     */
    public void restoreVideoZoom() {
        toggleMin(mRightVideo, false);
        if (mIvResizeVideo != null) {
            mIvResizeVideo.setSelected(false);
            mIvResizeVideo.setVisibility(View.VISIBLE);
        }
    }

    private void resizeVideo(View v) {
        if (mRightVideo != null) {
            // The button's selected state records whether the video is minimised, so each click
            // flips it.
            boolean zoom = !mIvResizeVideo.isSelected();
            toggleMin(mRightVideo, zoom);
            mIvResizeVideo.setSelected(zoom);
            if (null != mDoc) {
                // The document is redrawn because the video moved over or off its area.
                mDoc.invalidate();
            }
        }
    }
    private void resizeVideoMax(View v) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Toggles between filling the parent (-1 width and height) and a 160x90 preview converted
        // by app.px.
        if(rlp.width==-1){
            rlp.height = app.px(90);
            rlp.width = app.px(160);
        }else{
            rlp.width = -1;
            rlp.height= -1;
        }
        v.requestLayout();
    }

    private boolean toggleMin(View video, boolean min) {
        if (null != video) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) video.getLayoutParams();
            // A full-size video is first shrunk to the 160x90 preview so the margins below have a
            // finite size to work from.
            if(rlp.width==-1){
                rlp.height = app.px(90);
                rlp.width = app.px(160);
            }
            if (min) {
                // Negative margins of one pixel less than the size push the view almost entirely
                // out; with a 160px width the right margin is -159.
                rlp.rightMargin = 1 - rlp.width;
                rlp.topMargin = 1 - rlp.height;
            } else {
                rlp.rightMargin = 0;
                rlp.topMargin = 0;
            }

            video.requestLayout();
            return true;
        }
        return false;
    }

    private void selectTab(int idx) {
        // Highlights tab idx and clears the other three.
        for (int i = 0; i < 4; i++) {
            mTvTabs[i].setSelected(i == idx);
            mTabLines[i].setSelected(i == idx);
        }
    }

    public GenseeMgr mGm;
    public GSDocViewGx mDoc;
    public LocalVideoView mLocalVideo;
    public GSVideoView mRemoteVideo;

    public static final int FIRST_PAGE =1;

    /**
     * Labels the first names.length tabs and hides the rest; with two names, tabs 2 and 3 are
     * gone.
     */
    private void initTabs(String... names) {
        for (int i = 0; i < names.length; i++) {
            mTvTabs[i].setText(names[i]);
        }
        for (int i = names.length; i < 4; i++) {
            View view = mLlTab.getChildAt(i);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ani 0 toggles (shown becomes 2, hidden becomes 1); 1 shows and schedules a hide after 3000;
     * 2 hides; 3 shows with no hide.
     */
    private void toggleTitlebar(int ani) {
        if (ani == 0) {
            ani = mRlTitle.getVisibility() == View.VISIBLE ? 2 : 1;

        }
        // Cancels any pending hide first so only the latest request can hide the bar.
        removeActionById(IA_HideTitle);
        switch (ani) {
            case 1:
                // schedule auto-hide, then show the bar as in case 3
                commitAction(IA_HideTitle, 1, null, 3000);
            case 3:
                mRlTitle.setVisibility(View.VISIBLE);
                mLlFunction.setVisibility(View.VISIBLE);
                break;
            case 2:
                mRlTitle.setVisibility(View.INVISIBLE);
                mLlFunction.setVisibility(View.INVISIBLE);
                break;

        }
    }

    public class PageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public PageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from mListFrag, so the list must be complete before the adapter
            // is set.
            return mListFrag.get(position);
        }

        @Override
        public int getCount() {
            return mListFrag.size();
        }


        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step with swipes and tab clicks.
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
    public void formTime(){
        // Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
        int seconds=mDTime%60;
        String  time = String.format("%02d:%02d",mDTime/60, seconds);
        mTvRight.setText(time);
    }

    @Override
    public void onPause() {

        // IA_Refresh is broadcast before super.onPause so listeners are told each time the
        // fragment pauses.
        broadcast(IA_Refresh, 0, null);
        super.onPause();
    }

    private void initPreview() {
    }
}
