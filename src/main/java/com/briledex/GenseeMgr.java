/*
 * Wraps the Gensee real-time SDK into one app-wide session for a training-type live classroom:
 * join, audio and video, public chat, shared documents and screen sharing. A caller uses
 * createBuilder, then room/user/info/ui/ctx, then init. After that the inner CallBack drives a
 * chain of SDK callbacks (onInited, onInit, join, onRoomJoin) and reacts to room, media, chat and
 * document events. Those events are posted as GM_* messages to a main-looper Handler, which
 * refreshes ViewMgr state and then forwards each message to the UI callback. The rostrum id, the
 * displayed remote video user and the document module are shared between the outer class and the
 * callback.
 */
package com.briledex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IDocCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.doc.IDocModule;
import com.gensee.doc.OnDocViewEventListener;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.net.RtComp;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.IGSDocView;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.room.RtSdk;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import z.frame.JsonTree;

/**
 * Receives its own posted GM_* messages through handleMessage. Its fields hold the session's
 * settings (admin, multi-user and initial-video flags), the SDK objects and the ViewMgr that owns
 * the views.
 */
public class GenseeMgr implements Handler.Callback {
    public static final int KickOut = 1;
    /**
     * Created on the first instance() call and reused until release() destroys it and clears it.
     */
    private static GenseeMgr inst;
    private Context mCtx;
    private String mRtParam;
    private Handler.Callback mUI;
    public long mUserId = 0;

    public static final boolean usePreview = true;

    /**
     * Lazily creates the singleton. No session starts until createBuilder(...).init() runs.
     */
    public static GenseeMgr instance() {
        if (inst == null) {
            inst = new GenseeMgr();
        }
        return inst;
    }

    /**
     * Tears the session down with destroy(false), then drops the singleton so the next instance()
     * call builds a fresh one.
     */
    public static void release() {
        if (inst == null)
            return;
        inst.destroy(false);
        inst = null;
    }

    /**
     * Writes to logcat and also posts GM_Log to the main handler. handleMessage does nothing extra
     * for GM_Log, so the UI receives every log line as a message.
     */
    public void _log(String s) {
        Log.e("GenseeMgr", s);
        mHdler.obtainMessage(GM_Log, s).sendToTarget();
    }

    /**
     * Returns 1 when the user's hand was already raised before this call and 0 otherwise. The
     * return is the state before the call, not after: raising a lowered hand sends roomHandup and
     * still returns 0. It also returns 0 when there is no SDK.
     */
    public int handup(boolean raise) {
        if (mSdk == null)
            return 0;
        UserInfo user = mSdk.getSelfUserInfo();
        if (user.IsHandup()) { // 是否已经举手
            if (!raise)
                mSdk.roomHanddown(false, null);
            return 1;
        } else {
            if (raise)
                mSdk.roomHandup("", null);
            return 0;
        }
    }

    public void setDrawMode(int mode) {
        mViewMgr.setDrawMode(mode, mUserId);
    }

    /**
     * Set by createBuilder. They decide who opens the mic and camera, who controls the rostrum,
     * and whether remote video follows activation (multi) or the first joining user (one-to-one).
     */
    public boolean mAdmin = false;
    public boolean mMulti = false;
    public boolean mInitVideo = false;

    /**
     * An inner, non-static class, so its setters write straight into the manager's fields
     * (mUserId, mUI, mCtx) as well as into the InitParam it builds.
     */
    public class Builder {
        InitParam ip = new InitParam();

        private Builder() {
        }

        public Builder room(String liveId, String pwd) {
            ip.setLiveId(liveId);
            ip.setJoinPwd(pwd);
            return this;
        }

        /**
         * A null or empty name becomes an empty nickname. The id is also kept in mUserId, which
         * later tells this user apart from others in rosters, video and rostrum checks.
         */
        public Builder user(long userId, String name) {
            String n = TextUtils.isEmpty(name) ? "" : name;
            mUserId = userId;
            ip.setUserId(userId);
            ip.setNickName(n);
            return this;
        }

        /**
         * Packs id and avatar into a JSON string stored as the join user data. An empty avatar
         * becomes an empty string.
         */
        public Builder info(String id, String avatar) {
            String a = TextUtils.isEmpty(avatar) ? "" : avatar;
            JsonTree t = new JsonTree();
            t.put("id", id);
            t.put("avatar", a);
            ip.setUserData(t.toString());
            return this;
        }

        public Builder ui(Handler.Callback ui) {
            mUI = ui;
            return this;
        }

        /**
         * Keeps the application context rather than the passed one, because the singleton outlives
         * any single screen. onGetContext later hands this context to the SDK.
         */
        public Builder ctx(Context ctx) {
            mCtx = ctx;
            if (ctx != null)
                mCtx = ctx.getApplicationContext();
            return this;
        }

