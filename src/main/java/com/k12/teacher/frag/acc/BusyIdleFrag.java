/*
 * Loads three lists of bookable time slots (morning, afternoon, evening), shows each in a grid
 * with a switch button, and posts back the ids of the checked slots. netModel holds the loaded
 * lists; grid taps and switch buttons write checked as 1 or 0 into its beans, and the adapters
 * read the same beans to draw the selection. Each switch shows as selected only when every slot in
 * its section is checked. On submit the checked ids are sent and the screen is popped.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.BusyIdleBean;
import com.k12.teacher.bean.acc.ScheduleBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.net.IKey;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.view.CustomTextView;
import com.k12.teacher.view.ExpandGridView;
import com.k12lib.afast.utils.NetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * <pre>
 *     desc   : 时间选择
 * </pre>
 */
public class BusyIdleFrag extends BaseFm implements IKey {
    public static final int FID = 10600;
    private static final int IA_EditSchedule = 12031;

    private ImageButton firstSwitchBtn, secondSwitchBtn, thirdSwitchBtn;
    private ExpandGridView firstGridView, secondGridView, thirdGridView;
    private TimeAdapter firstAdapter, secondAdapter, thirdAdapter;
    /**
     * Null until the schedule query succeeds. The adapters hold the same lists, so changes made to
     * the beans in place are what the grids draw and what submit sends.
     */
    private BusyIdleBean.BusyIdleListBean netModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is kept across calls, so the views are inflated and the schedule is requested only
        // once; later calls return the same tree.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_acc_busyidle, null);
            setTitleText("预约时段设置");
            initView();
            initData();
        }
        return mRoot;
    }

    private void initView() {
        // One adapter per section: first is morning, second is getAftertoon, third is evening, and
        // the same order holds for the grids and the switches.
        firstAdapter = new TimeAdapter();
        secondAdapter = new TimeAdapter();
        thirdAdapter = new TimeAdapter();

        firstGridView = (ExpandGridView) findViewById(R.id.firstGridView);
        firstGridView.setAdapter(firstAdapter);
        secondGridView = (ExpandGridView) findViewById(R.id.secondGridView);
        secondGridView.setAdapter(secondAdapter);
        thirdGridView = (ExpandGridView) findViewById(R.id.thirdGridView);
        thirdGridView.setAdapter(thirdAdapter);

        firstSwitchBtn = (ImageButton) findViewById(R.id.firstSwitchBtn);
        secondSwitchBtn = (ImageButton) findViewById(R.id.secondSwitchBtn);
        thirdSwitchBtn = (ImageButton) findViewById(R.id.thirdSwitchBtn);

        firstGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder set in getView. The tapped slot's selected state is
                // flipped and copied into its bean as 1 or 0, then the switch is recomputed; for
                // example, with slots checked 1, 1, 0 the loop stops at the third and the switch
                // is unselected.
                TimeAdapter.ViewHolder viewHolder = (TimeAdapter.ViewHolder) view.getTag();
                viewHolder.mTvTime.setSelected(!viewHolder.mTvTime.isSelected());
                netModel.getMorning().get(position).checked = viewHolder.mTvTime.isSelected() ? 1 : 0;
                boolean isAllCheck = true;
                for (BusyIdleBean timeBodyModel : netModel.getMorning()) {
                    if (timeBodyModel.checked == 0) {
                        isAllCheck = false;
                        break;
                    }
                }
                firstSwitchBtn.setSelected(isAllCheck);
            }
        });

        secondGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeAdapter.ViewHolder viewHolder = (TimeAdapter.ViewHolder) view.getTag();
                viewHolder.mTvTime.setSelected(!viewHolder.mTvTime.isSelected());
                netModel.getAftertoon().get(position).checked = viewHolder.mTvTime.isSelected() ? 1 : 0;
                boolean isAllCheck = true;
                for (BusyIdleBean timeBodyModel : netModel.getAftertoon()) {
                    if (timeBodyModel.checked == 0) {
                        isAllCheck = false;
                        break;
                    }
                }
                secondSwitchBtn.setSelected(isAllCheck);
            }
        });

        thirdGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeAdapter.ViewHolder viewHolder = (TimeAdapter.ViewHolder) view.getTag();
                viewHolder.mTvTime.setSelected(!viewHolder.mTvTime.isSelected());
                netModel.getEvening().get(position).checked = viewHolder.mTvTime.isSelected() ? 1 : 0;
                boolean isAllCheck = true;
                for (BusyIdleBean timeBodyModel : netModel.getEvening()) {
                    if (timeBodyModel.checked == 0) {
                        isAllCheck = false;
                        break;
                    }
                }
                thirdSwitchBtn.setSelected(isAllCheck);
            }
        });

        firstSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to toggle until the schedule list has loaded
                if (netModel == null) return;
                // Flips the switch, sets every morning bean to match it, and passes the same list
                // to the adapter again so that notifyDataSetChanged redraws the grid; with the
                // switch turned on, slots 0, 1, 0 become 1, 1, 1.
                firstSwitchBtn.setSelected(!firstSwitchBtn.isSelected());
                for (BusyIdleBean bodyModel : netModel.getMorning()) {
                    bodyModel.checked = firstSwitchBtn.isSelected() ? 1 : 0;
                }
                firstAdapter.setSourceData(netModel.getMorning());
            }
        });
        secondSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netModel == null) return;
                secondSwitchBtn.setSelected(!secondSwitchBtn.isSelected());
                for (BusyIdleBean bodyModel : netModel.getAftertoon()) {
                    bodyModel.checked = secondSwitchBtn.isSelected() ? 1 : 0;
                }
                secondAdapter.setSourceData(netModel.getAftertoon());
            }
        });
        thirdSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netModel == null) return;
                thirdSwitchBtn.setSelected(!thirdSwitchBtn.isSelected());
                for (BusyIdleBean bodyModel : netModel.getEvening()) {
                    bodyModel.checked = thirdSwitchBtn.isSelected() ? 1 : 0;
                }
                thirdAdapter.setSourceData(netModel.getEvening());
            }
        });
    }

    private void initData() {
        httpQueryScheduleList();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled here; any other id goes to the parent's click
        // handling.
        switch (v.getId()) {
            case R.id.mBtnSubmit:
                httpEditSchedule();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * <pre>
     *     desc   : 请求排班列表
     * </pre>
     */
    private void httpQueryScheduleList() {
        // Without a network connection only a toast is shown, and no request is made.
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast("请检查你的网络状况~");
            return;
        }
        PTPostObject postObject = new PTPostObject();
        // Uses the shared PTHttpManager instance, not this fragment's getHttpManager.
        PTHttpManager.getInstance().postHttpData(ContantValue.F_QueryScheduleListEx, postObject, new ObjNetData<BusyIdleBean.BusyIdleListBean>() {
            @Override
            public void onResponse(ObjNetData.NetModel<BusyIdleBean.BusyIdleListBean> response) {
                // On errorcode 0 the model is stored, bound to all three grids, and each switch is
                // set from its own list; any other code only toasts the server message.
                if (response.getErrorcode() == 0) {
                    netModel = response.getModel();
                    firstAdapter.setSourceData(netModel.getMorning());
                    secondAdapter.setSourceData(netModel.getAftertoon());
                    thirdAdapter.setSourceData(netModel.getEvening());
                    setBtnIsSelect(firstSwitchBtn, netModel.getMorning());
                    setBtnIsSelect(secondSwitchBtn, netModel.getAftertoon());
                    setBtnIsSelect(thirdSwitchBtn, netModel.getEvening());
                } else {
                    PTTools.toast(getActivity(), response.getErrormessage());
                }
            }

            @Override
            public void onError(Call request, Exception e, int errorCode) {
                PTTools.toast(getActivity(), "网络异常");
            }
        });
    }

    /**
     * Marks the button selected only when no item has checked 0. An empty list leaves isAllCheck
     * true, so the button shows as selected.
     */
    private void setBtnIsSelect(ImageButton imageButton, List<BusyIdleBean> data) {
        boolean isAllCheck = true;
        for (BusyIdleBean timeBodyModel : data) {
            if (timeBodyModel.checked == 0) {
                isAllCheck = false;
                break;
            }
        }
        imageButton.setSelected(isAllCheck);
    }

    /**
     * <pre>
     *     desc   : 设置排班模式
     * </pre>
     */
    private void httpEditSchedule() {
        if (!NetUtil.checkNet(getActivity())) {
            showShortToast("请检查你的网络状况~");
            return;
        }
        // With nothing loaded there is nothing to send, so this returns without a message.
        if (netModel == null) return;
        List<String> schedulerList = new ArrayList<>();
        // Ids are gathered in morning, afternoon, evening order. Only checked equal to 1 counts,
        // so three checked morning slots and one checked evening slot give four ids.
        List<BusyIdleBean>[] busyIdleLists = new List[]{netModel.getMorning(), netModel.getAftertoon(), netModel.getEvening()};
        for (List<BusyIdleBean> list : busyIdleLists) {
            for (BusyIdleBean timeBodyModel : list) {
                if (timeBodyModel.checked == 1)
                    schedulerList.add(timeBodyModel.schedule_id);
            }
        }

        // Each id is wrapped in a ScheduleBean with only schedule_id set, and the list is posted
        // as schedule_id_list.
        List<ScheduleBean> list = new ArrayList<>();
        for (int i = 0; i < schedulerList.size(); i++) {
            ScheduleBean scheduleBean = new ScheduleBean();
            scheduleBean.schedule_id = schedulerList.get(i);
            list.add(scheduleBean);
        }

        PTPostObject postObject = new PTPostObject();
        postObject.addParams("schedule_id_list", list);
        PTHttpManager.getInstance().postHttpData(ContantValue.F_EditSchedule, postObject, new ObjNetData<String>() {
            @Override
            public void onResponse(ObjNetData.NetModel<String> response) {
                // Every response pops the screen. The toast shows the server message when there is
                // one, otherwise a fixed success text.
                showShortToast(TextUtils.isEmpty(response.getErrormessage()) ? "设置预约时段成功" : response.getErrormessage());
                pop(true);
            }

            @Override
            public void onError(Call request, Exception e, int errorCode) {
                showShortToast("设置预约时段失败");
            }
        });
    }

    /**
     * <pre>
     *     desc   : 时间选择 adapter
     * </pre>
     */
    private class TimeAdapter extends BaseAdapter {
        private List<BusyIdleBean> bodyModelList;

        public void setSourceData(List<BusyIdleBean> bodyModelList) {
            this.bodyModelList = bodyModelList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports 0 rows until setSourceData has been given a non-null list.
            return bodyModelList != null ? bodyModelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the click listeners look up beans in netModel by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and tagged with its holder only when no view is recycled. A
            // reused row gets its holder back from the tag, which the grid click listeners also
            // read.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_busyidle, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.update(position);
            return convertView;
        }

        public class ViewHolder {
            public CustomTextView mTvTime;

            public void init(View convertView) {
                mTvTime = (CustomTextView) convertView.findViewById(R.id.mTvTime);
            }

            public void update(int position) {
                // Draws the slot as "start - end" and marks it selected when checked is 1. A null
                // entry returns early and leaves the row as it was.
                BusyIdleBean timeBodyModel = bodyModelList.get(position);
                if (timeBodyModel == null) return;
                int checked = timeBodyModel.checked;
                mTvTime.setText(timeBodyModel.start_time + " - " + timeBodyModel.end_time);
                mTvTime.setSelected(checked == 1);
            }
        }
    }
}
