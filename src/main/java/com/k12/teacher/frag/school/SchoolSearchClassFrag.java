/*
 * Lets the user search courses by keyword and shows the results page by page in a pull-to-refresh
 * list. A free course is opened directly; a paid one goes to a payment screen. The keyboard's
 * search key, the mTvSearch click case and a pull from the top all call search with page 1. search
 * posts the keyword to F_QueryXtList, replaces or appends to bodyList, then refreshes the adapter.
 * bodyList is the one store read by both the adapter and the item click handler. Tapping a free
 * item calls httpPlay, which fetches the course data and opens screen 9700 with it as JSON; after
 * a successful payment, handleAction reloads page 1.
 */
package com.k12.teacher.frag.school;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.bean.school.SchoolBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.utils.PTTools.ImageUtils;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.FlowLayout;
import com.k12lib.afast.utils.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.JsonTree;

/**
 * 项目中相关的搜索界面
 */
public class SchoolSearchClassFrag extends BaseFm {
    private SchoolBean playBean;
    public static final int FID = 11900;
    /**
     * Results from every page loaded so far for the current keyword; it is cleared only when page
     * 1 comes back successfully.
     */
    private ArrayList<SchoolBean> bodyList = new ArrayList<SchoolBean>();
    private PullToRefreshListView bodyListView;
    private MyBodyGridAdapter mSchoolAdapter;
    /**
     * Number of the last page that loaded successfully; it starts at 0 and is set only in search's
     * success branch, so a failed request leaves it unchanged and the next page-up asks for the
     * same page again.
     */
    private int currentPageNum;
    public static final int FIRST_PAGE = 1;
    /**
     * Shown when the result list is empty after a successful search; clicking it closes the
     * screen.
     */
    private View emptyBtn;
    private EditText mEditSearch;
    private FlowLayout mFlowCourse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept, so initView and initData, including the action
        // registration, run only on the first call even if the view is created again.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_school_search, null);
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mEditSearch = (EditText) findViewById(R.id.mEditSearch);
        bodyListView = (PullToRefreshListView) findViewById(R.id.lv_news_history);
        emptyBtn = findViewById(R.id.emptyBtn);
        emptyBtn.setOnClickListener(this);