        /**
         * Must run after ctx(), because RtComp is built with mCtx. The result arrives
         * asynchronously: onInited on success, or onErr, which ends in a GM_Login failure.
         */
        public GenseeMgr init() {
            _log("init:liveId=" + ip.getLiveId() + ",userId=" + ip.getUserId());
            ip.setDomain("ke12.gensee.com");
            ip.setServiceType(ServiceType.TRAINING);
            // Created before RtComp starts so that onInited finds a non-null SDK. If destroy runs
            // first, onInited stops there.
            mSdk = new RtSdk();
            RtComp comp = new RtComp(mCtx, mCallback);
            comp.initWithGensee(ip);
            return GenseeMgr.this;
        }
    }

    /**
     * Stores the role flags before the Builder exists, so every later callback reads them for this
     * session.
     */
    public Builder createBuilder(boolean admin, boolean multi, boolean initVideo) {
        mAdmin = admin;
        mMulti = multi;
        mInitVideo = initVideo;
        return new Builder();
    }

    /**
     * Does nothing when no SDK exists, so a second call is harmless. mUI is cleared before
     * leaving, so messages posted during teardown are no longer forwarded to the UI. mViewMgr is
     * released but kept, so the next session can reuse it.
     */
    public void destroy(boolean logout) {
        _log("destroy");
        if (mSdk == null)
            return;
        mRtParam = null;
        mDm = null;
        mUI = null;
        mSdk.leave(logout, null);
        mSdk.release(null);
        mSdk.asDestroy();
        mSdk = null;
        mViewMgr.release();
        mUserId = 0;
    }

    /**
     * Reports a failure as GM_Login with the error code in arg1 and the text in obj. Success uses
     * the same message with arg1 0.
     */
    private void dispatchFail(int code, String desc) {
        _log("dispatchFail:code" + code + ",desc=" + desc);
        mHdler.obtainMessage(GM_Login, code, 0, desc).sendToTarget();
    }

    private void dispatch2UI(Message msg) {
        if (mUI != null)
            mUI.handleMessage(msg);
    }

    /**
     * Message codes sent to the UI. GM_User arg1 is 0 for join, 1 for leave, 2 for update and 3
     * when this user takes the rostrum; arg2 is 1 for the teacher. GM_Video arg1 is 1 when the
     * camera opens, 2 when it closes, 3 when remote video is shown and 4 when it is hidden. GM_Doc
     * arg1 is 1 for opened, 2 for closed, 3 for another document, 4 for a single tap and 5 for a
     * page change.
     */
    public static final int GM_Log = 12000;
    public static final int GM_Login = 12001;
    public static final int GM_Logout = 12002;
    public static final int GM_User = 12003;
    public static final int GM_Doc = 12004;
    public static final int GM_Audio = 12005;
    public static final int GM_Video = 12006;
    public static final int GM_PubMsg = 12007;

    /**
     * Bound to the main looper, so handleMessage, and with it the UI callback, always runs on the
     * main thread, whatever thread the SDK callback used to post.
     */
    private Handler mHdler = new Handler(Looper.getMainLooper(), this);

    /**
     * Prepares shared state before the UI sees the message, then forwards every message, handled
     * or not, to mUI.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GM_Log:
                break;
            // Rebuilds the cached student list and teacher from the SDK roster on every user
            // event, so the UI reads fresh data from mViewMgr.
            case GM_User:
                getMembers(mViewMgr.mAllUsers, mViewMgr.mTeacher);
                break;
            // Refreshes mViewMgr.mCurDoc from the document module, which onDocGotoPage compares
            // against.
            case GM_Doc:
                getDocs(msg.arg1);
                break;
            // Chat echoed locally by sendText or sendPic has no sdkUser, so its user stays unset.
            // Received chat gets the matching ViewMgr user.
            case GM_PubMsg: {
                ViewMgr.Msg m = ((ViewMgr.Msg) msg.obj);
                if (m.sdkUser != null)
                    m.user = mViewMgr.findUser(m.sdkUser);
            }
            break;
        }
        dispatch2UI(msg);
        return true;
    }

    /**
     * Only the admin in multi-user mode can move the rostrum. Activating the current rostrum
     * holder does nothing. Deactivating works only on the current holder and only when that is not
     * this user; the rostrum then returns to this user.
     */
    public void activeUser(long userId, boolean active) {
        if (mSdk == null || (!mAdmin) || (!mMulti))
            return;
        if (active) {
            if(mRostrumId == userId)
                return;
            mCallback.disableCurUser();
            mCallback.setMainUser(userId);
        } else {
            if (mRostrumId == userId && userId != mUserId) {
                mCallback.disableCurUser();
                mCallback.setMainUser(mUserId);
            }
        }
    }

