/*
 * Lists every subject from CourseUtil.mSubject and hands the tapped one back to the screen that
 * opened it. SubjectAdapter maps row i to subject number i + 1 through CourseUtil.getSubject, and
 * onItemClick broadcasts that number with the subject name under IA_Subject, then pops this
 * fragment.
 */
package com.k12.teacher.frag.subscribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.k12.teacher.R;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;

/**
 * 选择科目Frag
 */
public class SelectSubjectFrag extends TitleFrag
        implements AdapterView.OnItemClickListener {

    private PullRefreshListView mLv;
    private SubjectAdapter mAdapter;
    public static final int FID = 9500;
    /**
     * Code under which the chosen subject is broadcast, together with its number and name.
     */
    public static final int IA_Subject=9501;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and wired only on the first call; later calls reuse mRoot.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_realtime_selectsubject, null);
            setTitleText("选择科目");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mLv=(PullRefreshListView) findViewById(R.id.mLv);
        mAdapter=new SubjectAdapter();
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        String subject=(String) parent.getItemAtPosition(i);
        _log("i="+i+", id="+id);
        // getItemId returns the row index, so id + 1 is the subject number shown on that row;
        // tapping the first row sends 1 along with the name from getSubject(1).
        broadcast(IA_Subject,(int)id+1,subject);
        // The fragment closes right after the broadcast.
        pop(true);
    }

    public class SubjectAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null subject array gives an empty list instead of failing.
            return CourseUtil.mSubject==null?0:CourseUtil.mSubject.length;
        }

        @Override
        public Object getItem(int i) {
            // Offset by one because subject numbers start at 1 while rows start at 0.
            return CourseUtil.getSubject(i + 1);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewholder;
            // A new row gets a ViewHolder stored as its tag; a recycled row reuses its holder, and
            // update rebinds the text for the new position.
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.item_subject, null);
                viewholder = new ViewHolder();
                viewholder.init(view);
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }
            viewholder.update(i);
            return view;
        }

        public class ViewHolder {
            private CustomTextView mTvSubject;

            public void init(View view) {
                mTvSubject = (CustomTextView) view.findViewById(R.id.mTvSubject);
            }

            public void update(int i) {
                String item=CourseUtil.getSubject(i + 1);
                mTvSubject.setText(item);

            }
        }
    }
}
