/*
 * Lists the users in the live room, with name, id, avatar and hand-raise or speaking state for
 * each, and lets the teacher grant or end a user's turn to speak. updateMembers copies the
 * GenseeMgr view manager's mAllUsers into mUsers, and MemberAdapter binds each row through a
 * ViewHolder. The holder remembers the user it last bound, so a tap on a raised hand calls
 * activeUser with true and a tap on the speaking label calls it with false, both with that user's
 * sdkId. The list and its empty panel come from the same layout the courseware list uses.
 */
package com.k12.teacher.frag.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.briledex.GenseeMgr;
import com.briledex.ViewMgr;

import java.util.ArrayList;

/***
 * 成员列表
 */
public class LiveMemberFrag extends TitleFrag {
	public static final int FID = 11100;
	private GenseeMgr mGm;

	private ListView mLv;
	private RelativeLayout mRlEmpty;
	private CustomTextView mTvError;
	private MemberAdapter mAdapter;
	private ArrayList<ViewMgr.User> mUsers = new ArrayList<ViewMgr.User>();

	private DisplayImageOptions mOpt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRoot == null) {
			// Reuses the courseware list layout, so the list, empty panel and error text have the
			// same ids.
			mRoot = inflater.inflate(R.layout.frg_live_courseware, null);
			initView();
			// mGm must be set before initData, because updateMembers leaves the list empty when
			// mGm is null.
			mGm = GenseeMgr.instance();
			initData();
		}
		return mRoot;
	}

	private void initView() {
		mLv = (ListView) findViewById(R.id.mLv);
		mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
		mTvError = (CustomTextView) findViewById(R.id.mTvError);

		mAdapter = new MemberAdapter();
		mLv.setAdapter(mAdapter);
		mLv.setEmptyView(mRlEmpty);
		mTvError.setText("还没有学生进入，请稍等");
		mRlEmpty.setOnClickListener(this);
		mLv.setOnItemClickListener(mAdapter);
	}

	private void initData() {
		// Round avatar options are built before the first refresh, so rows have them when they
		// bind.
		mOpt = ImageLoderUtil.setImageRoundLogder(R.mipmap.ic_launcher, app.px(200.0F));
		// 更新数据
		updateMembers();
	}

	/**
	 * When mGm is null, the list is cleared without notifying the adapter.
	 */
	public void updateMembers() {
		mUsers.clear();
		if (mGm == null) {
			return;
		}
		ArrayList<ViewMgr.User> list = mGm.mViewMgr.mAllUsers;
		// mUsers is a separate list, so later changes to mAllUsers appear only after another
		// updateMembers call.
		mUsers.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	private class MemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_live_member, null);
				holder = new ViewHolder();
				// The holder is the untagged tag and the bound user goes under the mTvNo key.
				convertView.setTag(holder);
				holder.init(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ViewMgr.User user = mUsers.get(position);
			convertView.setTag(R.id.mTvNo, user);
			holder.update(user);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
		@Override
		public long getItemId(int position) {
			// Ids are the position plus 10000; for example, row 2 has id 10002.
			return 10000 + position;
		}

		/**
		 * Holds one row's views and also handles that row's clicks; mUser records the user last
		 * bound, so after recycling a click acts on the row's current user.
		 */
		public class ViewHolder implements View.OnClickListener {
			private CustomTextView mTvName;
			private CustomTextView mTvNum;
			private CustomTextView mTvHand;
			private CustomTextView mTvSpeak;
			private RecycleImageView mIvPhoto;
			private LinearLayout mLlHand;
			private ImageView mIvHand;
			private ViewMgr.User mUser;

			public void init(View convertView) {
				mTvName = (CustomTextView) convertView.findViewById(R.id.mTvName);
				mTvNum = (CustomTextView) convertView.findViewById(R.id.mTvNum);
				mTvHand = (CustomTextView) convertView.findViewById(R.id.mTvHand);
				mTvSpeak = (CustomTextView) convertView.findViewById(R.id.mTvSpeak);
				mIvPhoto = (RecycleImageView) convertView.findViewById(R.id.mIvPhoto);
				mLlHand = (LinearLayout) convertView.findViewById(R.id.mLlHand);
				mIvHand = (ImageView) convertView.findViewById(R.id.mIvHand);
				// The speaking label's listener is set once here, while the hand area's listener
				// is set again on each update according to the hand state.
				mTvSpeak.setOnClickListener(this);
			}

			public void update(ViewMgr.User user) {
				mUser = user;
				// A null user clears mUser, so clicks on this row do nothing, while the views keep
				// their earlier content.
				if (user == null) {
					return;
				}
				mTvName.setText(user.nick);
				mTvNum.setText("编号：" + user.id);
				// say 0 means no raised hand, 1 a raised hand and 2 speaking; only state 1 makes
				// the hand area clickable, and any other value leaves the views as they were last
				// bound.
				if (user.say == 0) {
					// 还未举手
					mLlHand.setVisibility(View.VISIBLE);
					mTvSpeak.setVisibility(View.GONE);
					mTvHand.setText("未举手");
					mTvHand.setSelected(false);
					mIvHand.setSelected(false);
					mLlHand.setOnClickListener(null);
				} else if (user.say == 1) {
					// 举手中
					mLlHand.setVisibility(View.VISIBLE);
					mTvSpeak.setVisibility(View.GONE);
					mTvHand.setText("举手中");
					mTvHand.setSelected(true);
					mIvHand.setSelected(true);
					mLlHand.setOnClickListener(this);
				} else if (user.say == 2) {
					// 发言
					mLlHand.setVisibility(View.GONE);
					mTvSpeak.setVisibility(View.VISIBLE);
				}
				// The avatar is loaded for every non-null user, whatever its say value.
				mIvPhoto.init(user.avatar, mOpt);
			}

			@Override
			public void onClick(View v) {
				// Clicks are ignored until the manager exists and a user is bound.
				if (mGm == null || mUser == null) {
					return;
				}
				int id = v.getId();
				if (id == R.id.mLlHand) {
					// 允许发言
					mGm.activeUser(mUser.sdkId, true);
				} else if (id == R.id.mTvSpeak) {
					// 结束发言
					mGm.activeUser(mUser.sdkId, false);
				}
			}
		}
	}
}