    /**
     * Sends to public chat and at once echoes the text locally as GM_PubMsg. The UI sees its own
     * message without waiting for a server round trip.
     */
    public void sendText(String text) {
        if (mSdk == null)
            return;
        String uuid = UUID.randomUUID().toString();
        ChatMsg chat = new ChatMsg(text, " ", 0, uuid);
        mSdk.chatWithPublic(chat, null);
        // The null sender marks this message as a local echo for handleMessage.
        ViewMgr.Msg m = new ViewMgr.Msg(null, text, "");
        mHdler.obtainMessage(GM_PubMsg, 0, 0, m).sendToTarget();
    }

    /**
     * Images travel as a chat message with content "image" and a JSON rich text holding w, h and
     * url. The local echo uses type 1 with the url in text.
     */
    public void sendPic(String url, int w, int h) {
        if (mSdk == null)
            return;
        String uuid = UUID.randomUUID().toString();
        JsonTree t = new JsonTree();
        t.put("w", w);
        t.put("h", h);
        t.put("url", url);
        ChatMsg chat = new ChatMsg("image", t.toString(), 0, uuid);
        mSdk.chatWithPublic(chat, null);
        ViewMgr.Msg m = new ViewMgr.Msg(null, "", "");
        m.type = 1;
        m.text = url;
        m.w = w;
        m.h = h;
        mHdler.obtainMessage(GM_PubMsg, 0, 0, m).sendToTarget();
    }

    // 1 = open, 2 = close, anything else leaves the device unchanged
    public void enableAudio(int mic, int speaker) {
        if (mSdk == null)
            return;
        switch (mic) {
            case 1:
                mSdk.audioOpenMic(null);
                break;
            case 2:
                mSdk.audioCloseMic(null);
                break;
        }
        switch (speaker) {
            case 1:
                mSdk.audioOpenSpeaker(null);
                break;
            case 2:
                mSdk.audioCloseSpeaker(null);
                break;
        }
    }

    public void enableVideo(boolean open) {
        if (mSdk == null)
            return;
        if (open) {
            mSdk.videoOpenCamera(null);
        } else
            mSdk.videoCloseCamera(null);
    }

    public void switchCamera() {
        mViewMgr.switchCamera();
    }

    /**
     * Returns an empty list until onDocJoinConfirm has supplied the document module. As a side
     * effect it records the module's current document in mViewMgr.mCurDoc.
     */
    public List<PduDoc> getDocs(int type) {
        if (mDm != null) {
            List<PduDoc> ret = mDm.getDocs();
            mViewMgr.mCurDoc = mDm.getCurrentDoc();
            return ret;
        }
        return new ArrayList<>();
    }

    /**
     * Jumps to the first page of the given document. A document with null or no pages is ignored,
     * as is any call made before the module exists.
     */
    public void switchDoc(PduDoc doc) {
        if (mDm == null)
            return;
        List<PduPage> pages = doc.getPages();
        if (pages != null && pages.size() != 0) {
            mDm.gotoPage(pages.get(0), mAdmin, null);
        }
    }

    private RtSdk mSdk;
    public ViewMgr mViewMgr = new ViewMgr();

    /**
     * Fills the given list in place with students other than this user, reusing existing User
     * objects by position and appending new ones only when needed. The host is written into
     * teacher instead. A null list is replaced by a new one, and without an SDK the list is
     * emptied.
     */
    public ArrayList<ViewMgr.User> getMembers(ArrayList<ViewMgr.User> list, ViewMgr.User teacher) {
        if (list == null)
            list = new ArrayList<>();
        if (mSdk == null) {
            list.clear();
            return list;
        }
        List<UserInfo> users = mSdk.getAllUsers();
        // A null roster clears the list and returns null rather than the list.
        if (users == null) {
            list.clear();
            return null;
        }
        // Worked example: the list holds 3 users and the roster has the host plus 2 other
        // students. Index ends at 2, and the trim loop below removes the entry at position 2,
        // leaving 2.
        int count = list.size();
        int index = 0;
        ViewMgr.User user = null;
        for (UserInfo info : users) {
            if (info.isStudentRole() && info.getId() != mUserId) {
                if (index < count) {
                    user = list.get(index);
                } else {
                    user = new ViewMgr.User();
                    list.add(user);
                }
                index++;
                user.init(info);
            } else if (info.IsHost()) {
                if (teacher != null)
                    teacher.init(info);
            }
        }
        // The post-decrement means the first removal uses count-1. The loop removes from the end
        // until the size equals index.
        if (index < count) {
            while (index < count--) {
                list.remove(count);
            }
        }
        return list;
    }

    /**
     * Id of the user whose media is live in multi-user mode. It is set by setMainUser, by
     * onVideoJoinConfirm for a multi-mode admin, and by onRoomData when a "user.rostrum" value
     * arrives.
     */
    private long mRostrumId = 0;

