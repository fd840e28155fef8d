/*
 * Plays one course recording, as video through a MediaPlayerController drawn on a SurfaceView or
 * as audio through PlayUtil, and shows course, teacher and student pages in a ViewPager below it.
 * onCreateView inflates once, then initView binds views, then initData reads ShareData and the
 * arguments, starts playback and builds the page list. Later lifecycle callbacks pause, resume or
 * stop whichever player mPlayType selects. Player callbacks drive the SeekBar and time labels, and
 * user drags on the SeekBar seek back into the player. A tip is sent in two steps: RewardFrag's
 * local message supplies the amount, then InputPayPwdFrag's password triggers the reward POST.
 */
package com.k12.teacher.frag.school;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.k12.teacher.R;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.bean.school.StudentBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.FileCenter;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.home.TeacherFrag;
import com.k12.teacher.frag.live.ShareData;
import com.k12.teacher.pay.InputPayPwdFrag;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PlayUtil;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.DateFormatUtil;
import com.k12lib.afast.utils.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;
import z.frame.JsonTree;
import z.media.BaseLis;
import z.media.IMedia;

/**
 * Receives video state and progress through IMedia.ILis, and page and seek events through the
 * ViewPager and SeekBar listener interfaces.
 */
public class SchoolInfoFrag extends TitleFrag implements IMedia.ILis, IAct, ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener {
    public static final int FID = 9700;
    /**
     * Derived from FID, so Http_Reward is 9701 and Http_Zan is 9702.
     */
    public static final int Http_Reward = FID + 1;
    private static final int Http_Zan = FID + 2;

    private boolean isUpload = false;
    /**
     * Cleared by the PlayUtil stop callback and by audioPlay(false, ...); set by audioPlay(true,
     * ...), and set or flipped by taps on the surface.
     */
    private boolean isAudioPlaying = false;

    /**
     * Receives every "video" state and progress callback, so its mState holds the latest video
     * state, which onClick reads to choose pause or resume.
     */
    private BaseLis mInner = new BaseLis();
    private LinearLayout mLlPrg;
    private SeekBar mSbar;
    private SurfaceView mSfvPlay;
    private CustomTextView mTvCurTime;
    private CustomTextView mTvTotalTime;
    private ImageView mIvPause;
    private ViewPager mVp;
    private CustomTextView mTvRealtime, mTvStuTitle, mTvTeaTitle;
    private View mVRealtime, mVStuLine, mVTeaLine, mIvPlay;

    /**
     * Read from the "playType" argument; any non-zero value takes the audio branch in every method
     * that checks it.
     */
    private int mPlayType = 0;//0视频 1音频
    /**
     * Only -1 tries a downloaded file first; any other value streams play_url directly.
     */
    private int mType = 0;//播放类型  0首页路径 -1我的学堂路径
    private MediaPlayerController mPlayer;
    private MediaPlayer mAudioPlay;
    private PageAdapter mAdapter;
    /**
     * Course page is always at index 0, the teacher page follows when present and the student page
     * comes last, so the list holds one to three pages.
     */
    private ArrayList<Fragment> mListFrag = new ArrayList<>();
    private TeacherFrag mTeaFrag;
    private StudentFrag mStuFrag;
    private CourseFrag mCourFrag;
    /**
     * Set by the IA_Money message; it must arrive before the password, because the password
     * message sends the request straight away.
     */
    private String mAmount;
    private String mPassword;

