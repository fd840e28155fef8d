/*
 * Searches one of three record kinds chosen by the "type" argument: booked lessons (2, the
 * default), micro classes (3), or teachers and students (any other value, sent as xt_owner_type).
 * initData picks the matching adapter and, for type 2, fills a row of subject chips. search checks
 * the input, stores the keyword and calls loadData for page 1, which posts a paged request and, in
 * its callback, merges rows into the list for that type and switches between the result list, the
 * subject row and the error view. mCurrPage is shared by loadData, onLoadMore and the callbacks,
 * which step it back when a later page fails.
 */
package com.k12.teacher.frag.subscribe;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.k12.teacher.R;
import com.k12.teacher.adapter.mirclass.MicClassAdapter;
import com.k12.teacher.adapter.school.SchoolAdapter;
import com.k12.teacher.adapter.subscribe.SubscribeAdapter;
import com.k12.teacher.bean.school.SchoolBean;
import com.k12.teacher.bean.subscribe.MicClassListBean;
import com.k12.teacher.bean.subscribe.SubscribeListBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.net.IKey;
import com.k12.teacher.utils.CourseUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.FlowLayout;
import com.k12.teacher.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchMirClassFrag extends TitleFrag implements View.OnFocusChangeListener,
        PullRefreshListView.PullRefreshListener, TextView.OnEditorActionListener, TextWatcher,IKey,IAct {

    public static final int FID = 9900;
    private PullRefreshListView mLv;
    private ImageView mIvClear;
    private EditText mEditSearch;
    private MicClassAdapter mMirAdapter;
    private SubscribeAdapter mSubAdapter;
    private SchoolAdapter mSchoolAdapter;
    private RelativeLayout mRlCourse;
    private FlowLayout mFlowCourse;
    private View mFootView, mErrorView;
    private TextView mTvError1, mTvError2;

    public static final int FIRST_PAGE = 1;
    /**
     * Current page, starting at FIRST_PAGE; onLoadMore raises it before each request and the
     * failure paths in loadData lower it again.
     */
    private int mCurrPage = FIRST_PAGE;
    /**
     * mTotalNum is the booked-lesson total checked by updateSubscribeUI; mTotalPageNum is the
     * micro-class page count derived from total_num.
     */
    private int mTotalNum, mTotalPageNum;

    /**
     * Micro-class rows collected across pages and handed to mMirAdapter.
     */
    private ArrayList<MicClassListBean.MicClassList> mMirList = new ArrayList<>();
    /**
     * Booked-lesson rows collected across pages; the response handler clears it when page 1
     * arrives.
     */
    private ArrayList<SubscribeListBean.SubList> mSubList = new ArrayList<>();
    /**
     * Teacher rows (type 0); mStuList below holds student rows (type 1).
     */
    private ArrayList<SchoolBean> mTeaList = new ArrayList<>();
    private ArrayList<SchoolBean> mStuList = new ArrayList<>();

    public static final int Http_MirClass = 9901;
    public static final int Http_School = 9902;
    public static final int Http_Subscribe = 9903;
    // 类型
    private int mType;
    /**
     * Value of the "data" argument, sent as appoint_time with every booked-lesson request.
     */
    private String mAppointTime;
    /**
     * Chosen subject number counted from 1, or -1 when none is chosen; loadData sends it as
     * subject only when it is 0 or more.
     */
    private int mSubject = -1;
    /**
     * Keyword of the last accepted search, kept so load-more and the retry view request later
     * pages with the same filter; loadData sends it as searchvalue only when it is not empty.
     */
    private String mKeyStr = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and wired only on the first call; later calls return the same mRoot.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_mic_search, null);
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        mErrorView = findViewById(R.id.rl_error);
        mTvError1 = (TextView) mErrorView.findViewById(R.id.tv_msg1);
        mTvError2 = (TextView) mErrorView.findViewById(R.id.tv_msg2);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mEditSearch = (EditText) findViewById(R.id.mEditSearch);
        mLv = (PullRefreshListView) findViewById(R.id.lv_news_history);
        mRlCourse = (RelativeLayout) findViewById(R.id.mRlCourse);
        mFlowCourse = (FlowLayout) findViewById(R.id.mFlowCourse);

        // The footer is inflated against mLv without attaching, so it gets list layout params;
        // updateSubscribeUI shows it once every booked lesson is loaded.
        mFootView = LayoutInflater.from(mRoot.getContext()).inflate(
                R.layout.layout_footview, mLv, false);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // A missing "type" falls back to 2, the booked-lesson search.
        mType = bundle.getInt("type", 2);
        mAppointTime = bundle.getString("data");

        // The keyboard offers a search action, which onEditorAction turns into a search.
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setSingleLine(true);

        mLv.setPullRefreshListener(this);
        // Pull-to-refresh is off and onRefresh is empty, so paging happens only through load-more.
        mLv.setCanRefresh(false);
        mLv.addFooterView(mFootView);
        // The list stays hidden until a successful response makes it visible.
        mLv.setVisibility(View.INVISIBLE);

        if (mType == 2) {//预约课
            mSubAdapter = new SubscribeAdapter(this);
            mLv.setAdapter(mSubAdapter);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            params.rightMargin =app.px(10);
            // Subjects are numbered from 1, so the chip at child index i shows subject i + 1, and
            // the mTvKey click handler relies on this order when it sets mSubject. Example: with
            // three subjects, children 0, 1 and 2 show subjects 1, 2 and 3, and tapping child 1
            // sets mSubject to 2.
            for (int i = 1; i <=CourseUtil.mSubject.length; i++) {
                addView(mFlowCourse, params, CourseUtil.getSubject(i),false);
            }
            // The subject row is shown only for type 2.
            mRlCourse.setVisibility(View.VISIBLE);
        }else if(mType == 3){//微课堂
            mMirAdapter = new MicClassAdapter();
            mLv.setAdapter(mMirAdapter);
        }else {//老师、学生
            mSchoolAdapter = new SchoolAdapter(this);
            mLv.setAdapter(mSchoolAdapter);
        }

        // The error view also acts as the retry button handled in onClick.
        mErrorView.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mEditSearch.setOnEditorActionListener(this);
        mEditSearch.setOnFocusChangeListener(this);
        mEditSearch.addTextChangedListener(this);
    }

    /**
     * Builds one chip: label as both text and tag, text size in pixels from the sp_16 dimension,
     * and clicks routed to onClick.
     */
    private void addView(FlowLayout layout,
                         ViewGroup.MarginLayoutParams params, String str,boolean selected) {
        View view = View.inflate(mRoot.getContext(), R.layout.item_mtest_answer, null);
        TextView tv = (TextView) view.findViewById(R.id.mTvKey);
        tv.setSelected(selected);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getResources().getDimension(R.dimen.sp_16));
        tv.setText(str);
        tv.setTag(str);
        tv.setOnClickListener(this);
        layout.addView(view, params);
    }

    /**
     * 隐藏键盘
     */
    private void getInputState() {
        InputMethodManager inputMg = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMg.isActive()) { // 若键盘开启则隐藏之
            inputMg.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                pop(true);
                break;
            // Retry reloads from page 1 with the stored mKeyStr and mSubject.
            case R.id.rl_error:
                showLoading(true);
                loadData(FIRST_PAGE);
                break;
            case R.id.iv_clear:
                // Setting empty text also fires onTextChanged, which hides the result list.
                mEditSearch.setText("");
                // For type 2 the subject choice is reset to none, every chip is deselected and the
                // subject row is shown again so a new filter can be picked.
                if(mType==2){
                    mStuList.clear();
                    mSubAdapter.updateData(null);
                    mSubject=-1;
                    for (int i = 0; i < mFlowCourse.getChildCount(); i++) {
                        TextView tv = (TextView) mFlowCourse.getChildAt(i);
                        setTvColor(tv, false);
                    }
                    mRlCourse.setVisibility(View.VISIBLE);
                }else if(mType==3){
                    mMirList.clear();
                    mMirAdapter.notifyDataSetChanged();
                }else if(mType==0||mType==1){
                    mTeaList.clear();
                    mStuList.clear();
                    mSchoolAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.mTvKey:
                String str = (String) view.getTag();
                if (TextUtils.isEmpty(str)) return;
                // Selects only the chip whose text matches the tapped tag and records its child
                // index plus one as mSubject, the numbering used when the chips were added.
                for (int i = 0; i < mFlowCourse.getChildCount(); i++) {
                    TextView tv = (TextView) mFlowCourse.getChildAt(i);
                    if(str.equals(tv.getText())){
                        setTvColor(tv, true);
                        mSubject=i+1;
                    }else {
                        setTvColor(tv, false);
                    }
                }
                break;
            case R.id.mTvSearch:
                search();
                break;
        }
    }

    private void setTvColor(View view, boolean b) {
        view.setSelected(b);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the clear icon and hides the results; losing focus is ignored, so
        // both stay as they are.
        if (hasFocus) {
            mIvClear.setVisibility(View.VISIBLE);
            mLv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL arrives for an enter key press and IME_ACTION_SEARCH for the keyboard's search
        // action; other actions fall through.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The soft keyboard sends the action with no event; a hardware enter searches on key
            // down only.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            search();
        }
        // Returning false leaves the text view's default handling of the action in place.
        return false;
    }

    private void search(){
        // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
        String str = mEditSearch.getText().toString().trim();
        if(mType==2){
            // Type 2 accepts either a keyword or a chosen subject; the other types require a
            // keyword.
            if(mSubject==-1&&TextUtils.isEmpty(str)){
                showShortToast("请输入搜索内容或选择科目");
            }else{
                // The keyword is stored before loading so later pages and retries reuse it.
                mKeyStr=str;
                getInputState();
                loadData(FIRST_PAGE);
            }
        }else if(mType==3){
            if(TextUtils.isEmpty(str)){
                showShortToast("请输入搜索内容");
            }else{
                mKeyStr=str;
                getInputState();
                loadData(FIRST_PAGE);
            }
        }else{
            if(TextUtils.isEmpty(str)){
                showShortToast("请输入搜索内容");
            }else{
                mKeyStr=str;
                getInputState();
                loadData(FIRST_PAGE);
            }
        }
    }

    /**
     * load data
     */
    private void loadData(final int page) {
        mCurrPage = page;
        // On page 1, type 3 clears the micro-class list and every other type clears the teacher
        // and student lists before the request; the booked-lesson list is cleared in the callback
        // instead.
        if (mCurrPage == FIRST_PAGE) {
            if (mType == 3) {
                mMirList.clear();
            } else {
                mTeaList.clear();
                mStuList.clear();
            }
        }
        // The progress dialog stays up until onResponse or onError dismisses it.
        PTDialogProfig.showProgressDialog(getActivity());
        String url=null;
        PTPostObject object = new PTPostObject();
        if (mType == 2) {
            url=ContantValue.F_QueryYywList;
            // Booked lessons are filtered by the logged-in user's grade, sent as period, and by
            // the appoint time.
            object.addParams("period", IUser.Dao.getUser().grade)
                    .addParams("appoint_time",mAppointTime);
            if(mSubject>=0)
                object.addParams("subject",mSubject);
        } else if (mType == 3) {
            url=ContantValue.F_QueryWktList;
        } else {//老师、学生
            url=ContantValue.F_QueryXtList;
            object.addParams("xt_owner_type", mType);
        }
        if (!TextUtils.isEmpty(mKeyStr))
            object.addParams("searchvalue", mKeyStr);

        // Every request asks for 20 rows of page mCurrPage; the micro-class page count below
        // assumes the same size.
        object.addParams("pagesize",20)
                .addParams("pageno",mCurrPage);
        PTHttpManager.getInstance().postHttpData(url,object,
                new ObjNetData<String>(){

                    @Override
                    public void onResponse(NetModel<String> netResponse) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        // Error code 0 is success; any other code goes to the error branch near
                        // the end.
                        if(netResponse.getErrorcode() == 0){
                            if (mType == 2) {
                                final SubscribeListBean listBean = PTTools.getGson().fromJson(netResponse.getResult(), SubscribeListBean.class);
                                if (listBean != null) {
                                    mTotalNum = listBean.total_num;
                                    ArrayList<SubscribeListBean.SubList> subLists = listBean.yyw_list;
                                    // The first page replaces the old results, and an empty one
                                    // shows the empty message.
                                    if (mCurrPage == FIRST_PAGE)
                                        mSubList.clear();
                                    if (subLists != null && subLists.size() > 0) {
                                        mSubList.addAll(subLists);
                                    }
                                    updateSubscribeUI();

                                    // After a successful type-2 response the subject row is hidden
                                    // and the list shown, and the empty message replaces the list
                                    // if no rows have been collected.
                                    mRlCourse.setVisibility(View.GONE);
                                    mLv.setVisibility(View.VISIBLE);
                                    mErrorView.setVisibility(View.GONE);
                                    if (mSubList.size() == 0)
                                        showErrorLayout("暂无相关课程","");
                                } else {
                                    // A result that does not parse to a bean shows the empty
                                    // message only on page 1 with nothing collected; otherwise the
                                    // screen is left as it is.
                                    if(mCurrPage==FIRST_PAGE&&mSubList.size()==0)
                                        showErrorLayout("暂无相关课程","");
                                }
                            }else if(mType==3){//微课堂
                                MicClassListBean bean = PTTools.getGson().fromJson(netResponse.getResult(),MicClassListBean.class);
                                if (bean != null) {
                                    List<MicClassListBean.MicClassList> courses = bean.wkt_list;
                                    // A missing wkt_list counts as a failure: page 1 shows the
                                    // retry message, while a later page returns without changing
                                    // the screen.
                                    if(courses==null){
                                        if(mCurrPage==FIRST_PAGE)
                                            showErrorLayout("数据加载失败，点击重试","点击重试");
                                        return;
                                    }

                                    int size = courses == null ? 0 : courses.size();
                                    // An empty first page shows the empty message and returns
                                    // before the list or adapter are touched.
                                    if (mCurrPage == FIRST_PAGE && size == 0) {
                                        showErrorLayout("暂无相关课堂","");
                                        return;
                                    }

                                    if (courses != null) {
                                        if (mCurrPage == FIRST_PAGE)
                                            mMirList.clear();
                                        mMirList.addAll(courses);
                                    }
                                    mLv.setVisibility(View.VISIBLE);
                                    mErrorView.setVisibility(View.GONE);
                                    // Pages of 20 up to total_num.
                                    mTotalPageNum = (bean.total_num + 19) / 20;
                                    // Example: total_num 45 gives (45 + 19) / 20 = 3 pages, so
                                    // load-more stays on after pages 1 and 2 and turns off once
                                    // page 3 is loaded.
                                    mLv.setCanLoadMore(mCurrPage<mTotalPageNum);
                                    mMirAdapter.setData(mMirList);
                                }
                            } else {
                                List<SchoolBean> schools = new ArrayList<>();
                                // The result is parsed as raw JSON; anything other than an array
                                // yields no rows and so the empty message on page 1.
                                JsonElement elem = new JsonParser().parse(netResponse.getResult());
                                if (elem.isJsonArray()) {
                                    for (JsonElement jsonElement : elem.getAsJsonArray()) {
                                        try {
                                            // Each element is converted on its own, so one that
                                            // fails to parse is logged and skipped while the rest
                                            // of the page is kept.
                                            SchoolBean school = PTTools.getGson().fromJson(jsonElement,SchoolBean.class);
                                            schools.add(school);
                                        } catch (Exception e) {
                                            PTTools.loge(e.getMessage());
                                        }
                                    }
                                }

                                if (schools != null && schools.size() > 0) {
                                    ArrayList<SchoolBean> list = null;
                                    if (mType == 0)
                                        list = mTeaList;
                                    else if (mType == 1)
                                        list = mStuList;
                                    // The first page replaces the list and later pages are appended.
                                    // For types other than 0 and 1, list stays null and the
                                    // adapter gets null.
                                    if (list != null && mCurrPage == FIRST_PAGE)
                                        list.clear();
                                    if (list != null)
                                        list.addAll(schools);

                                    mLv.setVisibility(View.VISIBLE);
                                    mErrorView.setVisibility(View.GONE);
                                    mSchoolAdapter.updateData(list, mType);
                                } else {
                                    // An empty first page shows the empty message; an empty later
                                    // page leaves the list as it is.
                                    if(mCurrPage==FIRST_PAGE&&schools.size()==0)
                                        showErrorLayout("暂无相关课堂","");
                                }
                            }
                        }else{
                            // A failed later page steps mCurrPage back so the next load-more asks
                            // for the same page; the server's message is shown when present,
                            // otherwise a generic retry message.
                            if (page > FIRST_PAGE) mCurrPage = page - 1;
                            showErrorLayout(TextUtils.isEmpty(netResponse.getErrormessage()) ? "数据加载失败，点击重试":netResponse.getErrormessage(),"点击重试");
                        }
                    }

                    @Override
                    public void onError(Call request, Exception e, int id) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        if (page > FIRST_PAGE) mCurrPage = page - 1;   // the failed page is asked for again
                        showErrorLayout("网络错误，点击重试","点击重试");
                    }
                }
        );
    }



    /**
     * 更新预约课界面
     */
    private void updateSubscribeUI() {
        // Load-more stays enabled until the collected count reaches total_num, then the footer
        // appears. Example: with total_num 45, 40 rows after two pages keep load-more on, and the
        // third page brings 45 rows and shows the footer.
        if (mSubList.size() >= mTotalNum) {
            mFootView.setVisibility(View.VISIBLE);
            mLv.setCanLoadMore(false);
        } else {
            mFootView.setVisibility(View.GONE);
            mLv.setCanLoadMore(true);
        }
        mSubAdapter.updateData(mSubList);
    }

    /**
     * Replaces the list and the subject row with the message view; msg2 is the retry hint and is
     * empty for the no-results messages.
     */
    private void showErrorLayout(String msg1, String msg2) {
        mErrorView.setVisibility(View.VISIBLE);
        mLv.setVisibility(View.GONE);
        mRlCourse.setVisibility(View.GONE);
        mTvError1.setText(msg1);
        mTvError2.setText(msg2);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The page is increased before the request; a request that fails sets it back.
        loadData(++mCurrPage);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the box hides the list; typing again does not bring it back, only a successful
        // response does.
        if (s.length() == 0) {
            mLv.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
