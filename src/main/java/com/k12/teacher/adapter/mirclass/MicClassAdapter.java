/*
 * Binds micro-class entries into list rows the same way as its sibling adapter, but loads images
 * through RecycleImageView.init with rounded option sets built once per adapter instance. getView
 * inflates a row once per recycled view and caches a ViewHolder in its tag. update fills the
 * teacher and course fields from mList and tags the status label and the photo with the row entry.
 * onClick reads that tag to open a teacher screen, or a payment screen for a course with status 0,
 * and setData replaces the list and triggers a redraw.
 */
package com.k12.teacher.adapter.mirclass;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.MicClassListBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.core.IAct;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import z.frame.BaseFragment;

/**
 * There is no constructor argument; the field initializers call app.px while the adapter is being
 * constructed.
 */
public class MicClassAdapter extends BaseAdapter implements IAct{
    private ArrayList<MicClassListBean.MicClassList> mList = new ArrayList<MicClassListBean.MicClassList>();
    /**
     * Covers get a corner value of 5.0 and teacher photos 200.0; both go through app.px before the
     * options are built.
     */
    private DisplayImageOptions mOpt = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(5.0F));
    private DisplayImageOptions mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200.0F));

    /**
     * Stores the caller's list object, not a copy; null is allowed and shows as zero rows.
     */
    public void setData(ArrayList<MicClassListBean.MicClassList> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so no row is ever bound.
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null == mList ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they point to different entries after setData.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up child views only when no recycled row is supplied, then keeps the
        // holder in the tag for reuse.
        if (contentView == null) {
            contentView = View.inflate(parent.getContext(), R.layout.item_sub_mirclass, null);
            holder = new ViewHolder();
            holder.init(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // Rebinds on every call, because a recycled row still shows its previous position's
        // values.
        holder.update(position);

        return contentView;
    }

    /**
     * Caches one row's views and handles clicks on the photo and the status label, choosing by
     * view id.
     */
    public class ViewHolder implements View.OnClickListener {
        private CustomTextView mTvTitle;
        private CustomTextView mTvClassType;
        private CustomTextView mTvTime;
        private CustomTextView mTvMoney;
        private CustomTextView mTvNum;
        private RecycleImageView mIvClass;
        private CustomTextView mTvName;
        private CustomTextView mTvState;
        private RatingBar mRbar;
        private RecycleImageView mIvPhoto;
        private CustomTextView mTvSubTitle;
        private CustomTextView mTvTeacherNum;

        /**
         * Any id missing from item_sub_mirclass leaves its field null, and the listener setup
         * below then throws for the two clickable views.
         */
        public void init(View view) {
            mTvTitle = (CustomTextView) view.findViewById(R.id.mTvTitle);
            mTvClassType = (CustomTextView) view.findViewById(R.id.mTvClassType);
            mTvTime = (CustomTextView) view.findViewById(R.id.mTvTime);
            mTvMoney = (CustomTextView) view.findViewById(R.id.mTvMoney);
            mTvNum = (CustomTextView) view.findViewById(R.id.mTvNum);
            mIvClass = (RecycleImageView) view.findViewById(R.id.mIvClass);
            mTvName = (CustomTextView) view.findViewById(R.id.mTvName);
            mTvTeacherNum = (CustomTextView) view.findViewById(R.id.mTvTeacherNum);
            mTvSubTitle = (CustomTextView) view.findViewById(R.id.mTvSubTitle);
            mTvState = (CustomTextView) view.findViewById(R.id.mTvState);
            mRbar = (RatingBar) view.findViewById(R.id.mRbar);
            mIvPhoto = (RecycleImageView) view.findViewById(R.id.mIvPhoto);

            mTvState.setOnClickListener(this);
            mIvPhoto.setOnClickListener(this);
        }

        /**
         * The position must be within the current mList, which setData may have replaced since the
         * last bind.
         */
        public void update(int position) {
            MicClassListBean.MicClassList bean = mList.get(position);
            if (bean == null) {
                return;
            }

            // Tags tie each clickable view to this row's entry so that clicks stay correct after
            // recycling.
            mTvState.setTag(bean);
            mIvPhoto.setTag(bean);

            TeacherBean teacherBean = bean.teacher_info;
            if (teacherBean != null) {
                mTvName.setText(teacherBean.teacher_name);
                // The number label is a prefix plus teacher_no; the subtitle joins
                // CourseUtil.getSubject(subject) and period with " | ", so subject S and period P
                // read "S | P".
                mTvTeacherNum.setText("编号:" + teacherBean.teacher_no);
                mTvSubTitle.setText(CourseUtil.getSubject(teacherBean.subject) + " | " + teacherBean.period);

                // Rounding comes from the mOptPhoto option set itself, so no loading listener is
                // attached here.
                mIvPhoto.init(teacherBean.teacher_head_img_url, mOptPhoto);

                mRbar.setRating(teacherBean.getTeacher_stars());
            }


            MicClassBean wktBean = bean.wkt_info;
            if (wktBean != null) {
                mTvTitle.setText(wktBean.course_name);
                mTvTime.setText("开课时间" + wktBean.course_time);
                // The currency suffix is appended to the fee, so a fee_scale of 30 becomes "30币".
                mTvMoney.setText(wktBean.fee_scale + "币");
                mTvNum.setText(wktBean.join_student);

                mIvClass.init(wktBean.cover_img_url, mOpt);

                String sState = null;
                int stateBg = -1;
                // Status 0 gets the yellow2 background, 1 yellow3 and 2 gray6; only status 0 later
                // opens payment.
                if (wktBean.appoint_status == 0) {
                    sState = "预约";
                    stateBg = R.drawable.btn_rectangle_yellow2;
                } else if (wktBean.appoint_status == 1) {
                    sState = "已约";
                    stateBg = R.drawable.btn_rectangle_yellow3;
                } else if (wktBean.appoint_status == 2) {
                    sState = "已结束";
                    stateBg = R.drawable.btn_rectangle_gray6;
                }
                mTvState.setText(sState);
                mTvState.setBackgroundResource(stateBg);
            }
        }

        @Override
        public void onClick(View v) {
            // Both cases recover the entry from the tag and return quietly when it or its nested
            // info is null.
            switch (v.getId()) {
                case R.id.mIvPhoto:
                    MicClassListBean.MicClassList tBean = (MicClassListBean.MicClassList) v.getTag();
                    if (tBean == null) {
                        return;
                    }
                    TeacherBean tTeacherInfo = tBean.teacher_info;
                    if (tTeacherInfo == null) {
                        return;
                    }
                    // Builder code 7800 opens SecondAct with the teacher's id under "id".
                    new BaseFragment.Builder(v.getContext(), SecondAct.class, 7800)
                            .with("id", tTeacherInfo.teacher_id).show();
                    break;
                case R.id.mTvState:
                    MicClassListBean.MicClassList bean = (MicClassListBean.MicClassList) v.getTag();
                    if (bean == null) {
                        return;
                    }
                    MicClassBean wktBean = bean.wkt_info;
                    if (wktBean == null) {
                        return;
                    }
                    // Only a bookable course opens SecondAct with code 8100, carrying the title,
                    // type, id and fee under ConfirmPaymentFrag's keys.
                    if (wktBean.appoint_status == 0) {
                        new BaseFragment.Builder(v.getContext(), SecondAct.class, 8100)
                                .with(ConfirmPaymentFrag.kCourseTitle, wktBean.course_name)
                                .with(ConfirmPaymentFrag.kCourseType, ConfirmPaymentFrag.TYPE_MIRCLASS)
                                .with(ConfirmPaymentFrag.kCourseId, wktBean.course_id)
                                .with(ConfirmPaymentFrag.kCourseMoney, wktBean.fee_scale)
                                .show();
                    }
                    break;
            }
        }
    }
}
