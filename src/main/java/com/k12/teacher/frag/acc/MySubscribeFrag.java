/*
 * Shows the signed-in user's own bookings in a pull-to-refresh list that pages through the
 * server's booking list and broadcasts the total count. onCreateView inflates the layout once,
 * then initView finds the views and initData wires up the adapter, footer, empty view and
 * listeners and requests page 1 with a progress dialog. Each httpSubscribe response updates the
 * shared mList, mCurrPage and mTotalNum and then calls updateUI, which decides from those values
 * whether more pages can be loaded. SubscriAdapter reads the same mList, and its ViewHolder fills
 * each row from the teacher, student and booking parts of an entry.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.k12.teacher.R;
import com.k12.teacher.activity.LiveAct;
import com.k12.teacher.bean.school.StudentBean;
import com.k12.teacher.bean.subscribe.SubInfoBean;
import com.k12.teacher.bean.subscribe.SubscribeListBean;
import com.k12.teacher.bean.subscribe.SubscribeListBean.SubList;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.common.GlobaleParms;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;
import z.frame.JsonTree;

/**
 * 我的预约
 */
public class MySubscribeFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener {
    /**
     * Screen id; the two request ids below derive from it as 9201 and 9202.
     */
    public static final int FID = 9200;
    private static final int Http_Subscribe = FID + 1;
    private static final int IA_HttpCancelCourse = FID + 2;
    private RelativeLayout mRlEmpty;
    private PullRefreshListView mLv;
    private SubscriAdapter mAdapter;
    private DisplayImageOptions mOptPhoto;
    private View mFootView;
    /**
     * The adapter and the load-more check both read this list. It is only cleared and appended to,
     * never replaced, so both always see the same object.
     */
    private ArrayList<SubList> mList = new ArrayList<>();


