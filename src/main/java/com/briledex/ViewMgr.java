/*
 * Holds the document view, the local and remote video views with their parents, the known users
 * and the drawing state for one session. Call init with the views first; the other view methods
 * return early or skip work while a view is null, which is also the state release leaves behind.
 * findUser caches one User per sdk id, and Msg turns incoming chat text into plain text or an
 * image entry.
 */
package com.briledex;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.pdu.PduDoc;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.view.LocalVideoView;

import java.util.ArrayList;
import java.util.List;

import z.frame.JsonTree;

public class ViewMgr {
    /**
     * 文档控件
     */
    public GSDocViewGx mDoc;
    /**
     * 文档视频父视图
     */
    public ViewGroup mDocParent;
    /**
     * 视屏
     */
    public LocalVideoView mLocalVideo;
    /**
     * 公告老师
     */
    public User mTeacher = new User();
    public ViewGroup mLocalParent;
    /**
     * 远程视频
     */
    public GSVideoView mRemoteVideo;
    public ViewGroup mRemoteParent;
    /**
     * Filled lazily by findUser, with one entry per sdk id.
     */
    public ArrayList<User> mAllUsers = new ArrayList<>();
    public boolean mDocEdit = false;
    /**
     * Mirrors the annotation tool last picked in setDrawMode (1 to 6); starts at 1, the pen.
     */
    public int mPenIdx = 1;
    public PduDoc mCurDoc;

    public ViewMgr() {
    }

    /**
     * Compares only sdk ids, so while mTeacher is unfilled its sdkId of 0 matches any user whose
     * id is 0.
     */
    public boolean isTeacher(UserInfo userInfo) {
        return userInfo.getId() == mTeacher.sdkId;
    }

    public List<PduDoc> getAllDocs() {
        List<PduDoc> allDocs = GenseeMgr.instance().getDocs(0);
        // A null list becomes an empty one so callers can iterate without a check.
        return allDocs != null ? allDocs : new ArrayList<PduDoc>();
    }

    /**
     * Linear search by sdk id; on a miss it builds a User from the info and appends it, so later
     * calls return that same object, whose fields are not refreshed.
     */
    public User findUser(UserInfo user) {
        long id = user.getId();
        for (User u : mAllUsers) {
            if (u.sdkId == id) return u;
        }

        User userObj = new User();
        userObj.init(user);
        mAllUsers.add(userObj);
        return userObj;
    }


    /**
     * Any view may be null; a parent is captured only for a non-null view, and the cast requires
     * that view to sit inside a ViewGroup.
     */
    public void init(GSDocViewGx doc, LocalVideoView local, GSVideoView remote) {
        mDoc = doc;
        if (mDoc != null) {
            mDoc.setBackgroundColor(0xffffccff);
            mDoc.showAdaptViewWidth();
            mDocParent = (ViewGroup) mDoc.getParent();
        }

        mLocalVideo = local;
        if (local != null) {
            mLocalParent = (ViewGroup) local.getParent();
            // 1 = portrait
            mLocalVideo.setOrientation(1);

        }
        mRemoteVideo = remote;
        if (mRemoteVideo != null) {
            mRemoteParent = (ViewGroup) remote.getParent();
        }
    }

    /**
     * Only the document view is closed and destroyed; the video views are merely dropped, leaving
     * their lifecycle to their owners.
     */
    public void release() {
        if (mDoc != null) {
            mDoc.clearAnimation();
            mDoc.closeDoc();
            mDoc.destroy();
            mDoc = null;
        }
        mDocParent = null;
        mLocalVideo = null;
        mLocalParent = null;
        mRemoteVideo = null;
        mRemoteParent = null;

    }

    public void switchCamera() {
        if (mLocalVideo != null) {
            mLocalVideo.doCameraSwitch();
        }
    }

    /**
     * Swaps the layout width and height when their shape disagrees with the orientation: 480x640
     * params going landscape have 480 < 640, so they become 640x480 and a relayout is requested.
     * Square params are never swapped.
     */
    public void screenChange(boolean isPortrait) {
        if (mLocalVideo == null) return;
        ViewGroup.LayoutParams param = mLocalVideo.getLayoutParams();
        boolean needReset = false;
        // orientation: 1 = portrait, 2 = landscape
        if (isPortrait) {
            if (param.width > param.height) needReset = true;
            mLocalVideo.setOrientation(1);
        } else {
            if (param.width < param.height) needReset = true;
            mLocalVideo.setOrientation(2);
        }
        if (needReset) {
            int tmp = param.width;
            param.width = param.height;
            param.height = tmp;
            mLocalVideo.requestLayout();
        }
    }

