/*
 * Lists activities fetched from the server once, when the view is first built; each row shows a
 * name and an image, and an empty view appears while the list has nothing. Tapping a row packs
 * that activity's link, image, share text and name into a jump model. The model is serialised to
 * JSON with Gson and pushed with a new PTShareWebFrag. That is where the fragment's share button
 * finds its fallback share model.
 */
package com.k12.teacher.frag.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.activity.PTActivity.PTBaseFragment;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.h5frag.JsCallTool;
import com.k12.teacher.frag.h5frag.PTShareWebFrag;
import com.k12.teacher.utils.PTTools.ObjListNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 活动 (PTSecondAct 11800): the activities (P/queryActList); a tap opens the activity's page.
 */
public class ActiveFragVc extends PTBaseFragment implements AdapterView.OnItemClickListener {
    /**
     * One activity as delivered by the list request; its public fields feed both the row view and
     * the jump model built on a tap.
     */
    public static class ActBean {
        public String act_id;
        public String act_name;
        public String act_img_url;
        public String act_link_url;
        public String share_content;
    }

    /**
     * Backs the adapter; it is replaced whole on each successful response and never appended to.
     */
    private final List<ActBean> mList = new ArrayList<ActBean>();
    private BaseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_active, null);
            ((TextView) mRoot.findViewById(R.id.tv_title)).setText("活动");
            mRoot.findViewById(R.id.backBtn).setOnClickListener(this);
            ListView lv = (ListView) mRoot.findViewById(R.id.mLv);
            mAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return mList.size();
                }

                @Override
                public Object getItem(int i) {
                    return mList.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View v, ViewGroup parent) {
                    // The ListView reuses rows: a recycled view skips inflation but still has its
                    // title and image rebound for the new position.
                    if (v == null) {
                        v = View.inflate(parent.getContext(), R.layout.item_active, null);
                    }
                    ActBean item = mList.get(i);
                    ((TextView) v.findViewById(R.id.mTvTitle)).setText(item.act_name);
                    ImageLoader.getInstance().displayImage(item.act_img_url, (ImageView) v.findViewById(R.id.mIvPic));
                    return v;
                }
            };
            lv.setAdapter(mAdapter);
            // The empty view stays up until a successful, non-empty response fills mList.
            lv.setEmptyView(mRoot.findViewById(R.id.mRlEmpty));
            lv.setOnItemClickListener(this);
            httpActs();
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActBean item = mList.get(position);
        JsCallTool.ShareModel share = new JsCallTool.ShareModel();
        share.shareLinkUrl = item.act_link_url;
        share.shareImgUrl = item.act_img_url;
        // The same link serves as both the page URL and the shared link, and the activity name
        // serves as both the title-bar text and the share title.
        share.shareContent = item.share_content;
        share.shareTitle = item.act_name;
        JsCallTool.VcJumpModel jump = new JsCallTool.VcJumpModel();
        jump.setUrl(item.act_link_url);
        jump.setNvTitle(item.act_name);
        jump.setShareModel(share);
        // The jump model travels as a JSON string, so its fields must be Gson-serialisable.
        push(new PTShareWebFrag(), PTTools.getGson().toJson(jump));
    }

    private void httpActs() {
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(ContantValue.F_queryActList, new PTPostObject(), new ObjListNetData<ActBean>() {
            @Override
            public void onResponse(NetModel<List<ActBean>> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                // Error code 0 with a null model is treated like a failure: the list is kept and
                // the server message is shown.
                if (model.getErrorcode() == 0 && model.getModel() != null) {
                    mList.clear();
                    mList.addAll(model.getModel());
                    mAdapter.notifyDataSetChanged();
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure leaves whatever was listed before, and nothing retries
                // automatically.
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }
}