        // Only the keyboard's search action is consumed: it hides the keyboard and reloads page 1;
        // other actions return false so their default handling still applies.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    PTTools.hideSoftKeyBoard(getActivity(), mEditSearch);
                    search(FIRST_PAGE);
                    return true;
                }

                return false;
            }
        });

        bodyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, which getItemId sets to the adapter position, is used instead of
                // position because ListView positions also count header views, such as one the
                // pull-to-refresh list may add.
                playBean = bodyList.get((int) id);
                if (playBean == null) {
                    return;
                }
                SchoolBean.OwnerInfo ownerInfo = playBean.owner_info;
                SchoolBean.CourseInfo courseInfo = playBean.xt_info;
                // Rows missing either owner or course info are ignored, since both are read below
                // and by httpPlay.
                if (ownerInfo == null || courseInfo == null) {
                    return;
                }

                // A fee of exactly 0.0 means free; any other value, e.g. 5.0, opens fragment 8100
                // in SecondAct with the course title, id and fee, and a successful payment comes
                // back through handleAction.
                if (courseInfo.play_fee == 0.0) {//此时是免费的直接请求网络
                    httpPlay(playBean);
                } else {//收费的需要跳转购买界面
                    new BaseFragment.Builder(getContext(), SecondAct.class, 8100)
                            .with(ConfirmPaymentFrag.kCourseTitle, courseInfo.name)
                            .with(ConfirmPaymentFrag.kCourseType, ConfirmPaymentFrag.TYPE_XTCLASS)
                            .with(ConfirmPaymentFrag.kCourseId, courseInfo.course_id)
                            .with(ConfirmPaymentFrag.kCourseMoney, courseInfo.play_fee)
                            .with("type", 1)
                            .show();
                }
            }
        });
    }


    /**
     * Action 8102 is registered in initData. It shows the list refreshing and reloads from page 1
     * (setRefreshing alone does not call onPullDownToRefresh).
     */
    @Override
    public void handleAction(int what, int arg1, Object data) {
        switch (what) {
            case ConfirmPaymentFrag.IA_PayDown_Success:
                bodyListView.setRefreshing();
                search(FIRST_PAGE);
                break;
            default:
                super.handleAction(what, arg1, data);
                break;
        }
    }

    /**
     * 播放该节课程
     * @param schoolBean
     */
    public void httpPlay(final SchoolBean schoolBean) {
        // Without a network connection only a toast is shown, and no request or dialog is started.
        if (!NetUtil.checkNet(getContext())) {
            showShortToast(getResources().getString(R.string.net_error));
            return;
        }
        PTPostObject object = new PTPostObject();
        object.addParams("course_id", schoolBean.xt_info.course_id);
        PTDialogProfig.showProgressDialog(getActivity());
        PTHttpManager.getInstance().postHttpData(ContantValue.F_PlayXt, object, new ObjNetData<XTBean>() {
            @Override
            public void onResponse(NetModel<XTBean> response) {
                // The progress dialog opened above is dismissed on both success and error.
                PTDialogProfig.dissMissDialog(getActivity());
                if (response.getErrorcode() == 0) {
                    XTBean xt = response.getModel();
                    if (xt != null) {
                        // The course id and content type are copied from the tapped list item into
                        // the returned xt_info before it is serialised, so the opened screen
                        // receives the list item's values.
                        xt.xt_info.course_id = schoolBean.xt_info.course_id;
                        xt.xt_info.course_type = schoolBean.xt_info.content_type;
                        // Opens screen 9700 in SecondAct with the whole XTBean as JSON, plus the
                        // tapped item's content type as playType.
                        new BaseFragment.Builder(getContext(), SecondAct.class, 9700)
                                .with("data", JsonTree.toJSONString(xt))
                                .with("type", 1)
                                .with("classType", 5)
                                .with("playType",schoolBean.xt_info.content_type)
                                .show();
                    }
                } else {
                    PTTools.toast(getActivity(), response.getErrormessage());
                }
            }

            public void onError(Call request, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }

    private void initData() {
        // Registers for the payment-success action so that handleAction runs after a course is
        // bought.
        registerLocal(ConfirmPaymentFrag.IA_PayDown_Success);


        //防止搜索键两行
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setSingleLine(true);

        mSchoolAdapter = new MyBodyGridAdapter();
        bodyListView.getRefreshableView().setAdapter(mSchoolAdapter);
        // Only pull from the top is enabled, so onPullUpToRefresh, which would load currentPageNum
        // + 1, fires only if the mode is changed to allow pulling from the end.
        bodyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bodyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                search(FIRST_PAGE);
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                search(currentPageNum + 1);
            }
        });
    }

    /**
     * The back button and the empty-result button both close this fragment; the search text button
     * reloads from page 1.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                pop(true);
                break;
            case R.id.mTvSearch:
                search(FIRST_PAGE);
                break;
            case R.id.emptyBtn:
                pop(true);
                break;
        }
    }


    private void setTvColor(View view, boolean selected) {
        view.setSelected(selected);
    }


    private void search(final int pageNum) {

        // Surrounding whitespace is trimmed, so a keyword made only of spaces counts as empty.
        String value = mEditSearch.getText().toString().trim();

        if (PTTools.isEmptyStr(value)) {
            PTTools.toast(getActivity(), "请输入搜索关键字");
            // Ends any running pull-refresh animation, since no request will arrive to end it.
            bodyListView.onRefreshComplete();
            return;
        }


        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject params = new PTPostObject();
        // Pages hold 30 results; pageno is 1-based, matching FIRST_PAGE.
        params.addParams("pagesize", "30");
        params.addParams("pageno", pageNum + "");
        params.addParams("searchvalue", value);

        getHttpManager().postHttpData(ContantValue.F_QueryXtList, params, new ObjListNetData<SchoolBean>() {
            @Override
            public void onResponse(NetModel<List<SchoolBean>> response) {
                PTDialogProfig.dissMissDialog(getActivity());
                bodyListView.onRefreshComplete();
                if (response.getErrorcode() == 0) {
                    // Page 1 replaces the list and later pages append: e.g. loading page 1 and
                    // then page 2 with 30 results each leaves 60 rows and sets currentPageNum to
                    // 2.
                    if (pageNum == FIRST_PAGE) {
                        bodyList.clear();
                    }
                    currentPageNum = pageNum;
                    bodyList.addAll(response.getModel());
                    mSchoolAdapter.notifyDataSetChanged();
                    // The empty button depends on the whole list, so an empty later page after a
                    // non-empty page 1 keeps it hidden.
                    emptyBtn.setVisibility((bodyList.size() == 0) ? View.VISIBLE : View.GONE);
                } else {
                    PTTools.toast(getActivity(), response.getErrormessage());
                }
            }

            public void onError(Call request, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                bodyListView.onRefreshComplete();
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }

    /**
     * Adapter over bodyList that reuses row views through a holder; getItemId returns the
     * position, which the item click handler uses as the list index.
     */
    private class MyBodyGridAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return bodyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; its holder is stored as
            // the tag so recycled rows skip the findViewById lookups.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.school_search_cell, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SchoolBean bean = bodyList.get(position);
            ImageLoader.getInstance().displayImage(bean.xt_info.cover_img_url, holder.topImgView);
            holder.courseNameLabel.setText(bean.xt_info.name);
            holder.gradeLabel.setText(bean.xt_info.getGradename() + bean.xt_info.getSubjectName());
            // content_type 0 is labelled video (视频); every other value is labelled audio (音频).
            holder.typeLabel.setText(bean.xt_info.content_type == 0 ? "视频" : "音频");

            // A final copy is needed so the anonymous listener below can reach the holder.
            final ViewHolder finalHolder = holder;
            ImageLoader.getInstance().displayImage(bean.owner_info.owner_head_img_url, holder.teaIconImgView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The loaded head image is replaced by a circular crop made by
                    // getCircleCornerBitmap; a null bitmap leaves the loader's image in place.
                    if (bitmap != null) {
                        bitmap = ImageUtils.getCircleCornerBitmap(bitmap);
                        finalHolder.teaIconImgView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            holder.teaNameLabel.setText(bean.owner_info.owner_name);
            // The ID badge is shown only when teacher_fan_num is a non-empty string.
            holder.teaIdImgView.setVisibility(PTTools.isEmptyStr(bean.owner_info.teacher_fan_num) ? View.GONE : View.VISIBLE);

            // The fee is printed as a double with a coin suffix, e.g. 0.0 becomes "0.0币" and 12.5
            // becomes "12.5币".
            holder.moneyLabel.setText(bean.xt_info.play_fee + "币");
            return view;
        }

        private class ViewHolder {
            private ImageView topImgView;
            private ImageView teaIconImgView;
            private ImageView teaIdImgView;
            private TextView courseNameLabel;
            private TextView typeLabel;
            private TextView gradeLabel;
            private TextView teaNameLabel;
            private TextView moneyLabel;

            public ViewHolder(View view) {
                topImgView = (ImageView) view.findViewById(R.id.topImgView);
                teaIconImgView = (ImageView) view.findViewById(R.id.teaIconImg);
                teaIdImgView = (ImageView) view.findViewById(R.id.teaIdImg);
                courseNameLabel = (TextView) view.findViewById(R.id.courseNameLabel);
                typeLabel = (TextView) view.findViewById(R.id.typeLabel);
                gradeLabel = (TextView) view.findViewById(R.id.gradeLabel);
                teaNameLabel = (TextView) view.findViewById(R.id.teaNameLabel);
                moneyLabel = (TextView) view.findViewById(R.id.moneyLabel);
            }
        }
    }
}
