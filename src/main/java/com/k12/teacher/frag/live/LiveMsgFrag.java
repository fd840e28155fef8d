/*
 * Shows a live class's chat: messages arrive through recvMsg, are kept in mDatas and drawn by
 * MsgAdapter, while handleAction sends typed text and pictures through the GenseeMgr instance and
 * turns local action 11305 into system notices for the current course. mDatas is shared between
 * recvMsg, which appends to it, and the adapter, which reads it by position, so each change is
 * followed by notifyDataSetChanged. Clicks and activity results go first to the AnsView added over
 * the layout, then to the base fragment. Rows use one of two layouts, picked by whether the sender
 * is the logged-in teacher.
 */
package com.k12.teacher.frag.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.core.FileCenter;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.view.AnsView;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.briledex.GenseeMgr;
import com.briledex.ViewMgr;

import java.io.File;
import java.util.ArrayList;

/**
 * 课程互动
 */
public class LiveMsgFrag extends TitleFrag implements IAct {

    public static final int FID = 11200;
    /**
     * IA_Msg_Text expects a String in obj, and IA_Msg_Img expects a ViewMgr.Msg whose text, w and
     * h are passed to sendPic.
     */
    public static final int IA_Msg_Text = 11201;
    public static final int Http_Photo = 11202;
    public static final int IA_Msg_Img = 11203;

    private AnsView mAnsView;
    private ListView mLv;
    private ImageView mIvBg;

    /**
     * Newest message last; recvMsg trims it to at most 51 entries, and the adapter indexes it
     * directly by list position.
     */
    private ArrayList<ViewMgr.Msg> mDatas = new ArrayList<>();
    private MsgAdapter mAdapter;
    private GenseeMgr mGm;