    /**
     * A single instance, mCallback, serves as the RtComp callback, the SDK's room, media, chat,
     * doc and screen-share callback, the doc-view listener, and the listener for GenseeTaskRet
     * results. Its request codes tag async tasks so that onTaskRet knows which step finished.
     */
    private class CallBack implements RtComp.Callback, IRoomCallBack, IVideoCallBack, IAudioCallBack, IChatCallBack, GenseeTaskRet.ILis, IDocCallBack, OnDocViewEventListener, IAsCallBack {
        private static final int ReqJoin = 900;
        private static final int ReqRetry = 901;
        private static final int ReqActiveVideo = 902;
        /**
         * Remote user whose video is currently shown. 0 means none. onVideoUndisplay sets -1 after
         * reporting a hide, so repeated hides are not reported again.
         */
        private long mVideoUserId = 0;
        /**
         * Counts consecutive join failures. It resets to 0 on a successful join.
         */
        private int mRetry = 0;
        private boolean mCamera = false;
        private long mSayingId = 0;

        /**
         * Keeps rtParam so that a retry after a failed join can re-run initWithParam with the same
         * value.
         */
        @Override
        public void onInited(String rtParam) {
            _log("onInited:" + rtParam);
            mRtParam = rtParam;
            if (mSdk == null)
                return;
            mSdk.initWithParam("", rtParam, this);
        }

        /**
         * Records the rostrum locally and publishes it as room data under "user.rostrum".
         * onRoomData reacts to that key by opening or closing this device's media.
         */
        private void setMainUser(long id) {
            mRostrumId = id;
            mSdk.roomSetData("user.rostrum", id, null);
        }

        private void disableCurUser() {
        }

        /**
         * Maps the SDK's init error codes to readable messages and reports them as a GM_Login
         * failure carrying the same code.
         */
        @Override
        public void onErr(int err) {
            _log("onErr:" + err);
            String desc = null;
            switch (err) {
                case 0: {
                    desc = "直播间不存在";
                }
                break;
                case -1: {
                    desc = "响应数据格式不正确，请检查网络或参数";
                }
                break;
                case -103: {
                    desc = "站点不可用";
                }
                break;
                case -107: {
                    desc = "initParam 不正确";
                }
                break;
                case -106: {
                    desc = "请选择正确服务类型（webcast meeting training）";
                }
                break;
                case -104: {
                    desc = "请检查网络";
                }
                break;
                case -109: {
                    desc = "无法连接 请检查网络";
                }
                break;
                case -108: {
                    desc = "第三方认证失败";
                }
                break;
                case -105: {
                    desc = "数据过期";
                }
                break;
                case -100: {
                    desc = "domain不正确";
                }
                break;
                case -102: {
                    desc = "未知错误";
                }
                break;
                case 4:
                    desc = "口令错误";
                    break;
                case -101: {
                    desc = "连接超时，请重试";
                }
                break;
                // Any code not listed still fails the login, with the raw code put into the
                // message.
                default:
                    desc = "初始化错误，错误码：" + err + ",请查对";
            }
            dispatchFail(err, desc);
        }

        /**
         * Views from mViewMgr are bound only if they already exist here, so mDoc and mLocalVideo
         * must be set before this callback. The join request is tagged ReqJoin so that onTaskRet
         * can report it if it fails.
         */
        @Override
        public void onInit(boolean ret) {
            _log("onInit:" + ret);
            if (ret) {
                if (mViewMgr.mDoc != null) {
                    mSdk.setGSDocViewGx(mViewMgr.mDoc);
                    mViewMgr.mDoc.setOnDocViewClickedListener(this);
                }
                if (mViewMgr.mLocalVideo != null)
                    mSdk.setLocalVideoView(mViewMgr.mLocalVideo);
                mSdk.setVideoCallBack(this);
                mSdk.setAudioCallback(this);
                mSdk.setChatCallback(this);
                mSdk.setDocCallback(this);
                mSdk.setAsCallBack(this);
                // The task hands the join result to this callback's onTaskRet.
                GenseeTaskRet task = new GenseeTaskRet(ReqJoin, null, mCallback);
                mSdk.join(task);
            } else
                dispatchFail(-1000, "initWithParam fail");
        }

        /**
         * Up to 5 retries. Each failure releases the SDK with a ReqRetry task, and onTaskRet then
         * re-inits with the saved mRtParam, which leads to onInit and a new join. The sixth
         * failure in a row reports -1002.
         */
        @Override
        public void onJoin(boolean ret) {
            _log("onJoin:" + ret);
            if (!ret) {
                if (mRetry < 5) {
                    mRetry++;
                    GenseeTaskRet task = new GenseeTaskRet(ReqRetry, null, mCallback);
                    mSdk.release(task);
                } else {
                    dispatchFail(-1002, "onJoin fail");
                }
            } else {
                mRetry = 0;
            }
        }