    /**
     * With a document view, both videos are hidden and placed on the media overlay layer; without
     * one, and only if a remote view exists, the remote stays below and the local video is drawn
     * over it.
     */
    public void fixLayer() {
        if (mDoc != null) {
            if (mRemoteVideo != null) {
                mRemoteVideo.setZOrderMediaOverlay(true);
                mRemoteVideo.setVisibility(View.INVISIBLE);
            }
            if (mLocalVideo != null) {
                mLocalVideo.setVisibility(View.INVISIBLE);
                mLocalVideo.setZOrderMediaOverlay(true);
            }
        } else {
            if (mRemoteVideo != null) {
                mRemoteVideo.setZOrderMediaOverlay(false);
                if (mLocalVideo != null) {
                    mLocalVideo.setZOrderMediaOverlay(true);
                }
            }
        }
    }


    /**
     * 0 toggles between edit and sight control, 1 to 6 pick an annotation tool and record it in
     * mPenIdx, 7 undoes using id, and other values do nothing.
     */
    public void setDrawMode(int what, long id) {
        if (mDoc == null) return;
        switch (what) {
            case 0:
                // The mode is chosen from the old flag before flipping it: a false flag selects
                // EDIT and then becomes true.
                mDoc.setCtrlMode(mDocEdit ? CtrlMode.SIGHT : CtrlMode.EDIT);
                mDocEdit = !mDocEdit;
                break;
            case 1:
                mPenIdx = 1;
                mDoc.setAnnoMakeType(DrawMode.PEN);
                break;
            case 2:
                mPenIdx = 2;
                mDoc.setAnnoMakeType(DrawMode.ERASE);
                break;
            case 3:
                mPenIdx = 3;
                mDoc.setAnnoMakeType(DrawMode.LINE);
                break;
            case 5:
                mPenIdx = 5;
                mDoc.setAnnoMakeType(DrawMode.RECT);
                break;
            case 4:
                mPenIdx = 4;
                mDoc.setAnnoMakeType(DrawMode.HLIGHT);
                break;
            case 6://文档指针
                mPenIdx = 6;
                mDoc.setAnnoMakeType(DrawMode.DOC_TIP);
                break;
            case 7:
                mDoc.undo(id);
                break;
            default:
                break;
        }
    }

    /**
     * 用户控制
     */
    public static class User {
        public long sdkId;
        public String nick;
        public String id;
        public String avatar;
        /**
         * 发言状态 0 无 1 申请 2 发言中
         */
        public int say;
        public int volume;

        /**
         * The user's custom data is read as JSON for id and avatar; say becomes 2 if audio or
         * video is open, else 1 if the hand is up, else 0.
         */
        public void init(UserInfo user) {
            sdkId = user.getId();
            nick = user.getName();
            String ex = user.getStrUserData();
            JsonTree et = new JsonTree().setData(ex);
            this.id = et.getString("id");
            this.avatar = et.getString("avatar");
            say = user.isAVOpen() ? 2 : user.IsHandup() ? 1 : 0;
            volume = 0;
        }

        public void clear() {
            sdkId = 0;
            nick = "";
            id = "";
            avatar = "";
            say = 0;
            volume = 0;
        }
    }

    /**
     * type 0 means text; type 1 means an image whose url is in text and whose size is in w and h.
     */
    public static class Msg {
        public User user;
        public String text = "";
        public int type = 0;
        public UserInfo sdkUser;

        public int w;
        public int h;

        public Msg() {
        }

        //处理图片
        public Msg(UserInfo user, String plain, String rich) {
            sdkUser = user;
            plain = filerMsg(plain);
            rich = filerRichmsg(rich);
            if ("image".equals(plain) && rich != null) {
                JsonTree et = new JsonTree().setData(rich);
                w = et.getInt(0, "w");
                h = et.getInt(0, "h");
                text = et.getString("url");
                // The image is accepted only when the width, height and url are all present;
                // otherwise it falls through to text handling.
                if (w != 0 && h != 0 && text != null) {
                    type = 1;
                    return;
                }
            }
            if (plain != null && plain.length() > 0) {
                text = plain;
                return;
            }
            if (rich != null && rich.length() > 0) {
                text = rich;
                return;
            }
        }

        /**
         * Removes one leading span tag and one trailing closing span tag: "<span>hi</span>" gives
         * offsets 6 and 7 and yields "hi". Null or empty input returns null.
         */
        private static String filerMsg(String html) {
            if (TextUtils.isEmpty(html)) return null;
            int s = html.startsWith("<span>") ? 6 : 0;
            int e = html.endsWith("</span>") ? 7 : 0;
            return html.substring(s, html.length() - e);
        }

        /**
         * Keeps what lies between the first '>' and the last '<', so "<p>x</p>" yields "x";
         * without such a pair the input is returned unchanged.
         */
        private String filerRichmsg(String html) {
            if (TextUtils.isEmpty(html)) return null;
            int s = html.indexOf('>');
            int e = html.lastIndexOf('<');
            if (s > 0 && e > s) {
                return html.substring(s + 1, e);
            }
            return html;
        }
    }


}
