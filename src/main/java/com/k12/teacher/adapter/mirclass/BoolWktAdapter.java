/*
 * Binds a list of micro-class entries into list rows, each row showing one course together with
 * its teacher. getView inflates a row once per recycled view and keeps a ViewHolder in the view's
 * tag, so later calls only rerun update for the new position. update reads the entry from the
 * adapter's mList, fills the teacher and course fields, and tags the status label and the photo
 * with that entry. onClick reads the tag back to open a teacher screen, or a payment screen when
 * the course is still bookable. The adapter starts with an empty list until setData supplies one.
 */
package com.k12.teacher.adapter.mirclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.MicClassListBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.core.IAct;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.utils.PTTools.GradeSubjectSelectTools;
import com.k12.teacher.utils.PTTools.ImageUtils;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import z.frame.BaseFragment;

/**
 * Holders read mList directly at bind time, so the list they see is whatever setData last stored.
 */
public class BoolWktAdapter extends BaseAdapter implements IAct{
    private ArrayList<MicClassListBean.MicClassList> mList = new ArrayList<MicClassListBean.MicClassList>();
    /**
     * Both option sets are built from the same default photo drawable; update uses mOpt for both
     * the teacher photo and the course cover.
     */
    private DisplayImageOptions mOpt, mOptPhoto;
    private Context mCt;

    /**
     * The Context is used only to read the default drawable from resources; rows inflate from the
     * parent's own context.
     */
    public BoolWktAdapter(Context ct) {
        mCt = ct;
        mOpt = PTTools.getDisplayImageOpt(mCt.getResources().getDrawable(R.mipmap.bg_default_photo));
        mOptPhoto = PTTools.getDisplayImageOpt(mCt.getResources().getDrawable(R.mipmap.bg_default_photo));
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show on the next redraw;
     * passing null makes getCount report zero rows.
     */
    public void setData(ArrayList<MicClassListBean.MicClassList> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never asks for a row to bind.
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // The null check only covers a missing list; a position outside the list still throws from
        // ArrayList.get.
        return null == mList ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id names a different entry once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, the code inflates the layout, looks up the child views once and
        // parks the holder in the tag, so later calls skip findViewById.
        if (contentView == null) {
            contentView = View.inflate(parent.getContext(), R.layout.stu_book_wkt_list_cell, null);
            holder = new ViewHolder();
            holder.init(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // Runs for new and recycled rows alike, so every field shown must be set here, or values
        // from an earlier position would remain.
        holder.update(position);

        return contentView;
    }

    /**
     * Caches one row's child views and is also the click listener for two of them, telling them
     * apart by view id in onClick.
     */
    public class ViewHolder implements View.OnClickListener {
        private CustomTextView mTvTitle;
        private CustomTextView mTvClassType;
        private CustomTextView mTvTime;
        private CustomTextView mTvMoney;
        private CustomTextView mTvNum;
        private ImageView mIvClass;
        private CustomTextView mTvName;
        private CustomTextView mTvState;
        private RatingBar mRbar;
        private CustomTextView clsPeriod;

        private ImageView mIvPhoto;

        /**
         * Each id must exist in the row layout; a missing status label or photo leaves the field
         * null and the setOnClickListener calls below throw.
         */
        public void init(View view) {
            mTvTitle = (CustomTextView) view.findViewById(R.id.mTvTitle);
            mTvClassType = (CustomTextView) view.findViewById(R.id.mTvClassType);
            mTvTime = (CustomTextView) view.findViewById(R.id.mTvTime);
            clsPeriod = (CustomTextView) view.findViewById(R.id.clsPeriod);
            mTvMoney = (CustomTextView) view.findViewById(R.id.mTvMoney);
            mTvNum = (CustomTextView) view.findViewById(R.id.mTvNum);
            mIvClass = (ImageView) view.findViewById(R.id.mIvClass);
            mTvName = (CustomTextView) view.findViewById(R.id.mTvName);
            mTvState = (CustomTextView) view.findViewById(R.id.mTvState);
            mRbar = (RatingBar) view.findViewById(R.id.mRbar);
            mIvPhoto = (ImageView) view.findViewById(R.id.mIvPhoto);

            mTvState.setOnClickListener(this);
            mIvPhoto.setOnClickListener(this);
        }

        /**
         * Reads mList at call time, so the position must be below the current list size.
         */
        public void update(int position) {
            MicClassListBean.MicClassList bean = mList.get(position);
            if (bean == null) {
                return;
            }

            // Tagging the current entry onto both clickable views lets onClick find the right
            // entry even after the row has been recycled for another position.
            mTvState.setTag(bean);
            mIvPhoto.setTag(bean);

            TeacherBean teacherBean = bean.teacher_info;
            if (teacherBean != null) {
                mTvName.setText(teacherBean.teacher_name);

                // The photo loads asynchronously; on success the listener swaps in the bitmap
                // returned by ImageUtils.getCircleCornerBitmap, and a null bitmap leaves the
                // loader's own result in place.
                ImageLoader.getInstance().displayImage(teacherBean.teacher_head_img_url, mIvPhoto, mOpt, new ImageLoadingListener() {
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            Bitmap pBitmap = ImageUtils.getCircleCornerBitmap(loadedImage);
                            mIvPhoto.setImageBitmap(pBitmap);
                        }
                    }

                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                mRbar.setRating(teacherBean.getTeacher_stars());
            }


            MicClassBean wktBean = bean.wkt_info;
            if (wktBean != null) {
                mTvTitle.setText(wktBean.course_name);
                mTvTime.setText("开课时间" + wktBean.course_time);
                String sPeriodMin = GradeSubjectSelectTools.getGradeNameById(wktBean.period_low);
                String sPeriodMax = GradeSubjectSelectTools.getGradeNameById(wktBean.period_high);
                // The subject needs a teacher; with none, the subject part is empty, so period
                // names A and B give the prefix followed by "A - B" and two trailing spaces.
                String sSubject = teacherBean == null ? "" : GradeSubjectSelectTools.getSubjectName(teacherBean.subject + "");
                clsPeriod.setText("适合学段：" + sPeriodMin + " - " + sPeriodMax + "  " + sSubject);
                // The fee gets a currency suffix appended, so a fee_scale of 30 is shown as "30币".
                mTvMoney.setText(wktBean.fee_scale + "币");
                mTvNum.setText(wktBean.join_student);

                ImageLoader.getInstance().displayImage(wktBean.cover_img_url, mIvClass, mOpt);

                // Maps appoint_status to a label and a background: 0 uses yellow2, 1 uses yellow3
                // and 2 uses gray6; only status 0 makes a click open payment.
                String sState = null;
                int stateBg = -1;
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
            // Both cases read the row entry from the tag set in update; a missing entry or missing
            // nested info makes the click do nothing.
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
                    // Opens SecondAct through the frame's Builder with code 7800, passing
                    // teacher_id under the key "id".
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
                    // Statuses 1 and 2 ignore the click; status 0 passes the title, the
                    // micro-class type constant, the course id and the fee under
                    // ConfirmPaymentFrag's keys, with 8100 as the Builder code.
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