        /**
         * Code 0 posts a successful GM_Login. In multi-user mode the admin then takes the rostrum,
         * and recording is started with the running state. Every other code is reported as a
         * failure carrying the SDK's code.
         */
        @Override
        public void onRoomJoin(int ret, UserInfo user, boolean reconnect) {
            _log("onRoomJoin:" + ret + ",svrFailover=" + reconnect + ",self=" + user);
            switch (ret) {
                case 0:
                    mHdler.obtainMessage(GM_Login, 0, 0, "加入成功").sendToTarget();
                    if (mMulti && mAdmin) {
                        setMainUser(mUserId);
                    }
                    mSdk.roomRecord(State.S_RUNNING.getValue(), null);
                    break;
                case 3:
                    dispatchFail(ret, "组织者已经加入（老师已经加入）");
                    break;
                case 4:
                    dispatchFail(ret, "人数已满");
                    break;
                case -1:
                    dispatchFail(ret, "加入参数错误");
                    break;
                case 2:
                    dispatchFail(ret, "直播间（课堂）被锁定");
                    break;
                case 5:
                    dispatchFail(ret, "音频编码不匹配");
                    break;
                default:
                    dispatchFail(ret, "未知错误");
            }
        }

        /**
         * Clears mRtParam so that a retry still pending in onTaskRet won't re-init after the room
         * is gone. The reason code goes in GM_Logout arg1.
         */
        @Override
        public void onRoomLeave(int reason) {
            _log("onRoomLeave:" + reason);
            mRtParam = null;
            String err = "未知原因";
            switch (reason) {
                case 0:
                    err = "已经退出直播（课堂）";
                    break;
                case 1:
                    err = "被踢出直播（课堂）";
                    break;
                case 3:
                    err = "直播（课堂）已经关闭";
                    break;
                case 2:
                    err = "超时，直播(课堂已过期)";
                    break;
            }
            mHdler.obtainMessage(GM_Logout, reason, 0, err).sendToTarget();
        }

        @Override
        public void onRoomReconnecting() {
            _log("onRoomReconnecting");
        }

        @Override
        public void onRoomLock(boolean lock) {
            _log("onRoomLock:" + lock);
        }

        /**
         * arg1 0 marks a join. Update and leave below use 2 and 1, and arg2 flags the teacher.
         */
        @Override
        public void onRoomUserJoin(UserInfo user) {
            _log("onRoomUserJoin:" + user);
            mHdler.obtainMessage(GM_User, 0, mViewMgr.isTeacher(user) ? 1 : 0, user).sendToTarget();
        }

        @Override
        public void onRoomUserUpdate(UserInfo user) {
            mHdler.obtainMessage(GM_User, 2, mViewMgr.isTeacher(user) ? 1 : 0, user).sendToTarget();
        }

        @Override
        public void onRoomUserLeave(UserInfo user) {
            _log("onRoomUserLeave:" + user);
            mHdler.obtainMessage(GM_User, 1, mViewMgr.isTeacher(user) ? 1 : 0, user).sendToTarget();
        }

        /**
         * The speaker is always opened. The mic opens for everyone in one-to-one mode but only for
         * the admin in multi-user mode, so students stay muted until onRoomData gives them the
         * rostrum.
         */
        @Override
        public void onAudioJoinConfirm(boolean supported) {
            _log("onAudioJoinConfirm:" + supported);
            if (!mMulti)
                mSdk.audioOpenMic(null);
            else {
                if (mAdmin)
                    mSdk.audioOpenMic(null);
            }
            mSdk.audioOpenSpeaker(null);
        }

        @Override
        public void onAudioMicAvailable(boolean available) {
            _log("onAudioMicAvailable:" + available);
        }

        @Override
        public void onAudioMicOpened() {
            _log("onAudioMicOpened");
        }

        @Override
        public void onAudioMicClosed() {
            _log("onAudioMicClosed");
        }

        @Override
        public void onAudioSpeakerOpened() {
            _log("onAudioSpeakerOpened");
        }

        @Override
        public void onAudioSpeakerClosed() {
            _log("onAudioSpeakerClosed");
        }

        @Override
        public Context onGetContext() {
            _log("onGetContext");
            return mCtx;
        }

        /**
         * arg2 is 1 when the level belongs to this user, so the UI can tell its own mic level from
         * others'.
         */
        @Override
        public void onAudioLevel(int level, long userId) {
            _log("onAudioLevel:" + level + ",userId" + userId);
            UserInfo user = mSdk.getUserById(userId);
            mHdler.obtainMessage(GM_Audio, level, userId == mUserId ? 1 : 0, user).sendToTarget();
        }

        @Override
        public ServiceType getServiceType() {
            return ServiceType.TRAINING;
        }

        @Override
        public void onRoomPublish(State publish) {
            _log("onRoomPublish:" + publish);
        }

        @Override
        public void onRoomRecord(State record) {
            _log("onRoomRecord:" + record);
        }

