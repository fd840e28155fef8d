/*
 * Loads a paged list of courses from F_QueryWktList, 20 per request, filtered by the period and
 * subject from a picker, a start date from a date picker and the text in the search box. Every
 * filter change, search, refresh, empty-view tap and payment-success broadcast reloads from
 * FIRST_PAGE, whose response clears mList. Load-more asks for mCurrPage + 1 and appends to the
 * list. updateUI compares the list size with mTotalNum to switch the footer and load-more, then
 * hands mList to BoolWktAdapter. Tapping a course whose appoint_status is 0 opens the payment
 * fragment with its title, id and fee.
 */
package com.k12.teacher.frag.subscribe;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.adapter.mirclass.BoolWktAdapter;
import com.k12.teacher.bean.subscribe.MicClassBean;
import com.k12.teacher.bean.subscribe.MicClassListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.utils.PTTools.GradeSubjectSelectTools;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.PullRefreshListView;
import com.k12lib.afast.utils.NetUtil;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.ICommon;

/**
 * 微课列表
 * 
 */
public class MirClassFrag extends TitleFrag implements IAct, PullRefreshListView.PullRefreshListener, AdapterView.OnItemClickListener {
    public static final int FID = 8500;
    /**
     * Page numbers start at 1, and a request for this page is what resets paging.
     */
    public final static int FIRST_PAGE = 1;// 首页起始
    private final static int Http_MicClass = 8501;
    private PullRefreshListView mLv;
    private RelativeLayout mRlEmpty;
    private BoolWktAdapter mAdapter;
    private View mFootView;
    /**
     * The page number of the last response that arrived with a model; only a first-page request
     * moves it before a response comes back.
     */
    private int mCurrPage = FIRST_PAGE;
    /**
     * The total the server reports; it stays 0 until the first response.
     */
    private int mTotalNum;

    private ArrayList<MicClassListBean.MicClassList> mList = new ArrayList<MicClassListBean.MicClassList>();
    private LinearLayout subBtn;
    private LinearLayout dateBtn;
    private TextView subLabel;
    /**
     * Both stay null until the grade and subject picker returns, and they are sent as they are.
     */
    private String subjectStr;
    private String period;