    public static final int FIRST_PAGE = 1;
    /**
     * Last page that loaded successfully; onLoadMore asks for the page after it.
     */
    private int mCurrPage = FIRST_PAGE;
    /**
     * Total count reported by the server. It starts at 0 and changes only when a successful
     * response carries a model.
     */
    private int mTotalNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached in mRoot, so coming back to the fragment reuses it
        // without a second setup or a second first-page request.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_my_mirclass, null);
            initView();
            initData();
        }


        return mRoot;
    }

    private void initView() {
        mLv = (PullRefreshListView) findViewById(R.id.mLv);
        mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
        // Passing mLv as parent with attachToRoot false gives the footer list layout params
        // without attaching it; initData adds it to the list.
        mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLv, false);
    }

    private void initData() {

        SubscribeListBean b = new SubscribeListBean();
        ArrayList<SubList> l = new ArrayList<>();
        b.total_num = 0;
        b.yyw_list = l;
        _log("json >>> " + JsonTree.toJSONString(b));

        // One shared round-image option with a default photo and a size of px(200), used by every
        // row's photo.
        mOptPhoto = ImageLoderUtil.setImageRoundLogder(R.mipmap.bg_default_photo, app.px(200.0F));
        mAdapter = new SubscriAdapter();
        mLv.setAdapter(mAdapter);
        mLv.setCanRefresh(true);
        mLv.setCanLoadMore(true);
        // The footer stays in the list at all times; updateUI only toggles its visibility.
        mLv.addFooterView(mFootView);
        mLv.setPullRefreshListener(this);
        mRlEmpty.setOnClickListener(this);
        // The list shows mRlEmpty whenever the adapter has no rows, and a tap on it retries page
        // 1.
        mLv.setEmptyView(mRlEmpty);


        // The first load passes isTop true so a progress dialog shows; pull-to-refresh and
        // load-more pass false and rely on the list's own indicator.
        httpSubscribe(FIRST_PAGE, true);
    }

    /**
     * Example: with mTotalNum 25 and 20 rows, the footer is hidden and load-more stays on; after
     * the next page adds 5 rows, 25 >= 25 shows the footer and turns load-more off. When nothing
     * has loaded, 0 >= 0 also shows the footer and disables load-more.
     */
    private void updateUI() {
        //是否加载完毕了
        if (mList.size() >= mTotalNum) {
            mFootView.setVisibility(View.VISIBLE);
            mLv.setCanLoadMore(false);
        } else {
            mFootView.setVisibility(View.GONE);
            mLv.setCanLoadMore(true);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRlEmpty:
                // Hides the empty view before the page-1 request, which shows the progress dialog
                // again.
                mRlEmpty.setVisibility(View.INVISIBLE);
                httpSubscribe(FIRST_PAGE, true);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    public class SubscriAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // mList is set when the field is created and never assigned again, so the null
            // branches do not occur with the shown code.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h = null;
            // The holder is created only when a row view is first inflated and is kept in the
            // view's tag; a recycled view reuses it, and update rebinds every field for the new
            // position.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_subscribe, null);
                h = new ViewHolder();
                h.init(convertView);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            h.update(position);
            return convertView;
        }

        public class ViewHolder implements View.OnClickListener {

            private RecycleImageView mIvPhoto;
            private CustomTextView mTvName, mTvType, mTvMoney, mTvSubTitle, mTvNum, mTvState;
            private RatingBar mRbar;
            /**
             * Refreshed by each update call to the current row's booking info, or to null when the
             * entry has none.
             */
            private SubInfoBean mCourseBean;    //约课详情


            public void init(View v) {
                mTvMoney = (CustomTextView) v.findViewById(R.id.mTvMoney);
                mTvSubTitle = (CustomTextView) v.findViewById(R.id.mTvSubTitle);
                mTvNum = (CustomTextView) v.findViewById(R.id.mTvNum);
                mTvName = (CustomTextView) v.findViewById(R.id.mTvName);
                mTvType = (CustomTextView) v.findViewById(R.id.mTvType);
                mTvState = (CustomTextView) v.findViewById(R.id.mTvState);
                mRbar = (RatingBar) v.findViewById(R.id.mRbar);
                mIvPhoto = (RecycleImageView) v.findViewById(R.id.mIvPhoto);

                // The state label is the row's only clickable part and reports to this holder.
                mTvState.setOnClickListener(this);
            }


            public void update(int position) {
                // Teacher data is applied first and student data second. When an entry carries
                // both, the student's name, number, subtitle, photo and course time overwrite the
                // teacher's.
                SubList subList = mList.get(position);
                if (subList == null) {
                    return;
                }

                mCourseBean = subList.yyw_info;
                TeacherBean teacherBean = subList.teacher_info;
                StudentBean studentBean = subList.student_info;

                if (teacherBean != null) {
                    mTvName.setText(teacherBean.teacher_name);
                    mTvNum.setText("编号：" + teacherBean.teacher_no);
                    mRbar.setRating(teacherBean.getTeacher_stars());
                    // The subtitle is the teacher's period, then " | ", then the subject name that
                    // CourseUtil maps from the subject value, for example "P | S".
                    mTvSubTitle.setText(teacherBean.period + " | " + CourseUtil.getSubject(teacherBean.subject));

                    mIvPhoto.init(teacherBean.teacher_head_img_url, mOptPhoto);
                    mTvMoney.setText("￥" + teacherBean.fee_scale);
                    String typeName = null;
                    int typeBg = R.drawable.btn_rectangle_gray6;
                    // Cert type 0 gives a gray tag, 1 a yellow tag and 2 a red tag. Any other
                    // value leaves the text null with the gray background.
                    if (teacherBean.teacher_cert_type == 0) {
                        typeName = "普通";
                        typeBg = R.drawable.btn_rectangle_gray6;
                    } else if (teacherBean.teacher_cert_type == 1) {
                        typeName = "专业";
                        typeBg = R.drawable.btn_rectangle_yellow2;
                    } else if (teacherBean.teacher_cert_type == 2) {
                        typeName = "特约";
                        typeBg = R.drawable.btn_rectangle_red2;
                    }
                    mTvType.setText(typeName);
                    mTvType.setBackgroundResource(typeBg);

                }

                if (studentBean != null) {
                    mTvName.setText(studentBean.student_name);
                    mTvNum.setText("编号：" + studentBean.student_no);
                    // Student rows hide the rating and type tag, and the money field shows the
                    // course time instead, but only when booking info is present.
                    mRbar.setVisibility(View.GONE);
                    mTvSubTitle.setText(studentBean.student_grade);

                    mIvPhoto.init(studentBean.student_head_img_url, mOptPhoto);
                    mTvType.setVisibility(View.GONE);
                    if (mCourseBean != null) {
                        mTvMoney.setText(mCourseBean.course_time);
                    }
                }

                // With no booking info, the state label keeps whatever text and background the
                // view already had.
                if (mCourseBean == null) {
                    return;
                }

                // Status codes 0 to 7 each map to a label; 2, 6 and 7 all read as entering the
                // classroom. Any other code shows the unknown-state text, and the background is
                // gray in every case.
                String st = "未知状态";
                if (mCourseBean.status == 0) {
                    st = "取消预约";
                } else if (mCourseBean.status == 1) {
                    st = "拼课失败";
                } else if (mCourseBean.status == 2) {
                    st = "进入教室";
                } else if (mCourseBean.status == 3) {
                    st = "已结束";
                } else if (mCourseBean.status == 4) {
                    st = "用户已取消";
                } else if (mCourseBean.status == 5) {
                    st = "老师已取消";
                } else if (mCourseBean.status == 6) {
                    st = "进入教室";
                }else if(mCourseBean.status==7) {
                    st = "进入教室";
                }

                mTvState.setText(st);
                mTvState.setBackgroundResource(R.drawable.btn_rectangle_gray6);
            }


            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mTvState:
                        break;
                }
            }

            /**
             * 取消预约
             */
            private void httpCancelCourse(SubInfoBean course) {
                if (!NetUtil.checkNet(getActivity())) {
                    showShortToast("请检查你的网络状况~");
                    return;
                }


                PTPostObject p = new PTPostObject().
                        addParams("course_type", course.course_type).
                                addParams("course_id", course.course_id);

                PTHttpManager.getInstance().postHttpData(ContantValue.F_CancelAppointCourse, p, new ObjNetData<String>() {
                    @Override
                    public void onResponse(NetModel<String> dataRes) {
                        if (dataRes.getErrorcode() == 0) {
                            httpSubscribe(FIRST_PAGE, true);
                        } else {
                            PTTools.toast(getActivity(), dataRes.getErrormessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        PTTools.toast(getActivity(), "网络错误");
                    }
                });
            }

            /**
             * 获取预约信息
             */
            private void httpSubscribeInfo(SubInfoBean course) {
                if (!NetUtil.checkNet(getActivity())) {
                    showShortToast("请检查你的网络状况~");
                    return;
                }
                PTPostObject p = new PTPostObject().
                        addParams("course_id", course.course_id);

                PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryYywInfo, p, new ObjNetData<SubList>() {
                    @Override
                    public void onResponse(NetModel<SubList> dataRes) {
                        if (dataRes.getErrorcode() == 0) {
                            SubList b = dataRes.getModel();
                            if (b == null) {
                                _log("bean = null");
                                return;
                            }
                            SubInfoBean info = b.yyw_info;

                            //进入直播教室
                            new BaseFragment.Builder(mRoot.getContext(), LiveAct.class, 11000).with("data", JsonTree.toJSONString(b)).with("classType", info.course_type).show();
                        } else {
                            PTTools.toast(getActivity(), dataRes.getErrormessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        PTTools.toast(getActivity(), "网络错误");
                    }
                });
            }

        }
    }


    /**
     * 获取预约列表
     */
    public void httpSubscribe(final int pageNo, boolean isTop) {
        // Without a network, only a toast is shown and the list's refresh or load-more indicator
        // is stopped; no request goes out and the data stays unchanged.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(getResources().getString(R.string.net_error));
            mLv.onComplete();
            return;
        }

        // Only the first load and the empty-view retry pass isTop, so only those show the progress
        // dialog.
        if (isTop) {
            PTDialogProfig.showProgressDialog(getActivity());
        }

        // Sends the 1-based page number, GlobaleParms.QueryNum as the page size and isme set to 1.
        PTPostObject p = new PTPostObject().
                addParams("pagesize", GlobaleParms.QueryNum).
                addParams("pageno", pageNo);

        String url = ContantValue.F_QueryMyYywList;
        p.addParams("isme", 1);

        PTHttpManager.getInstance().postHttpData(url, p, new ObjNetData<SubscribeListBean>() {
            @Override
            public void onResponse(NetModel<SubscribeListBean> dataRes) {
                // Stops the list indicator and closes the dialog before the error code is checked,
                // so both end on success and on a server error alike.
                mLv.onComplete();
                PTDialogProfig.dissMissDialog(getActivity());
                if (dataRes.getErrorcode() == 0) {
                    SubscribeListBean bean = dataRes.getModel();

                    //刷新操作: a refresh clears the list, and the page counter moves only with a
                    // page that loaded.
                    if (pageNo == FIRST_PAGE) {
                        mList.clear();
                    }
                    mCurrPage = pageNo;

                    //广播预约总数
                    if (bean != null) {
                        // The count is kept only when the model is non-null; a null model leaves
                        // mTotalNum and mList as they were apart from the page-1 clear.
                        mTotalNum = bean.total_num;
                        // Broadcasts the count with 1 and the total on success, and with 1, 0 on
                        // any failure, so listeners can update this tab's count.
                        BaseFragment.broadcast(MyCourseFrag.IA_My_CourseNum, 1, bean.total_num);

                        ArrayList<SubList> l = bean.yyw_list;
                        if (l != null && l.size() > 0) {
                            mList.addAll(l);
                        }
                    }

                    //如果数组为空  显示错误
                    if (mList == null || mList.size() == 0) {
                        initError(1);
                    }
                    updateUI();

                } else {
                    // On a server error code the count broadcast is zero and the rows already
                    // loaded stay in place; updateUI runs with the old total, and the error text
                    // changes to the network message.
                    BaseFragment.broadcast(MyCourseFrag.IA_My_CourseNum, 1, 0);

                    PTTools.toast(getActivity(), "网络错误");
                    updateUI();
                    initError(0);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure follows the same path as a server error: zero count, toast,
                // old rows kept, network text, and the indicator stopped.
                PTDialogProfig.dissMissDialog(getActivity());
                BaseFragment.broadcast(MyCourseFrag.IA_My_CourseNum, 1, 0);

                PTTools.toast(getActivity(), "网络错误");
                updateUI();
                initError(0);
                mLv.onComplete();
            }
        });
    }

    /**
     * Type 0 writes the network-error string into mTvError under mRoot; any other type writes the
     * no-booking text. The text is seen only while the empty view shows.
     */
    public void initError(int type) {
        if (type == 0) {
            ICommon.Util.setText(mRoot, R.id.mTvError, R.string.net_error2);
        } else {
            ICommon.Util.setText(mRoot, R.id.mTvError, "你还没有预约课程");
        }
    }

    @Override
    public void onRefresh() {
        // Reloads page 1 without a dialog; the old rows stay until the response clears them.
        httpSubscribe(FIRST_PAGE, false);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded; a failed page is asked for again.
        httpSubscribe(mCurrPage + 1, false);
    }
}
