/*
 * Fills list rows for courses, each pairing course info (cover, likes, time, media type, play fee)
 * with owner info (avatar, fans, number, name), from a SchoolBean list given to updateData.
 * getView recycles row views through a ViewHolder whose update binds one bean, tagging the play
 * button with the bean and the avatar with its owner so onClick can read them back. Tapping play
 * on a free course posts its id to the play endpoint and, on success, opens a SecondAct page with
 * the reply as JSON; a course with a fee opens a payment page instead. The public fields keep the
 * last tapped row between those steps.
 */
package com.k12.teacher.adapter.school;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.school.SchoolBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.net.IKey;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;
import z.frame.JsonTree;

public class SchoolAdapter extends BaseAdapter implements ICommon, IAct, IKey {

    /**
     * Course id of the row last sent to the payment page; it is set only on the fee branches of
     * onClick, never on free play.
     */
    public String mCourseId;
    /**
     * mDownSchoolBean holds the last row whose play control was tapped; mPlaySchoolBean is set on
     * play taps too and is read again inside the httpPlay callback.
     */
    public SchoolBean mDownSchoolBean, mPlaySchoolBean;
    /**
     * Course info of the last tapped row, overwritten on every play tap before the fee check.
     */
    public SchoolBean.CourseInfo mXTInfo;
    private ArrayList<SchoolBean> mList = new ArrayList<>();
    private BaseFragment mBf;
    /**
     * mOptPhoto rounds with app.px(200) for the circular owner avatar and mOpt with app.px(5) for
     * the course cover; both fall back to bg_default_photo.
     */
    private DisplayImageOptions mOptPhoto, mOpt;
    /**
     * List type from updateData: only 0 lets the avatar open the teacher page, and the value is
     * forwarded as "type" to the play page.
     */
    private int mType = 0;
    private boolean isDown = false;

