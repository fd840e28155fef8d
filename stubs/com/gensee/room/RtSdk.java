/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.room;

import android.os.Handler;
import android.os.Looper;

import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IDocCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.doc.IDocModule;
import com.gensee.entity.ChatMsg;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.LocalVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A room with this user as its host and one whiteboard document. Tests reach the room that is
 * open through current(), to let a student join or speak.
 */
public class RtSdk {
    private static RtSdk sCurrent;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<UserInfo> mUsers = new ArrayList<UserInfo>();
    private final List<PduDoc> mDocs = new ArrayList<PduDoc>();
    private UserInfo mSelf;
    private IRoomCallBack mRoom;
    private IAudioCallBack mAudio;
    private IVideoCallBack mVideo;
    private IChatCallBack mChat;
    private IDocCallBack mDoc;
    private IAsCallBack mAs;
    private PduDoc mCurDoc;
    private boolean mMicOpen;
    private boolean mCameraOpen;

    /** The room joined last, or null. */
    public static RtSdk current() {
        return sCurrent;
    }

    private void post(Runnable r) {
        mMain.post(r);
    }

    private void ok(final OnTaskRet ret) {
        if (ret != null) {
            post(new Runnable() {
                public void run() {
                    ret.onTaskRet(true, 0, "");
                }
            });
        }
    }

    /** rtParam is "liveId|userId|name|userData" as RtComp made it. */
    public void initWithParam(String url, String rtParam, final IRoomCallBack room) {
        mRoom = room;
        String[] p = rtParam == null ? new String[0] : rtParam.split("\\|", 4);
        mSelf = new UserInfo();
        mSelf.setRole(UserInfo.ROLE_HOST);
        try {
            mSelf.setId(Long.parseLong(p[1]));
        } catch (RuntimeException e) {
            mSelf.setId(1);
        }
        mSelf.setName(p.length > 2 ? p[2] : "");
        mSelf.setStrUserData(p.length > 3 ? p[3] : "");
        final boolean valid = p.length >= 2;
        post(new Runnable() {
            public void run() {
                room.onInit(valid);
            }
        });
    }

    public void setGSDocViewGx(GSDocViewGx view) {
    }

    public void setLocalVideoView(LocalVideoView view) {
    }

    public void setVideoCallBack(IVideoCallBack cb) {
        mVideo = cb;
    }

    public void setAudioCallback(IAudioCallBack cb) {
        mAudio = cb;
    }

    public void setChatCallback(IChatCallBack cb) {
        mChat = cb;
    }

    public void setDocCallback(IDocCallBack cb) {
        mDoc = cb;
    }

    public void setAsCallBack(IAsCallBack cb) {
        mAs = cb;
    }

    public void join(final OnTaskRet ret) {
        sCurrent = this;
        mUsers.clear();
        mUsers.add(mSelf);
        mDocs.clear();
        mDocs.add(new PduDoc(1, "白板", 1));
        ok(ret);
        post(new Runnable() {
            public void run() {
                mRoom.onJoin(true);
                mRoom.onRoomJoin(0, mSelf, false);
                mRoom.onRoomUserJoin(mSelf);
                if (mAudio != null) {
                    mAudio.onAudioJoinConfirm(true);
                }
                if (mVideo != null) {
                    mVideo.onVideoJoinConfirm(true);
                }
                if (mChat != null) {
                    mChat.onChatJoinConfirm(true);
                }
                if (mDoc != null) {
                    mDoc.onDocJoinConfirm(true);
                    mCurDoc = mDocs.get(0);
                    mDoc.onDocOpened(mCurDoc);
                }
                if (mAs != null) {
                    mAs.onAsJoinConfirm(true);
                }
            }
        });
    }

    /** For tests: a student comes in. */
    public UserInfo addStudent(long id, String name) {
        final UserInfo u = new UserInfo();
        u.setId(id);
        u.setName(name);
        u.setStrUserData("{\"id\":\"" + id + "\",\"avatar\":\"\"}");
        mUsers.add(u);
        mRoom.onRoomUserJoin(u);
        return u;
    }

    /** For tests: a student goes out. */
    public void removeStudent(UserInfo u) {
        mUsers.remove(u);
        mRoom.onRoomUserLeave(u);
    }

    /** For tests: a member says something in the public chat. */
    public void receiveChat(UserInfo from, String text) {
        ChatMsg msg = new ChatMsg(text, "", 0, String.valueOf(System.nanoTime()));
        msg.setSender(from.getId(), from.getName(), from.getRole());
        mChat.onChatMessage(msg);
    }