    /**
     * Built once in initData and passed to each picture row's RecycleImageView.init.
     */
    private DisplayImageOptions mOptPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once; later calls return the same root, with its
        // list and data intact.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_live_msg, null);
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mLv = (ListView) findViewById(R.id.mLv);
        // AnsView is created in code and added on top of the root, so the root layout must be a
        // RelativeLayout or the cast fails.
        mAnsView = new AnsView(this);
        ((RelativeLayout) mRoot).addView(mAnsView);
        mIvBg = (ImageView) findViewById(R.id.mIvBg);
    }

    /**
     * Teacher number of the logged-in user, compared with message sender ids to pick the
     * own-message layout; it stays null when no user is stored, and then every message with a
     * sender uses the other layout.
     */
    private String mUserId;

    private void initData() {
        // handleAction's 11305 case expects this code with a "courseId#text" String in obj.
        registerLocal(11305);
        UserBean user = IUser.Dao.getUser();
        if (user != null) {
            mUserId = user.teacher_no;
        }
        mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(5.0f));
        mGm = GenseeMgr.instance();
        mAdapter = new MsgAdapter();
        mLv.setAdapter(mAdapter);

        // 直播页更换背景
        File img_file = FileCenter.getMsgBgFile("msgbg.jpg");

        // decodeFile returns null when the file is missing or cannot be decoded, and then the
        // layout's own background stays.
        Bitmap bitmap = BitmapFactory.decodeFile(img_file.getAbsolutePath());
        if (bitmap != null) {
            _log("设置背景图 >>> ");
            // Corner radius 0 and margin 0, so the picture is drawn without rounded corners.
            Drawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 0, 0);
            mIvBg.setImageDrawable(drawable);
        }
    }

    /**
     * Appends a message and scrolls toward it. The size check runs before adding, so the list tops
     * out at 51: with 51 entries the oldest is removed (50) and the new one added (51). The null
     * checks let this run before onCreateView has built the adapter and list.
     */
    public void recvMsg(ViewMgr.Msg msg) {
        if (mDatas.size() > 50) {
            mDatas.remove(0);
        }
        mDatas.add(msg);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mLv != null) {
            mLv.smoothScrollToPosition(mDatas.size());
        }
    }

    @Override
    public void onClick(View v) {
        // AnsView sees every click first, including picture taps routed here from the list rows,
        // before the base fragment handles it.
        if (mAnsView != null) {
            mAnsView.onClick(v);
        }
        super.onClick(v);
    }

    @Override
    public void handleAction(int what, int arg1, Object obj) {
        switch (what) {
            case 11305:
            	// obj must be a course id and text joined by '#'. For example, "c7#Thanks" with
            	// mCourseId "c7" shows "Thanks" as a system notice, "c7#a#b" shows only "a", and a
            	// string without '#' is dropped.
            	String [] values = ((String) obj).split("#");
            	if(values.length > 1){
            		if(values[0].equals(ShareData.instance().mCourseId)){
            			ViewMgr.Msg msg = new ViewMgr.Msg();
                		msg.text = values[1];
                		// Type 1003 makes the row show the text with the name replaced by the
                		// system-notice label.
                		msg.type = 1003;
                		recvMsg(msg);
            		}else{
            			_log("打赏课程id不是当前课程 >>>");
            		}
            	}
                break;

            case IA_Msg_Text: {
                String msg = (String) obj;
                _log("msg >>> " + msg);
                mGm.sendText(msg);
            }
            break;

            case IA_Msg_Img: {
                ViewMgr.Msg msg = (ViewMgr.Msg) obj;
                if (msg == null) {
                    _log("msg == null");
                    return;
                }
                // msg.text is handed to sendPic as the picture, together with its width and
                // height.
                mGm.sendPic(msg.text, msg.w, msg.h);
            }
            break;
            default:
                super.handleAction(what, arg1, obj);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are offered to AnsView before the base fragment.
        if (mAnsView != null) {
            mAnsView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas == null ? null : mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns (0 for others' messages, 1 for the
            // teacher's own and user-less ones), so ListView only hands getView recycled rows of
            // the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A message from user id "T1" when mUserId is "T1" gets type 1. One from "S9", or with
            // an empty id, gets type 0. One with no user gets type 1, since update draws such
            // messages as the logged-in teacher's.
            ViewMgr.Msg msg = mDatas.get(position);
            if (msg == null) {
                return 0;
            }
            if (msg.user == null) {
                return 1;
            } else {
                if (TextUtils.isEmpty(msg.user.id)) {
                    return 0;
                }
                if (msg.user.id.equals(mUserId)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The layout is picked only when a new row is inflated; recycled rows already have the
            // right layout because getViewTypeCount keeps the two types apart.
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_live_msg, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.item_live_my_msg, null);
                }
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.update(position);
            return convertView;
        }

        public class ViewHolder {
            private ImageView mTvIcon;
            private CustomTextView mTvName;
            private CustomTextView mTvMsg;
            private RecycleImageView mIvPhoto;

            public void init(View v) {
                mTvIcon = (ImageView) v.findViewById(R.id.mTvIcon);
                mTvName = (CustomTextView) v.findViewById(R.id.mTvName);
                mTvMsg = (CustomTextView) v.findViewById(R.id.mTvMsg);
                mIvPhoto = (RecycleImageView) v.findViewById(R.id.mIvPhoto);
                // Picture taps go to the fragment's onClick, which forwards them to AnsView.
                mIvPhoto.setOnClickListener(LiveMsgFrag.this);
            }

            public void update(int pos) {
                // A null entry returns early, leaving whatever a recycled row last showed.
                ViewMgr.Msg md = mDatas.get(pos);
                if (md == null) {
                    return;
                }
                ViewMgr.User user = md.user;
                if (user != null) {
                    mTvName.setText(user.nick);
                    ImageLoderUtil.displayImageFirst(user.avatar, mTvIcon, null);
                } else {
                    // A message without a user is drawn with the logged-in teacher's name and
                    // avatar, or none when no one is logged in.
                    UserBean currentUser = IUser.Dao.getUser();
                    mTvName.setText(currentUser == null ? "" : currentUser.name);
                    ImageLoderUtil.displayImageFirst(currentUser == null ? null : currentUser.head_img_url, mTvIcon, null);
                }
                // Each branch sets both visibilities because rows are recycled; setting only one
                // would let a reused row keep the text or picture of an earlier message. Type 0 is
                // text, 1003 is a system notice, and any other type is drawn as a picture whose
                // text is its source.
                if (md.type == 0) {
                    mTvMsg.setVisibility(View.VISIBLE);
                    mIvPhoto.setVisibility(View.GONE);
                    mTvMsg.setText(md.text);
                } else if(md.type == 1003){
                	mTvMsg.setVisibility(View.VISIBLE);
                    mIvPhoto.setVisibility(View.GONE);
                    mTvMsg.setText(md.text);
                    // Overrides the sender name set above, while the avatar set above stays.
                    mTvName.setText("系统通知:");
                }else {
                    mTvMsg.setVisibility(View.GONE);
                    mIvPhoto.setVisibility(View.VISIBLE);
                    mIvPhoto.init(md.text, mOptPhoto);
                    // The picture's text is also kept as the view's tag, so the clicked view
                    // itself carries which picture it shows.
                    mIvPhoto.setTag(md.text);
                }
            }
        }
    }

}