    public SchoolAdapter(BaseFragment bf) {
        mBf = bf;
        mOptPhoto = ImageLoderUtil
                .setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200));
        mOpt = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo,
                app.px(5));
    }

    /**
     * Shorthand that passes isDown as false.
     */
    public void updateData(ArrayList<SchoolBean> arr, int type) {
        updateData(arr, type, false);
    }

    /**
     * Keeps arr by reference rather than copying it, so later changes to arr show in the rows; a
     * null arr makes getCount return 0.
     */
    public void updateData(ArrayList<SchoolBean> arr, int type, boolean isDown) {
        mType = type;
        mList = arr;
        this.isDown = isDown;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return (mList == null) ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row, so item_school is inflated and a new holder is
        // attached as its tag; init thus runs once per row view while update runs on every bind.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.item_school,
                    null);
            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.update(i);
        return view;
    }

    /**
     * Inner class so it can read the adapter's mList, mType, mBf and image options and write the
     * adapter's last-tapped fields.
     */
    public class ViewHolder implements View.OnClickListener {

        private CustomTextView mTvTitle, mTvPraise, mTvType, mTvTime, mTvName,
                mTvTeacherNum, mTvFans;

        private RecycleImageView mIvPhoto, mIvClass;
        private ImageView mIvDown;
        private TextView moneyLabel;
        /**
         * Course info of the last free play tap; the httpPlay callback reads its content_type as
         * playType.
         */
        private SchoolBean.CourseInfo mCourseInfo;

        private LinearLayout mIvPlay;

        public void init(View view) {
            mTvTitle = (CustomTextView) view.findViewById(R.id.mTvTitle);
            mTvPraise = (CustomTextView) view.findViewById(R.id.mTvPraise);
            mTvType = (CustomTextView) view.findViewById(R.id.mTvType);
            mTvTime = (CustomTextView) view.findViewById(R.id.mTvTime);
            mTvName = (CustomTextView) view.findViewById(R.id.mTvName);
            mTvTeacherNum = (CustomTextView) view
                    .findViewById(R.id.mTvTeacherNum);
            mTvFans = (CustomTextView) view.findViewById(R.id.mTvFans);

            mIvClass = (RecycleImageView) view.findViewById(R.id.mIvClass);
            mIvPhoto = (RecycleImageView) view.findViewById(R.id.mIvPhoto);
            moneyLabel = (TextView) view.findViewById(R.id.moneyLabel);
            mIvPlay = (LinearLayout) view.findViewById(R.id.mIvPlay);
            // Only the play container and the avatar get this listener; onClick picks the action
            // by view id.
            mIvPlay.setOnClickListener(this);
            mIvPhoto.setOnClickListener(this);
        }

        public void update(int position) {
            // Reads mList directly, so position must lie within the current list.
            SchoolBean schoolBean = mList.get(position);
            // A null bean returns early, leaving the recycled row showing whatever it was last
            // bound to.
            if (schoolBean == null)
                return;
            // The tag carries this row's bean to onClick, since one holder is reused across
            // positions.
            mIvPlay.setTag(schoolBean);
            SchoolBean.CourseInfo xtInfo = schoolBean.xt_info;
            // Without course info the course widgets keep the previous row's values.
            if (xtInfo != null) {
                mIvClass.init(xtInfo.cover_img_url, mOpt);
                mTvPraise.setText("点赞数: " + xtInfo.zan_num);
                mTvTime.setText(xtInfo.create_time);
                // content_type 0 shows the video label; any other value shows the audio label.
                mTvType.setText((xtInfo.content_type == 0) ? "视频" : "音频");
                mTvTitle.setText(xtInfo.name);
                // Shows play_fee, while both payment branches in onClick send download_fee.
                moneyLabel.setText(schoolBean.xt_info.play_fee + "币");
            }
            SchoolBean.OwnerInfo ownerInfo = schoolBean.owner_info;
            // Tagged even when null, so an avatar tap on a row without owner info finds null and
            // does nothing.
            mIvPhoto.setTag(ownerInfo);
            if (ownerInfo != null) {
                mIvPhoto.init(ownerInfo.owner_head_img_url, mOptPhoto);
                mTvFans.setText("关注数: " + ownerInfo.teacher_fan_num);
                mTvTeacherNum.setText("编号: " + ownerInfo.owner_no);
                mTvName.setText(ownerInfo.owner_name);
            }

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.mIvDown:
                mDownSchoolBean = (SchoolBean) view.getTag();
                if (mDownSchoolBean == null)
                    return;
                SchoolBean.OwnerInfo ownerInfo = mDownSchoolBean.owner_info;
                mXTInfo = mDownSchoolBean.xt_info;
                if (ownerInfo == null || mXTInfo == null)
                    return;
                mCourseId = mXTInfo.course_id;
                new BaseFragment.Builder(mBf.getContext(), SecondAct.class, 8100)
                        .with(ConfirmPaymentFrag.kCourseTitle, mXTInfo.name)
                        .with(ConfirmPaymentFrag.kCourseType, ConfirmPaymentFrag.TYPE_XTCLASS)
                        .with(ConfirmPaymentFrag.kCourseId, mXTInfo.course_id)
                        .with(ConfirmPaymentFrag.kCourseMoney, mXTInfo.download_fee).with("type", 1)
                        .show();
                break;
            case R.id.mIvPlay: {
                // Recovers the row bean from the tag set in update; a row missing owner or course
                // info is ignored.
                mDownSchoolBean = (SchoolBean) view.getTag();
                if (mDownSchoolBean == null)
                    return;
                SchoolBean.OwnerInfo ownerInfo2 = mDownSchoolBean.owner_info;
                mXTInfo = mDownSchoolBean.xt_info;
                if (ownerInfo2 == null || mXTInfo == null)
                    return;
                mPlaySchoolBean = (SchoolBean) view.getTag();
                // A fee of exactly 0.0 plays at once via httpPlay; any other fee, e.g. 2.5, stores
                // the course id and opens SecondAct with 8100, carrying title, the XT class type,
                // the id, download_fee and type 1.
                if(mXTInfo.play_fee == 0.0f) {
                    mCourseInfo = mPlaySchoolBean.xt_info;
                    if (mPlaySchoolBean == null || mCourseInfo == null) {
                        mBf._log("点击播放按钮 bean == null || bean.xt_info == null");
                        return;
                    }
                    httpPlay(mPlaySchoolBean);
                }else{
                    mCourseId = mXTInfo.course_id;
                    new BaseFragment.Builder(mBf.getContext(), SecondAct.class, 8100)
                            .with(ConfirmPaymentFrag.kCourseTitle, mXTInfo.name)
                            .with(ConfirmPaymentFrag.kCourseType, ConfirmPaymentFrag.TYPE_XTCLASS)
                            .with(ConfirmPaymentFrag.kCourseId, mXTInfo.course_id)
                            .with(ConfirmPaymentFrag.kCourseMoney, mXTInfo.download_fee).with("type", 1)
                            .show();
                }
                break;
            }
            case R.id.mIvPhoto:
                // Teacher page only opens when type is 0, for the owner update() tagged the avatar
                // with.
                if (mType == 0) {
                    SchoolBean.OwnerInfo teaInfo = (SchoolBean.OwnerInfo) view.getTag();
                    if (teaInfo == null)
                        return;
                    // Opens SecondAct with 7800 and the owner's id.
                    new BaseFragment.Builder(view.getContext(), SecondAct.class,
                            7800).with("id", teaInfo.owner_id)
                            .show();
                }
                break;
            }
        }

        /**
         * When offline it toasts net_error and sends nothing; otherwise it shows a progress dialog
         * and posts course_id to F_PlayXt. Both callbacks dismiss the dialog first, so it closes
         * on success, server error and network failure alike.
         */
        public void httpPlay(SchoolBean bean) {
            if (!NetUtil.checkNet(mBf.getContext())) {
                mBf.showShortToast(mBf.getResources().getString(
                        R.string.net_error));
                return;
            }

            PTPostObject params = new PTPostObject();
            params.addParams("course_id", bean.xt_info.course_id);
            PTDialogProfig.showProgressDialog(mBf.getActivity());
            PTHttpManager.getInstance().postHttpData(ContantValue.F_PlayXt,
                    params, new ObjNetData<XTBean>() {

                        @Override
                        public void onResponse(ObjNetData.NetModel<XTBean> object) {
                            PTDialogProfig.dissMissDialog(mBf.getActivity());
                            // Error code 0 is success; any other code shows the server's message
                            // as a toast.
                            if (object.getErrorcode() == 0) {
                                XTBean tBean = object.getModel();
                                // A missing model closes the dialog with no page opened and no
                                // message.
                                if (tBean == null)
                                    return;
                                // Stamps the tapped row's course id, and its content_type as
                                // course_type, onto the reply before it is serialized to JSON.
                                tBean.xt_info.course_id = mPlaySchoolBean.xt_info.course_id;
                                tBean.xt_info.course_type = mPlaySchoolBean.xt_info.content_type;
                                // Opens SecondAct with 9700, passing the JSON, the adapter's
                                // mType, classType 5 and the row's content_type as playType.
                                new BaseFragment.Builder(mBf.getContext(), SecondAct.class,
                                        9700).with("data",
                                        JsonTree.toJSONString(tBean))
                                        .with("type", mType)
                                        .with("classType", 5)
                                        .with("playType", mCourseInfo.content_type)
                                        .show();
                            } else {
                                PTTools.toast(mBf.getActivity(),
                                        object.getErrormessage());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            PTDialogProfig.dissMissDialog(mBf.getActivity());
                            PTTools.toast(mBf.getActivity(), "网络错误");
                        }
                    });
        }
    }
}
