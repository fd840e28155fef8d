/*
 * Shows the documents held by the GenseeMgr singleton's view manager in a list, highlighting the
 * one currently in use and the one last tapped. updateDocs copies the manager's list into mDocs
 * and recomputes mCur, then the adapter redraws every row from mDocs, mCur and mSel. Row ids carry
 * a 1000 offset that onItemClick strips to recover the index. In debug-test mode a tap asks the
 * manager to switch to that document; otherwise the tap only redraws the list with the new
 * selection. When the list is empty, an error panel is shown instead, and taps on it go to the
 * fragment's onClick.
 */
package com.k12.teacher.frag.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.pdu.PduDoc;
import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.briledex.GenseeMgr;

import java.util.ArrayList;
import java.util.List;

public class LiveCourseWareFrag extends TitleFrag {
	public static final int FID = 11100;

	private ListView mLv;
	private RelativeLayout mRlEmpty;
	private CustomTextView mTvError;
	private CourseWareAdapter mAdapter;
	private ArrayList<PduDoc> mDocs = new ArrayList<PduDoc>();
	/** 当前正在使用的教材 */
	private int mCur = -1;
	/**
	 * Index of the row last tapped, or -1 before any tap; updateDocs does not reset it.
	 */
	private int mSel = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and then reused, so setup and the first data load run
		// once per fragment instance.
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_live_courseware, null);
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView() {
		mLv = (ListView) findViewById(R.id.mLv);
		mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
		mTvError = (CustomTextView) findViewById(R.id.mTvError);
	}

	private void initData() {
		mAdapter = new CourseWareAdapter();
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(mAdapter);
		mTvError.setText("获取教材失败");
		// The empty view shows the error text whenever mDocs has no entries.
		mLv.setEmptyView(mRlEmpty);
		mRlEmpty.setOnClickListener(this);

		// 更新数据
		updateDocs();
	}

	/**
	 * When the manager is null, mDocs is cleared but the adapter is not notified, so the list
	 * redraws only on its next layout pass.
	 */
	public void updateDocs() {
		mDocs.clear();
		if (getMgm() == null) {
			return;
		}
		List<PduDoc> list = getMgm().mViewMgr.getAllDocs();
		mDocs.addAll(list);
		mCur = -1;
		if (getMgm().mViewMgr.mCurDoc != null) {
			// indexOf compares with equals, so mCur stays -1 if the current document is not in the
			// copied list.
			mCur = mDocs.indexOf(getMgm().mViewMgr.mCurDoc);
		}
		mAdapter.notifyDataSetChanged();
	}

	private class CourseWareAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return mDocs.size();
		}

		@Override
		public Object getItem(int position) {
			return mDocs.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView[] views;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_live_course_ware, null);
				views = new TextView[2];
				// The TextView pair is the untagged tag and the bound document goes under the
				// mTvNo key, so both live on the same row view.
				convertView.setTag(views);
				views[0] = (TextView) convertView.findViewById(R.id.mTvNo);
				views[1] = (TextView) convertView.findViewById(R.id.mTvName);
			} else {
				views = (TextView[]) convertView.getTag();
			}

			PduDoc doc = mDocs.get(position);
			convertView.setTag(R.id.mTvNo, doc);
			// For example, position 0 with 12 pages gives "(1)\n共12页".
			String num = "(" + (position + 1) + ")\n共" + doc.getPageCount() + "页";
			views[0].setText(num);
			views[1].setText(doc.getDocName());
			// mCur is tested before mSel, so a row that is both in use and selected shows the
			// in-use colour.
			if (position == mCur) {
				// 正在使用中的
				convertView.setBackgroundColor(0xFFFFDD66);
			} else if (position == mSel) {
				// 选中的
				convertView.setBackgroundColor(0xFFCC8844);
			} else {
				// Resource 0 clears the background so a recycled row does not keep an earlier
				// highlight.
				convertView.setBackgroundResource(0);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Ids are the position plus 1000; onItemClick reverses this.
			return 1000 + position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For id 1003, the index is 3; ids below 1000 and indexes at or past the count are
			// ignored.
			if (id >= 1000) {
				id -= 1000;
				if (id >= getCount()) {
					return;
				}
				mSel = (int) id;
				if (PTTools.isDebugTest) {
					PduDoc doc = mDocs.get(position);
					if (getMgm() != null && doc != getMgm().mViewMgr.mCurDoc) {
						getMgm().switchDoc(doc);
					}
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private GenseeMgr getMgm() {
		return GenseeMgr.instance();
	}
}