        /**
         * Every participant gets the rostrum value. The user it names opens mic and camera and
         * posts GM_User 3, and every other user closes theirs. The id is stored afterwards in both
         * cases.
         */
        @Override
        public void onRoomData(String key, long data) {
            _log("onRoomData:" + key + "=" + data);
            if (key == null)
                return;
            if (key.equals("user.rostrum")) {
                if (data != mUserId) {
                    closeMyMedia();
                } else {
                    openMyMedia();
                    // 角色变化
                    mHdler.obtainMessage(GM_User, 3, 0, null).sendToTarget();
                }
                mRostrumId = data;
            }
        }

        /**
         * The admin keeps the mic open without the rostrum. A student loses both mic and camera.
         */
        private void closeMyMedia() {
            if (!mAdmin)
                mSdk.audioCloseMic(null);
            mSdk.videoCloseCamera(null);
        }

        private void openMyMedia() {
            mSdk.audioOpenMic(null);
            mSdk.videoOpenCamera(null);
        }

        @Override
        public void onRoomBroadcastMsg(String data) {
            _log("onRoomBroadcastMsg:" + data);
        }

        @Override
        public void onRoomHandup(long userId, String watchWod) {
            _log("onRoomHandup:" + userId + ",data=" + watchWod);
        }

        @Override
        public void onRoomHanddown(long userId) {
            _log("onRoomHanddown:" + userId);
        }

        /**
         * The camera opens automatically only when video is supported, a local view exists and
         * initVideo was requested. It must also be one-to-one mode, or this user must be the
         * admin. In multi-user mode the admin also marks itself as rostrum locally, without
         * publishing room data.
         */
        @Override
        public void onVideoJoinConfirm(boolean supported) {
            _log("onVideoJoinConfirm:" + supported);
            if (!supported || mViewMgr.mLocalVideo == null)
                return;
            if (!mInitVideo)
                return;
            if (!mMulti || mAdmin) {
                mSdk.videoOpenCamera(null);
                if (mMulti)
                    mRostrumId = mUserId;
            }
        }

        @Override
        public void onVideoCameraAvailiable(boolean available) {
            _log("onVideoCameraAvailiable:" + available);
        }

        /**
         * In multi-user mode, or for an admin, opening the camera also activates this user's video
         * in the room, which drives onVideoActived on the other devices.
         */
        @Override
        public void onVideoCameraOpened() {
            _log("onVideoCameraOpened");
            if (mMulti || mAdmin)
                videoActive("onVideoCameraOpened", mUserId, true);
            mHdler.obtainMessage(GM_Video, 1, 0, null).sendToTarget();
        }

        private void videoActive(String from, long uid, boolean active) {
            _log("videoActive:" + from + "," + uid + "," + active);
            mSdk.videoActive(uid, active, null);
        }

        /**
         * A multi-user student closes the mic together with the camera, matching closeMyMedia.
         */
        @Override
        public void onVideoCameraClosed() {
            _log("onVideoCameraClosed");
            if (mMulti && !mAdmin)
                mSdk.audioCloseMic(null);
            mHdler.obtainMessage(GM_Video, 2, 0, null).sendToTarget();
        }

        /**
         * Only one-to-one mode follows video joins. The first other user with video is displayed,
         * provided the remote view exists. Multi-user mode switches video through onVideoActived
         * and onAsBegin instead.
         */
        @Override
        public void onVideoJoin(UserInfo user) {
            _log("onVideoJoin:" + user);
            if (user == null)
                return;

            if (!mMulti) { // 1v1
                if (mViewMgr.mRemoteVideo == null)
                    return;
                if (user.getId() == mUserId)
                    return;
                mSdk.displayVideo(user.getId(), null);
                mVideoUserId = user.getId();
            }
        }

        /**
         * Only the user being displayed is undisplayed and cleared. Others leaving video are
         * ignored.
         */
        @Override
        public void onVideoLeave(long userId) {
            _log("onVideoLeave:" + userId);
            if (userId != mVideoUserId)
                return;
            mSdk.unDisplayVideo(userId, null);
            mVideoUserId = 0;
        }

        /**
         * Multi-user only: the newly active user replaces whoever is displayed. Worked example:
         * user 7 is shown and user 9 becomes active, so 7 is undisplayed and 9 displayed. If this
         * user becomes active, the current remote view is dropped and nobody takes its place.
         * Deactivating the displayed user clears it.
         */
        @Override
        public void onVideoActived(UserInfo user, boolean actived) {
            _log("onVideoActived:" + actived + "," + user);
            if (user != null && mMulti) {
                long uid = user.getId();
                if (actived) {
                    if (uid == mVideoUserId)
                        return;
                    if (mVideoUserId > 0) {
                        mSdk.unDisplayVideo(mVideoUserId, null);
                        mVideoUserId = 0;
                    }
                    if (uid != mUserId) {
                        mVideoUserId = uid;
                        mSdk.displayVideo(uid, null);
                    }
                } else {
                    if (mVideoUserId == uid) {
                        mVideoUserId = 0;
                        mSdk.unDisplayVideo(uid, null);
                    }
                }
            }
        }