    private EditText searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_sub_mirclass, null);
            initView();
            initData();
        }
        return mRoot;
    }

    /**
     * Stays null until a date is picked; it is then the picker's year, month and day strings
     * joined with dashes.
     */
    private String startDate;

    private void initView() {
        mLv = (PullRefreshListView) findViewById(R.id.mLv);
        mRlEmpty = (RelativeLayout) findViewById(R.id.mRlEmpty);
        subLabel = (TextView) findViewById(R.id.subLabel);
        subBtn = (LinearLayout) findViewById(R.id.subBtn);
        dateBtn = (LinearLayout) findViewById(R.id.dateBtn);
        searchView = (EditText) findViewById(R.id.mLlSearch);
        // Inflated against mLv without attaching it, so the list's layout params apply; initData
        // adds it as the footer.
        mFootView = LayoutInflater.from(mRoot.getContext()).inflate(R.layout.layout_footview, mLv, false);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // 软键盘发送或回车时执行搜索
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For IME actions the event can be null, so the enter-key test checks for null
                // first.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    PTTools.hideSoftKeyBoard(getActivity(), searchView);
                    httpMirClass(FIRST_PAGE, true);
                    return true;
                }
                return false;
            }
        });
    }

    private void initData() {
        // This registration is what lets handleAction reload the list after a payment elsewhere.
        registerLocal(ConfirmPaymentFrag.IA_Pay_Success);
        mAdapter = new BoolWktAdapter(getActivity());
        mLv.setAdapter(mAdapter);

        mLv.setCanRefresh(true);
        mLv.setCanLoadMore(true);
        mLv.setPullRefreshListener(this);
        mLv.setOnItemClickListener(this);
        mRlEmpty.setOnClickListener(this);
        subBtn.setOnClickListener(this);
        dateBtn.setOnClickListener(this);
        mLv.setEmptyView(mRlEmpty);
        mLv.addFooterView(mFootView);
        httpMirClass(FIRST_PAGE, true);
    }

    private void updateUI() {
        // Example with a total of 45: after pages 1, 2 and 3 the list holds 45 rows, so the footer
        // shows and load-more stops. With a total of 0 and an empty list the footer also shows.
        if (mList.size() >= mTotalNum) {
            mFootView.setVisibility(View.VISIBLE);
            mLv.setCanLoadMore(false);// 已全部加载，禁止加载更多
        } else {
            mFootView.setVisibility(View.GONE);
            mLv.setCanLoadMore(true);
        }
        // Only the text of mTvError is chosen here; it is seen only when the empty view is
        // visible.
        if ((mList.size() == 0) && (mCurrPage == FIRST_PAGE)) {
            ICommon.Util.setText(mRoot, R.id.mTvError, "没有可预约的课程，点击刷新试试");
        } else {
            ICommon.Util.setText(mRoot, R.id.mTvError, R.string.net_error2);
        }
        mAdapter.setData(mList);
    }

    @Override
    public void clickRefresh() {
        super.clickRefresh();
        httpMirClass(FIRST_PAGE, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRlEmpty:
                mRlEmpty.setVisibility(View.INVISIBLE);
                httpMirClass(FIRST_PAGE, true);
                break;

            case R.id.mLlSearch:
                new BaseFragment.Builder(getContext(), SecondAct.class, 9900).with("type", 3).show();
                break;
            case R.id.subBtn:
                GradeSubjectSelectTools tools = new GradeSubjectSelectTools(getActivity());
                tools.showGradeSubjectView(false, new GradeSubjectSelectTools.TwoSelectListener() {
                    @Override
                    public void twoSelectResult(GradeSubjectSelectTools.SelectItemModel model0, GradeSubjectSelectTools.SelectItemModel model) {
                        // An empty subject name becomes "全部" for the label only; the key sent to
                        // the server is unchanged.
                        if (PTTools.isEmptyStr(model.name)) {
                            model.name = "全部";
                        }
                        MirClassFrag.this.period = model0.key;
                        MirClassFrag.this.subjectStr = model.key;
                        MirClassFrag.this.subLabel.setText(model0.name + model.name);
                        httpMirClass(FIRST_PAGE, true);
                    }
                });
                break;
            case R.id.dateBtn:// 按日期筛选
                DatePicker picker = new DatePicker(getActivity());
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0 while the picker counts from 1, so March is read as
                // 2 and passed as 3.
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                picker.setRangeStart(currentYear, currentMonth, currentDay);// 从今天开始
                picker.setSelectedItem(currentYear, currentMonth, currentDay);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        String date = year + "-" + month + "-" + day;
                        PTTools.loge(date);
                        MirClassFrag.this.startDate = date;
                        httpMirClass(FIRST_PAGE, true);
                    }
                });
                picker.show();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void handleAction(int actionId, int fid, Object data) {
        switch (actionId) {
            case ConfirmPaymentFrag.IA_Pay_Success:
                // Reloads the first page without the loading indicator.
                httpMirClass(FIRST_PAGE, false);
                break;
            default:
                super.handleAction(actionId, fid, data);
                break;
        }
    }

    public void httpMirClass(final int pageNo, boolean showLoad) {
        // Before onCreateView has built the view, the call does nothing.
        if (mRoot == null) {
            return;
        }
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast(mRoot.getResources().getString(R.string.net_error));
            // The pull indicator is stopped even when no request is sent, so the list does not
            // stay in its loading state.
            mLv.onComplete();
            return;
        }
        // Only first-page requests reset mCurrPage. Later pages move it when they arrive.
        if (pageNo == FIRST_PAGE) {
            mCurrPage = FIRST_PAGE;
        }
        if (showLoad) {
            showLoading(true);
        }
        // The box is read on every request, so refreshes and load-more use its current text even
        // if it was never submitted.
        String searchValue = searchView.getText().toString().trim();
        PTPostObject params = new PTPostObject();
        params.addParams("pagesize", 20);
        params.addParams("pageno", pageNo);
        params.addParams("subject", subjectStr);
        params.addParams("period", period);
        params.addParams("searchvalue", searchValue);
        params.addParams("starttime", startDate);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryWktList, params,
                new ObjNetData<MicClassListBean>() {

                    @Override
                    public void onResponse(NetModel<MicClassListBean> netModel) {
                        mLv.onComplete();
                        hideLoading();
                        MicClassListBean model = netModel.getModel();
                        // Clearing happens when the response arrives, so old rows stay visible
                        // while the request runs, and they are cleared even if the model is null.
                        if (pageNo == FIRST_PAGE) {
                            mList.clear();
                        }
                        if (model != null) {
                            // The page counter and the total move only when a model comes back.
                            mCurrPage = pageNo;
                            mTotalNum = model.total_num;
                            ArrayList<MicClassListBean.MicClassList> courses = model.wkt_list;
                            if (courses != null && courses.size() > 0) {
                                mList.addAll(courses);
                            }
                        }
                        updateUI();
                    }

                    @Override
                    public void onError(Call request, Exception exception,
                                        int requestId) {
                        mLv.onComplete();
                        hideLoading();
                        // On an error mCurrPage stays at the last page loaded, so the next load-more
                        // asks for the failed page again.
                        updateUI();
                        PTTools.toast(getActivity(), "网络异常");
                    }
                });
    }

    @Override
    public void onRefresh() {// 重新加载数据
        httpMirClass(FIRST_PAGE, false);
    }

    /**
     * For example, after pages 1 and 2 have arrived mCurrPage is 2, so page 3 is requested.
     */
    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded; the counter moves when it arrives.
        httpMirClass(mCurrPage + 1, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MicClassListBean.MicClassList) {
            MicClassListBean.MicClassList itemBean = (MicClassListBean.MicClassList) item;
            MicClassBean bean = itemBean.wkt_info;
            if (bean == null) {
                _log("onItemClick >>> bean = null");
                return;
            }
            // Only courses with appoint_status 0 open the payment screen; taps on any other course
            // do nothing.
            if (bean.appoint_status == 0) {
                // Opens fragment 8100 inside SecondAct, passing the course title, id and fee with
                // the micro-class course type.
                new Builder(mRoot.getContext(), SecondAct.class, 8100)//
                        .with(ConfirmPaymentFrag.kCourseTitle, bean.course_name)//
                        .with(ConfirmPaymentFrag.kCourseType, ConfirmPaymentFrag.TYPE_MIRCLASS)//
                        .with(ConfirmPaymentFrag.kCourseId, bean.course_id)//
                        .with(ConfirmPaymentFrag.kCourseMoney, bean.fee_scale).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