    private XTBean mXTBean;
    private XTBean.XTInfo mXTInfo;
    private StudentBean mStuBean;
    private TeacherBean mTeaBean;
    private ShareData mShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every onCreateView, even when the cached root is reused; the result is ignored,
        // so playback starts whether or not access is granted.
        checkpermission(getActivity());
        // The root is built once and cached, so a later onCreateView returns the same view and
        // initData does not start a second player.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_attend_class, null);
            setTitleText("学堂");
            initView();
            mShare = ShareData.instance();
            initData();
        }
        return mRoot;
    }

    /**
     * Returns true below API 23 or when both storage permissions are already granted; otherwise it
     * requests only the missing ones with request code 123 and returns false, and the user's
     * answer arrives asynchronously.
     */
    private static boolean checkpermission(Activity activity) {
        boolean result;

        if (Build.VERSION.SDK_INT < 23) {
            // Android版本小于23,无需检查权限,
            result = true;
        } else {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};

            List<String> needRequestPermissions = new ArrayList<>();

            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissions.add(permissions[i]);
                }
            }

            if (needRequestPermissions.size() <= 0) {//无需申请权限
                result = true;
            } else {
                ActivityCompat.requestPermissions(activity,
                        needRequestPermissions.toArray(new String[needRequestPermissions.size()]), 123);
                result = false;
            }
        }
        return result;
    }

    /**
     * Binds views under mRoot; must run after inflation and before initData, which uses mSfvPlay,
     * mSbar and mVp.
     */
    private void initView() {
        mLlPrg = (LinearLayout) findViewById(R.id.mLlPrg);
        mSbar = (SeekBar) findViewById(R.id.mSbar);
        mSfvPlay = (SurfaceView) findViewById(R.id.mSfvPlay);
        mTvCurTime = (CustomTextView) findViewById(R.id.mTvCurTime);
        mTvTotalTime = (CustomTextView) findViewById(R.id.mTvTotalTime);
        mIvPause = (ImageView) findViewById(R.id.mIvPause);
        mVp = (ViewPager) findViewById(R.id.mVp);//播放内容区域
        mTvRealtime = (CustomTextView) findViewById(R.id.mTvRealtime);
        mTvStuTitle = (CustomTextView) findViewById(R.id.mTvStuTitle);
        mTvTeaTitle = (CustomTextView) findViewById(R.id.mTvTeaTitle);
        mVRealtime = findViewById(R.id.mVRealtime);
        mVStuLine = findViewById(R.id.mVStuLine);
        mVTeaLine = findViewById(R.id.mVTeaLine);
    }

    @Override
    public void onDestroyView() {
        // Stops the player chosen by mPlayType, and only if it is currently playing; a null player
        // is just logged.
        if (mPlayType == 0) {
            if (null == mPlayer) {
                PTTools.loge("mPlayer = null");
            } else {
                if (mPlayer.inPlaying()) {
                    mPlayer.stop();
                }
            }
        } else {
            if (null == mAudioPlay) {
                PTTools.loge("mAudioPlay = null");
            } else if (mAudioPlay.isPlaying()) {
                mAudioPlay.stop();
            }
        }
        super.onDestroyView();
    }

    /**
     * With no arguments, or when ShareData rejects them, it returns early: nothing is registered,
     * both players stay null and the ViewPager gets no adapter.
     */
    private void initData() {
        Bundle data = getArguments();
        if (data == null) return;
        if (!mShare.init(data)) return;

        // 打赏金额与打赏密码的本地消息
        registerLocal(RewardFrag.IA_Money);
        // Registered before the bean checks, so tip messages are still handled when the bean or
        // its info is missing.
        registerLocal(InputPayPwdFrag.IA_Password);

        mXTBean = mShare.mSchoolBean;
        // playType and type come straight from the bundle, not from ShareData.
        mPlayType = data.getInt("playType", 0);
        mType = data.getInt("type", 0);
        if (mXTBean == null) {
            PTTools.loge("xtBean == null");
            return;
        }
        mXTInfo = mXTBean.xt_info;
        mStuBean = mXTBean.student_info;
        mTeaBean = mXTBean.teacher_info;
        if (mXTInfo == null) {
            PTTools.loge("mXTInfo == null");
            return;
        }
        // Every video path creates a controller, passes this for both put arguments, attaches the
        // surface holder, prepares with id "video" and resumes; that id is what onPlayStateChange
        // and onProgress match.
        if (mPlayType == 0) {
            if (mType == -1) {
                PTTools.loge("我的学堂路径 播放本地MP4 >>>");
                // The file name is buildID(course_id) plus ".mp4" inside the school directory; if
                // it is absent, the same path streams play_url.
                File file = FileCenter.getSchoolFile(FileCenter.buildID(mXTInfo.course_id) + ".mp4");
                if (file.exists()) {
                    PTTools.loge("我的学堂路径 播放本地MP4  文件存在 >>> " + file.getAbsolutePath());
                    mPlayer = new MediaPlayerController();
                    mPlayer.put(this, this);
                    mPlayer.setSHolder(mSfvPlay.getHolder());
                    mPlayer.prepareLocalVideo(file.getAbsolutePath(), "video");
                    mPlayer.resume();
                } else {
                    PTTools.loge("我的学堂路径 播放本地MP4  文件不存在 >>>" + file.getAbsolutePath());
                    mPlayer = new MediaPlayerController();
                    mPlayer.put(this, this);
                    mPlayer.setSHolder(mSfvPlay.getHolder());
                    mPlayer.prepareVideo(mXTInfo.play_url, "video");
                    mPlayer.resume();
                }
            } else {
                PTTools.loge("首页路径 播放网络MP4 >>>");
                mPlayer = new MediaPlayerController();
                mPlayer.put(this, this);
                mPlayer.setSHolder(mSfvPlay.getHolder());
                mPlayer.prepareVideo(mXTInfo.play_url, "video");
                mPlayer.resume();
            }
        } else {
            // Audio mode shows the mIvBgPLay view in the player area.
            ICommon.Util.setVisible(mRoot, R.id.mIvBgPLay, View.VISIBLE);
            if (mType == -1) {
                PTTools.loge("我的学堂路径 播放本地MP3 >>>");
                File file = FileCenter.getSchoolFile(FileCenter.buildID(mXTInfo.course_id) + ".mp3");
                if (file.exists()) {
                    PTTools.loge("我的学堂路径 播放本地MP3  文件存在 >>> " + file.getAbsolutePath());
                    // PlayUtil.play returns the MediaPlayer; the mcbBackplay play callback then
                    // sets the SeekBar maximum and starts playback.
                    mAudioPlay = PlayUtil.play(mRoot.getContext(), file.getAbsolutePath(), mcbBackplay, null);
                } else {
                    PTTools.loge("我的学堂路径 播放本地MP3  文件不存在 >>>" + file.getAbsolutePath());
                    mAudioPlay = PlayUtil.play(mRoot.getContext(), mXTInfo.play_url, mcbBackplay, null);
                }
            } else {
                PTTools.loge("首页路径 播放网络MP3 >>>");
                mAudioPlay = PlayUtil.play(mRoot.getContext(), mXTInfo.play_url, mcbBackplay, null);
            }
        }
        // Pages are added in display order, which fixes the indexes onClick and onPageSelected
        // rely on.
        mCourFrag = new CourseFrag();
        mListFrag.add(mCourFrag);
        if (mTeaBean != null) {
            mTeaFrag = new TeacherFrag();
            Bundle bd = new Bundle();
            bd.putString("id", mTeaBean.teacher_id);
            bd.putInt("type", 1);
            mTeaFrag.setArguments(bd);
            mListFrag.add(mTeaFrag);
            ICommon.Util.setVisible(mRoot, R.id.rl_teacher, View.VISIBLE);
        }
        if (mStuBean != null) {
            mStuFrag = new StudentFrag();
            Bundle bd = new Bundle();
            bd.putString("id", mStuBean.student_no);
            // The student bean is serialized with Gson so StudentFrag receives the whole object
            // through the Bundle.
            bd.putString("data", PTTools.getGson().toJson(mStuBean));
            bd.putInt("type", 1);
            mStuFrag.setArguments(bd);
            mListFrag.add(mStuFrag);
            ICommon.Util.setVisible(mRoot, R.id.rl_student, View.VISIBLE);
        }

        // Child fragment manager, because the pages are nested inside this fragment.
        mAdapter = new PageAdapter(getChildFragmentManager());
        mVp.setAdapter(mAdapter);
        mVp.setOnPageChangeListener(this);
        // Tab header taps are handled by onClick, which switches the ViewPager page.
        ICommon.Util.setOnClick(mRoot, R.id.rl_teacher, this);
        ICommon.Util.setOnClick(mRoot, R.id.rl_student, this);
        ICommon.Util.setOnClick(mRoot, R.id.rl_course, this);
        mSbar.setOnSeekBarChangeListener(this);
    }

    /**
     * Serves mListFrag directly; the list is complete before setAdapter, and FragmentPagerAdapter
     * keeps the fragment it first gets for each position.
     */
    public class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mListFrag.get(position);
        }

        @Override
        public int getCount() {
            return mListFrag.size();
        }

    }

    @Override
    public void onClick(View v) {
        Intent ii;
        switch (v.getId()) {
            case R.id.mSfvPlay:
                try {
                    if (mPlayType == 0) {
                        if (null == mPlayer) {
                            PTTools.loge("mPlayer = null");
                            return;
                        }
                        // State 6 or 9 pauses and state 7 or 8 resumes; a tap in any other state
                        // does nothing.
                        if (mInner.mState == 6 || mInner.mState == 9) {
                            mPlayer.pause();
                            isAudioPlaying = false;
                            showVideoTitle(false);
                        } else if (mInner.mState == 7 || mInner.mState == 8) {
                            isAudioPlaying = true;
                            mPlayer.resume();
                            showVideoTitle(true);
                        }
                    } else {
                        if (null == mAudioPlay) {
                            PTTools.loge("mAudioPlay = null");
                            return;
                        }
                        // The flag is flipped first and the new value chooses the action: true
                        // pauses, false starts.
                        isAudioPlaying = !isAudioPlaying;
                        if (isAudioPlaying) {
                            mAudioPlay.pause();
                            showVideoTitle(false);
                        } else {
                            mAudioPlay.start();
                            showVideoTitle(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.mIvReward:
                // Opens RewardFrag, which sends the IA_Money amount that httpReward later posts.
                new BaseFragment.Builder(this, new RewardFrag()).add();
                break;
            case R.id.mIvFull:
                // Full-screen playback in LiveAct with classType 5, the current playType and the
                // whole bean as JSON.
                ii = new Intent(mRoot.getContext(), LiveAct.class);
                ii.putExtra("classType", 5);
                ii.putExtra("playType", mPlayType);
                ii.putExtra("data", JsonTree.toJSONString(mXTBean));
                startActivity(ii);
                break;
            case R.id.mIvFabulous:
                httpZan();
                break;
            case R.id.rl_course:
                mVp.setCurrentItem(0, false);
                break;
            case R.id.rl_teacher:
                // Pushes the bean into the teacher page before showing index 1, its position
                // whenever a teacher page exists.
                mTeaFrag.updateUI(mTeaBean);
                mVp.setCurrentItem(1, false);
                break;
            case R.id.rl_student:
                mStuFrag.updateUI(mStuBean);
                // The student page is last: index 2 when a teacher page exists (size 3), index 1
                // otherwise (size 2).
                mVp.setCurrentItem(mListFrag.size() - 1, false);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Posts course type, course id, amount and password to F_RewardXt; errorcode 0 shows success,
     * any other code shows the server message, and a transport failure shows a generic network
     * error. handleAction calls it once the password arrives.
     */
    private void httpReward() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject po = new PTPostObject()
                .addParams("course_type", mXTInfo.course_type)
                .addParams("course_id", mXTInfo.course_id)
                .addParams("amount", mAmount)
                .addParams("password", mPassword);
        String url = ContantValue.F_RewardXt;
        PTHttpManager.getInstance()
                .postHttpData(url, po,
                        new ObjNetData<String>() {

                            @Override
                            public void onResponse(ObjNetData.NetModel<String> response) {
                                if (response.getErrorcode() == 0) {
                                    PTTools.toast(getActivity(), "打赏成功");
                                } else {
                                    PTTools.toast(getActivity(),
                                            response.getErrormessage());
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                PTTools.toast(getActivity(),
                                        "网络错误");
                            }
                        });
    }

    /**
     * Needs both a network connection and a teacher bean; posts teacher_id to F_ZanTeacher and
     * reports the result like httpReward.
     */
    private void httpZan() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        if (mTeaBean == null) {
            PTTools.loge("mTeaBean = null");
            return;
        }
        PTPostObject po = new PTPostObject().addParams("teacher_id", mTeaBean.teacher_id);
        String url = ContantValue.F_ZanTeacher;
        PTHttpManager.getInstance()
                .postHttpData(url, po,
                        new ObjNetData<String>() {

                            @Override
                            public void onResponse(ObjNetData.NetModel<String> response) {
                                if (response.getErrorcode() == 0) {
                                    PTTools.toast(getActivity(), "点赞成功");
                                } else {
                                    PTTools.toast(getActivity(),
                                            response.getErrormessage());
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                PTTools.toast(getActivity(),
                                        "网络错误");
                            }
                        });
    }

    @Override
    public void handleAction(int action, int arg, Object data) {
        switch (action) {
            case InputPayPwdFrag.IA_Password:
                // The full-screen player asks for its own tip's password while this screen waits
                // stopped behind it; only the screen in front pays.
                if (!isResumed()) break;
                mPassword = (String) data;
                httpReward();
                break;
            case RewardFrag.IA_Money:
                // The amount is only stored here; no request is sent until the password arrives.
                mAmount = (String) data;
                break;
        }

        // Every action, handled or not, is also passed to the base class.
        super.handleAction(action, arg, data);
    }

    @Override
    public boolean onPlayStateChange(String id, final int state) {
        PTTools.loge("onPlayStateChange," + id + "," + state);
        // A null or empty id returns before any prefix check.
        if (TextUtils.isEmpty(id)) return false;

        if (id.startsWith("l")) {//主播放器
            if (state == 6) {
                mIvPlay.setSelected(true);
            } else {
                mIvPlay.setSelected(false);
            }
        } else if (id.startsWith("r")) {//从播放器
        } else if (id.equals("video")) {//回放类播放器
            mInner.onPlayStateChange(id, state);
            if (state == 4) {
                showDownErr(true);
            } else if (state == 8) {
                if (isUpload) {
                    showVideoTitle(false);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onProgress(String id, int curTime, int buffTime, int totalTime) {
        PTTools.loge("total=" + totalTime + " ,cur=" + curTime + " ,buffer=" + buffTime);
        if ("video".equals(id)) {
            mInner.onProgress(id, curTime, buffTime, totalTime);
            if (mSbar.getMax() != totalTime) {
                mSbar.setMax(totalTime);
                // Adding 500 before dividing by 1000 rounds to the nearest unit: 61499 gives 61
                // and 61500 gives 62.
                int time = (totalTime + 500) / 1000;
                DateFormatUtil.getDur(mTvTotalTime, time, false);
            }
            if (mSbar.getProgress() != curTime) {
                mSbar.setProgress(curTime);
                int time = (curTime + 500) / 1000;
                DateFormatUtil.getDur(mTvCurTime, time, false);
            }

        }

        return false;
    }

    private void showDownErr(boolean isError) {
    }

    /**
     * true hides the pause icon and false shows it.
     */
    private void showVideoTitle(boolean isVisable) {
        if (isVisable) {
            mIvPause.setVisibility(View.GONE);
        } else {
            mIvPause.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (fromUser) {
            PTTools.loge("fromUser=" + fromUser + " ,progress="
                    + progress);
            if (mPlayType == 0) {
                // The progress value is passed as is, in the same units as the maximum: video
                // total time from onProgress, or the audio duration from initProgressBar.
                mPlayer.seek(progress);
            } else {
                mAudioPlay.seekTo(progress);
            }
            mSbar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                updateUI(true, mTvRealtime, mVRealtime);
                updateUI(false, mTvTeaTitle, mVTeaLine);
                updateUI(false, mTvStuTitle, mVStuLine);
                break;
            case 1:
                updateUI(false, mTvRealtime, mVRealtime);
                if (mTeaFrag != null) {   //有老师信息页面有数量显示两个，没有就显示一个
                    updateUI(true, mTvTeaTitle, mVTeaLine);
                    updateUI(false, mTvStuTitle, mVStuLine);
                } else {
                    updateUI(true, mTvStuTitle, mVStuLine);
                }
                break;
            case 2:
                updateUI(false, mTvRealtime, mVRealtime);
                updateUI(false, mTvTeaTitle, mVTeaLine);
                updateUI(true, mTvStuTitle, mVStuLine);
                break;
        }
    }

    /**
     * Selected tabs get orange text and an orange underline; unselected tabs get gray text and a
     * transparent underline.
     */
    private void updateUI(boolean isSelected, CustomTextView tv, View view) {
        if (isSelected) {
            tv.setTextColor(tv.getResources().getColor(R.color.yellow_FF6F0F));
            view.setBackgroundResource(R.color.yellow_FF6F0F);
        } else {
            tv.setTextColor(tv.getResources().getColor(R.color.gray_2E2E2E));
            view.setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayType == 0 && mPlayer != null) {
            mPlayer.resume();
        }
    }

    /**
     * 播放或停止音频
     */
    private void audioPlay(boolean isForce, boolean mode) {
        // true starts play_url through PlayUtil and sets the flag; false calls
        // PlayUtil.stopAndUpload(true) and clears it. The mode argument is not read.
        if (mRoot == null) {
            return;
        }
        if (isForce) {
            mAudioPlay = PlayUtil.play(mRoot.getContext(), mXTInfo.play_url, mcbBackplay,
                    null);
            isAudioPlaying = true;
        } else {
            PlayUtil.stopAndUpload(true);
            isAudioPlaying = false;
        }
    }

    /**
     * The play callback sizes the SeekBar and starts the player; the stop callback calls
     * audioPlay(false, false), which clears isAudioPlaying.
     */
    private PlayUtil.ILPlay mcbBackplay = new PlayUtil.ILPlay() {
        @Override
        public void play(MediaPlayer player, Object data) {
            if (mAudioPlay != null) {
                initProgressBar(mAudioPlay, mSbar);
            }
        }

        @Override
        public void stop(Object data, int mode) {
            audioPlay(false, false);
            if (isAudioPlaying) {
                isAudioPlaying = false;
            }
        }
    };

    /**
     * Sets the SeekBar maximum to the player's duration, then starts playback; exceptions from the
     * player are caught and printed.
     */
    private void initProgressBar(MediaPlayer mediaPlayer, SeekBar seekBar) {
        try {
            int duration = mediaPlayer.getDuration();
            PTTools.loge("duration=" + duration);
            mSbar.setMax(duration);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayType == 0) {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        } else {
            if (mAudioPlay == null) return;
            try {
                mAudioPlay.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayType == 0) {
            if (mPlayer != null) {
                mPlayer.stop();
            }
        } else {
            if (mAudioPlay == null) return;
            try {
                mAudioPlay.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