        /**
         * Posts GM_Video 3 only when the shown user is the one being tracked.
         */
        @Override
        public void onVideoDisplay(UserInfo user) {
            _log("onVideoDisplay:" + user);
            if (mVideoUserId == user.getId())
                mHdler.obtainMessage(GM_Video, 3, 0, user).sendToTarget();
        }

        /**
         * Reports a hide only while no user is tracked, then sets -1 so that further undisplay
         * events are ignored until a new user is displayed.
         */
        @Override
        public void onVideoUndisplay(long userId) {
            _log("onVideoUndisplay:" + userId);
            if (mVideoUserId != 0)
                return;
            mVideoUserId = -1;
            mHdler.obtainMessage(GM_Video, 4, 0, Long.valueOf(userId)).sendToTarget();
        }

        /**
         * Frames from any user except the tracked one are dropped. The rest go straight to the
         * remote view.
         */
        @Override
        public void onVideoDataRender(long userId, int dataWith, int dataHeight, int dataType, float vfov, byte[] data) {
            if (userId == mVideoUserId && mViewMgr.mRemoteVideo != null) {
                mViewMgr.mRemoteVideo.onReceiveFrame(data, dataWith, dataHeight);
            }
        }

        @Override
        public void onChatMode(int type) {
        }

        @Override
        public void onChatEnable(boolean enable) {
        }

        @Override
        public void onChatJoinConfirm(boolean token) {
        }

        @Override
        public void onChatCensor(long userId, String content) {
        }

        /**
         * Only chat type 0 is shown. When the sender is not in the SDK roster, a UserInfo is built
         * from the sender fields carried in the message, so the UI always has a name and role.
         */
        @Override
        public void onChatMessage(ChatMsg chat) {
            if (chat.getChatMsgType() == 0) {
                UserInfo user = mSdk.getUserById(chat.getSenderId());
                if (user == null) {
                    user = new UserInfo();
                    user.setId(chat.getSenderId());
                    user.setName(chat.getSender());
                    user.setRole(chat.getSenderRole());
                }
                ViewMgr.Msg m = new ViewMgr.Msg(user, chat.getContent(), chat.getRichText());
                mHdler.obtainMessage(GM_PubMsg, 0, 0, m).sendToTarget();
            }
        }

        /**
         * Dispatches async task results by request code: a failed join reports -1001, and a
         * finished release for a retry re-runs initialization.
         */
        @Override
        public void onTaskRet(GenseeTaskRet tr) {
            switch (tr.reqId) {
                case ReqJoin: {
                    _log("ReqJoin:" + tr);
                    if (!tr.rspStatus) {
                        dispatchFail(-1001, "join fail");
                    }
                }
                break;
                // mRtParam is null after onRoomLeave or destroy, and then no re-init happens.
                case ReqRetry: {
                    _log("ReqRetry:" + tr);
                    if (mRtParam != null)
                        mSdk.initWithParam(null, mRtParam, mCallback);
                }
                break;
                case ReqActiveVideo: {
                    _log("ReqActiveVideo:" + tr);
                }
                break;
            }
        }

        @Override
        public void onAsEnd() {
        }

        @Override
        public void onAsJoinConfirm(boolean supported) {
            Log.e("onAsJoinConfirm 》》》 ", "" + supported);
        }

        /**
         * Screen sharing in multi-user mode reuses mVideoUserId, so a share replaces the camera
         * video being shown. The previous user is undisplayed before the remote-view and self
         * checks, so a share by this user still clears the remote display.
         */
        @Override
        public void onAsBegin(long userId) {
            if(!mMulti)
                return;
            if (userId == mVideoUserId)
                return;
            if (mVideoUserId > 0) {
                mSdk.unDisplayVideo(mVideoUserId, null);
                mVideoUserId = 0;
            }
            if (mViewMgr.mRemoteVideo == null)
                return;
            if(userId == mUserId)
                return;
            if (userId != mUserId){
                mVideoUserId = userId;
                mSdk.displayVideo(userId, null);
                mHdler.obtainMessage(GM_Video, 3, 0, null).sendToTarget();
            }
        }

        /**
         * Share frames go to the remote view with no check on who is sharing.
         */
        @Override
        public void onAsData(byte[] data, int width, int height) {
            if (mViewMgr.mRemoteVideo != null)
                mViewMgr.mRemoteVideo.onReceiveFrame(data, width, height);
        }

        @Override
        public void OnUpgradeNotify(String url) {
        }

        @Override
        public void onFreeMode(boolean free) {
        }

        @Override
        public void onLiveInfo(LiveInfo info) {
        }