    public void leave(boolean logout, OnTaskRet ret) {
        ok(ret);
        final IRoomCallBack room = mRoom;
        if (room != null) {
            post(new Runnable() {
                public void run() {
                    room.onRoomLeave(0);
                }
            });
        }
    }

    public void release(OnTaskRet ret) {
        if (sCurrent == this) {
            sCurrent = null;
        }
        ok(ret);
    }

    public void asDestroy() {
        mAs = null;
    }

    public UserInfo getSelfUserInfo() {
        return mSelf;
    }

    public List<UserInfo> getAllUsers() {
        return Collections.unmodifiableList(new ArrayList<UserInfo>(mUsers));
    }

    public UserInfo getUserById(long id) {
        for (UserInfo u : mUsers) {
            if (u.getId() == id) {
                return u;
            }
        }
        return null;
    }

    public void roomHandup(String data, OnTaskRet ret) {
        mSelf.setHandup(true);
        ok(ret);
        final long id = mSelf.getId();
        post(new Runnable() {
            public void run() {
                mRoom.onRoomHandup(id, "");
            }
        });
    }

    public void roomHanddown(boolean all, OnTaskRet ret) {
        mSelf.setHandup(false);
        ok(ret);
        final long id = mSelf.getId();
        post(new Runnable() {
            public void run() {
                mRoom.onRoomHanddown(id);
            }
        });
    }

    public void roomSetData(final String key, final long value, OnTaskRet ret) {
        ok(ret);
        post(new Runnable() {
            public void run() {
                mRoom.onRoomData(key, value);
            }
        });
    }

    public void roomRecord(int state, OnTaskRet ret) {
        ok(ret);
    }

    public void chatWithPublic(ChatMsg msg, OnTaskRet ret) {
        ok(ret);
    }

    public void audioOpenMic(OnTaskRet ret) {
        ok(ret);
        if (!mMicOpen && mAudio != null) {
            mMicOpen = true;
            post(new Runnable() {
                public void run() {
                    mAudio.onAudioMicOpened();
                }
            });
        }
    }

    public void audioCloseMic(OnTaskRet ret) {
        ok(ret);
        if (mMicOpen && mAudio != null) {
            mMicOpen = false;
            post(new Runnable() {
                public void run() {
                    mAudio.onAudioMicClosed();
                }
            });
        }
    }

    public boolean isMicOpen() {
        return mMicOpen;
    }

    public void audioOpenSpeaker(OnTaskRet ret) {
        ok(ret);
    }

    public void audioCloseSpeaker(OnTaskRet ret) {
        ok(ret);
    }

    public void videoOpenCamera(OnTaskRet ret) {
        ok(ret);
        mSelf.setAVOpen(true);
        if (!mCameraOpen && mVideo != null) {
            mCameraOpen = true;
            post(new Runnable() {
                public void run() {
                    mVideo.onVideoCameraOpened();
                }
            });
        }
    }

    public void videoCloseCamera(OnTaskRet ret) {
        ok(ret);
        mSelf.setAVOpen(false);
        if (mCameraOpen && mVideo != null) {
            mCameraOpen = false;
            post(new Runnable() {
                public void run() {
                    mVideo.onVideoCameraClosed();
                }
            });
        }
    }

    public boolean isCameraOpen() {
        return mCameraOpen;
    }

    public void videoActive(long userId, boolean active, OnTaskRet ret) {
        ok(ret);
    }

    public void displayVideo(long userId, OnTaskRet ret) {
        ok(ret);
    }

    public void unDisplayVideo(long userId, OnTaskRet ret) {
        ok(ret);
    }

    public IDocModule getDocModule() {
        return new IDocModule() {
            @Override
            public List<PduDoc> getDocs() {
                return new ArrayList<PduDoc>(mDocs);
            }

            @Override
            public PduDoc getCurrentDoc() {
                return mCurDoc;
            }

            @Override
            public void gotoPage(final PduPage page, boolean sync, OnTaskRet ret) {
                for (PduDoc d : mDocs) {
                    if (d.getDocId() == page.getDocId()) {
                        d.setCurrentPage(page);
                        mCurDoc = d;
                    }
                }
                ok(ret);
                post(new Runnable() {
                    public void run() {
                        mDoc.onDocGotoPage(page.getDocId(), page.getPageId(), 0);
                    }
                });
            }
        };
    }
}