        @Override
        public void onNetworkBandwidth(int bandwidth, int type) {
        }

        @Override
        public void onNetworkReport(byte level) {
        }

        @Override
        public void onRoomPhoneCallingStatus(String name, int duration, int status) {
        }

        @Override
        public void onRoomPhoneServiceStatus(boolean available) {
        }

        @Override
        public void onRoomRollcall(int timeout) {
        }

        @Override
        public void onRoomRollcallAck(long userId) {
        }

        /**
         * arg2 carries the closed document id. handleMessage then refreshes the document list, as
         * it does for every GM_Doc message.
         */
        @Override
        public void onDocClosed(int docId) {
            mHdler.obtainMessage(GM_Doc, 2, docId, null).sendToTarget();
        }

        @Override
        public void onDocGotoAnimation(int type, int x, int y) {
            _log("onDocGotoAnimation:" + type + "," + x + "," + y);
        }

        /**
         * Posts GM_Doc 3 when the page belongs to another document than the cached one; nothing is
         * posted when none is cached yet. GM_Doc 5 with the page id always follows.
         */
        @Override
        public void onDocGotoPage(int docId, int pageId, int step) {
            PduDoc doc = mViewMgr.mCurDoc;
            if (doc != null && doc.getDocId() != docId)
                mHdler.obtainMessage(GM_Doc, 3, docId, null).sendToTarget();
            mHdler.obtainMessage(GM_Doc, 5, pageId, null).sendToTarget();
        }

        /**
         * Until this fires, mDm is null, so getDocs, switchDoc and swipe paging do nothing.
         */
        @Override
        public void onDocJoinConfirm(boolean supported) {
            mDm = mSdk.getDocModule();
        }

        @Override
        public void onDocOpened(PduDoc doc) {
            mHdler.obtainMessage(GM_Doc, 1, 0, doc).sendToTarget();
        }

        @Override
        public void onDocPageReady(int docId, PduPage pdpg, byte[] isShow) {

        }

        @Override
        public void onDocPageSize(int docId, int pageId) {

        }

        @Override
        public void onDocReceiveAnno(int docId, int pageId, AbsAnno docAnno) {
        }

        @Override
        public void onDocRemoveAnno(int docId, int pageId, long annoId) {

        }

        @Override
        public void onDocRename(int docId, String newName) {

        }

        @Override
        public void onDocSavedOnServer(int docId, boolean isPdf, boolean success) {

        }

        @Override
        public void onDocUploadStatus(int status, int progress) {
        }

        @Override
        public void onLottery(byte type, String result) {
        }

        /**
         * Answers every setting query with 0, or null for string values, and ignores the default
         * value.
         */
        @Override
        public int onSettingQuery(String key, int defaultValue) {
            return 0;
        }

        @Override
        public String onSettingQuery(String key) {
            return null;
        }

        @Override
        public void onSettingSet(String key, int value) {
        }

        @Override
        public void onSettingSet(String key, String value) {
        }

        /**
         * Show mode 3 switches to showSourceScall; any other mode switches to showAdaptViewWidth.
         * Repeated double taps toggle between the two.
         */
        @Override
        public boolean onDoubleClicked(IGSDocView docView) {
            if (docView.getShowMode() != 3) {
                docView.showAdaptViewWidth();
            } else {
                docView.showSourceScall();
            }
            return true;
        }

        // direction: 1 = left, 2 = right; page turns only when pageOutEdge is 2
        @Override
        public boolean onEndHDirection(IGSDocView docView, int direction, int pageOutEdge) {
            // Returns false only for this case. Otherwise it returns true, even when no page turn
            // happens because the module, the current document or the previous/next page is
            // missing.
            if (pageOutEdge != 2) {
                return false;
            }
            if (mDm == null)
                return true;
            PduDoc doc = mDm.getCurrentDoc();
            if (doc == null)
                return true;
            PduPage page = null;
            if (direction == 1) {
                page = doc.getPrePage();
                _log("onEndHDirection:left");
            } else if (direction == 2) {
                page = doc.getNextPage();
                _log("onEndHDirection:right");
            }
            if (page != null)
                mDm.gotoPage(page, mAdmin, null);
            return true;
        }

        /**
         * Taps on the document become GM_Doc 4 so the UI can react. The view is told the tap was
         * handled.
         */
        @Override
        public boolean onSingleClicked(IGSDocView docView) {
            mHdler.obtainMessage(GM_Doc, 4, 0, null).sendToTarget();
            return true;
        }
    }

    /**
     * The same instance is passed to RtComp, initWithParam and every GenseeTaskRet, so all SDK
     * events and task results land in one place.
     */
    private CallBack mCallback = new CallBack();
    /**
     * Set in onDocJoinConfirm and cleared by destroy. Null in between means document features are
     * unavailable.
     */
    private IDocModule mDm;
}
