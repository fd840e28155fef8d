/*
 * Builds and shows a bottom popup of two or three scrolling columns for picking a grade and a
 * subject, or a school stage and a grade range, and reports the chosen rows through a listener.
 * Each show method first sets the column count, then calls initPopWindow, which inflates the
 * views, zeroes the selection indexes and attaches the scroll handlers, and only then fills the
 * columns from a freshly built SelectItemModel tree. When a finger lifts, each column snaps its
 * scroll offset to the nearest row and stores that row as its index. Picking a row in one column
 * can rebuild the columns to its right. The confirm button dismisses the popup and maps the stored
 * indexes back to items in dataList.
 */
package com.k12.teacher.utils.PTTools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.k12.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class GradeSubjectSelectTools {
    /**
     * Read only by the first column's handler when there are two columns; when true, picking a
     * first-column row rebuilds the second column from that row's subList.
     */
    private boolean isLink;     //表示联动版，即有两列联动的
    /**
     * Holds 2 or 3 and must be set before initPopWindow, which hides the third column when it is
     * 2; it also decides which listener the confirm button calls.
     */
    private int cloumsCount;    //表示列数
    LinearLayout.LayoutParams params;
    private List<SelectItemModel> dataList;
    /**
     * The first index points into dataList and the second into the chosen item's subList. The
     * third also points into that same subList, not at a row of the third column.
     */
    private int firstSelctNum;
    private int secondSelctNum;
    private int thirdSelctNum;

    private LinearLayout firstView;
    private ScrollView firstScrollView;
    private LinearLayout secondView;
    private ScrollView secondScrollView;
    private LinearLayout thirdView;
    private ScrollView thirdScrollView;
    /**
     * Created in the constructor with no looper argument, so the constructor must run on a thread
     * with a Looper, normally the UI thread, where every posted snap update then runs.
     */
    public Handler h = new Handler();
    private PopupWindow mPopupWindow;
    private View mPopView;
    private RelativeLayout popBgView;

    private TwoSelectListener twoSelectListener;
    private ThreeSelectListener threeSelectListener;

    /**
     * Set by initPopWindow and read by getItemView, so no row can be built before the first
     * initPopWindow call.
     */
    private Context mCt;

    /**
     * Row height in pixels, used for each row's layout, the popup height and snapping scroll
     * offsets to rows.
     */
    private int itemHeight = 0;
    private Activity act;

    public GradeSubjectSelectTools(Activity act) {
        itemHeight = (int) act.getResources().getDimension(R.dimen.dimenSize_40);
        this.act = act;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
    }

    /***
     * 展示年级和科目选择列表（返回类型结果为SelectItemModel<SelectItemModel>）
     *
     * @param isLink                是否联动
     * @param twoSelectListener 选择完毕回调
     */
    public void showGradeSubjectView(boolean isLink, TwoSelectListener twoSelectListener) {
        cloumsCount = 2;
        this.isLink = isLink;
        this.twoSelectListener = twoSelectListener;

        // Each call inflates a new popup and resets the column views and the selection indexes.
        initPopWindow(act);
        // Index 0 (全部) gets key "" and the last entry (其他) gets "11". Every other subject's key
        // equals its index, so 语文 is "1" and 生物 is "9", the same keys that getSubjectList gives
        // and getSubjectName maps back.
        String[] subjectArray = new String[]{"全部","语文", "数学", "外语", "政治", "地理", "历史", "物理", "化学", "生物", "其他"};
        List<SelectItemModel> scienceList = new ArrayList<>();
        for (int i = 0; i < subjectArray.length; i++) {
            String strKey = "";
            if (i == 0) {
                strKey = "";
            }else if (i == subjectArray.length - 1) {
                strKey = "11";
            } else {
                strKey = "" + i;
            }
            SelectItemModel selectItemModel = new SelectItemModel(subjectArray[i], strKey);
            scienceList.add(selectItemModel);
        }
        String[] array = new String[]{"幼升小","一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三"};
        dataList = new ArrayList<>();
        // A 全部 row with key "" comes first, then the grades with keys "0" to "12", as
        // getGradeNameById expects. Every row shares the one scienceList, so the second column's
        // items are the same whichever grade is chosen.
        SelectItemModel modelAll = new SelectItemModel("全部", "");
        modelAll.subList = scienceList;
        dataList.add(modelAll);

        for (int i = 0; i < array.length; i++) {
            SelectItemModel selectItemModel = new SelectItemModel(array[i], i + "");
            selectItemModel.subList = scienceList;
            dataList.add(selectItemModel);
        }

        for (int i = 0; i < dataList.size(); i++) {
            SelectItemModel selectItemModel = dataList.get(i);
            TextView textView = getItemView();
            textView.setText(selectItemModel.name);
            firstView.addView(textView, params);
        }

        // All indexes are 0 after initPopWindow, so the second column starts with the first row's
        // subList.
        SelectItemModel firstItem = dataList.get(0);
        for (int i = 0; i < firstItem.subList.size(); i++) {
            SelectItemModel selectItemModel = firstItem.subList.get(i);
            TextView textView = getItemView();
            textView.setText(selectItemModel.name);
            secondView.addView(textView, params);

            if (cloumsCount == 3) {
                TextView thirdTextView = getItemView();
                thirdTextView.setText(selectItemModel.name);
                thirdView.addView(thirdTextView, params);
            }
        }

        mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
    }

    /***
     * 展示年级选择列表返回类型结果为SelectItemModel<SelectItemModel><SelectItemModel>）
     *
     * @param threeSelectListener 选择完毕回调
     */
    public void showGradeView( ThreeSelectListener threeSelectListener) {
        // Three columns: school stage, start grade, end grade.
        cloumsCount = 3;
        this.threeSelectListener = threeSelectListener;

        initPopWindow(act);
        String[] arrayFirst = new String[]{"幼升小", "小学", "初中", "高中"};
        String[][] array = new String[][]{{"幼升小"},
                {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"},
                {"七年级", "八年级", "九年级"},
                {"高一", "高二", "高三"}};
        dataList = new ArrayList<>();
        List<SelectItemModel> list = new ArrayList<>();
        // Counts across all stages, so grade keys run on without a break: 幼升小 0, 一年级 to 六年级 1 to
        // 6, 七年级 to 九年级 7 to 9, 高一 to 高三 10 to 12, the indexes getGradeNameById uses. Stage keys
        // are 0 to 3.
        int i = 0;
        for (int m = 0; m < arrayFirst.length;m++) {
            SelectItemModel selectItemModel = new SelectItemModel(arrayFirst[m], m + "");
            dataList.add(selectItemModel);

            String[] temp = array[m];
            list = new ArrayList<>();
            for (int j = 0; j < temp.length;j++) {
                String s = temp[j];
                list.add(new SelectItemModel(s, i + ""));
                i++;
            }
            selectItemModel.subList = list;
        }

        for (int j = 0; j < dataList.size(); j++) {
            SelectItemModel selectItemModel = dataList.get(j);
            TextView textView = getItemView();
            textView.setText(selectItemModel.name);
            firstView.addView(textView, params);
        }

        // The second and third columns both start with the first stage's grades, which is only
        // 幼升小.
        SelectItemModel firstItem = dataList.get(0);
        for (int z = 0; z < firstItem.subList.size(); z++) {
            SelectItemModel selectItemModel = firstItem.subList.get(z);
            TextView textView = getItemView();
            textView.setText(selectItemModel.name);
            secondView.addView(textView, params);

            if (cloumsCount == 3) {
                TextView thirdTextView = getItemView();
                thirdTextView.setText(selectItemModel.name);
                thirdView.addView(thirdTextView, params);
            }
        }

        mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 得到年级名称 以序数返回
     *
     * @param key 年级序号
     */
    public static String getGradeNameById(String key) {
        // The key must be a decimal number from 0 to 12, so "8" gives 八年级. A null or non-numeric
        // key throws NumberFormatException, and a number out of range throws
        // ArrayIndexOutOfBoundsException.
        String[] arrayStr = new String[]{"幼升小", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三"};
        return arrayStr[Integer.parseInt(key)];
    }

    /**
     * 根据Key值查询科目名称
     */
    public static String getSubjectName(String key) {
        if (key == null) {
            return "";
        }
        // Searches the list without 全部, so "" and keys that match nothing, such as "10", fall
        // through and return "".
        List<SelectItemModel> lists = getSubjectList(false);
        for (SelectItemModel model : lists) {
            if (model.key.equalsIgnoreCase(key)) {
                return model.name;
            }
        }
        return "";
    }

    /***
     * 得到科目列表
     *
     * @param isHasFirst 是否包含全部
     */
    private static List<SelectItemModel> getSubjectList(boolean isHasFirst) {
        List<SelectItemModel> scienceList = new ArrayList<>();
        String[] subjectArray = new String[]{"语文", "数学", "外语", "政治", "地理", "历史", "物理", "化学", "生物"};
        if (isHasFirst) {
            scienceList.add(new SelectItemModel("全部", ""));
        }
        for (int i = 0; i < subjectArray.length; i++) {
            // Keys start at 1, so 语文 is "1" and 生物 is "9". 其他 is fixed at "11", and no subject has
            // "10".
            String strKey = (i + 1) + "";
            SelectItemModel selectItemModel = new SelectItemModel(subjectArray[i], strKey);
            scienceList.add(selectItemModel);
        }
        scienceList.add(new SelectItemModel("其他", "11"));
        return scienceList;
    }

    /***
     * 构造PopView
     */
    private void initPopWindow(final Activity mCt) {
        this.mCt = mCt;
        // A new popup shows every column at its first row.
        firstSelctNum = secondSelctNum = thirdSelctNum = 0;
        // Inflated with a null parent, so the root's layout_ attributes are ignored; popBgView is
        // sized explicitly below.
        mPopView = mCt.getLayoutInflater().inflate(R.layout.grade_select_pop_view, null);
        popBgView = (RelativeLayout) mPopView.findViewById(R.id.popBgView);
        mPopupWindow = new PopupWindow(mPopView,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置点击外部是否触发失去焦点
        mPopupWindow.setOutsideTouchable(true);
        //弹窗高度为7行选项高度
        LinearLayout.LayoutParams paramsRe = new LinearLayout.LayoutParams(PhoneInfo.getPhoneWidth(mCt), itemHeight * 7);
        popBgView.setLayoutParams(paramsRe);

        firstScrollView = (ScrollView) mPopView.findViewById(R.id.firstScrollView);
        firstView = (LinearLayout) mPopView.findViewById(R.id.firstView);
        firstScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts. Returning false passes every event on, so the
                // ScrollView still scrolls itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int totalScroll = firstScrollView.getScrollY();
                    final int num = totalScroll / itemHeight;
                    // Rounds the offset to the nearest row. With itemHeight 80, scrollY 130 gives
                    // num 1 and a remainder of 50, which is over 40, so row 2; scrollY 100 leaves
                    // 20, so row 1.
                    final int finalNum = (totalScroll - itemHeight * num) > (itemHeight / 2) ? num + 1 : num;
                    // Posted, so the update runs after this event has gone on to the ScrollView.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            firstSelctNum = finalNum;
                            firstScrollView.smoothScrollTo(0, finalNum * itemHeight);
                            // An unlinked two-column popup keeps its second column and index when
                            // the first row changes.
                            if ((cloumsCount == 2 && isLink) || cloumsCount == 3) {
                                secondView.removeAllViews();
                                thirdView.removeAllViews();
                                // 子列表重建后回到顶部，选中项随之复位
                                secondSelctNum = 0;
                                thirdSelctNum = 0;
                                // First-column rows line up one-to-one with dataList, so the
                                // snapped row indexes it directly.
                                for (int i = 0; i < dataList.get(firstSelctNum).subList.size(); i++) {
                                    SelectItemModel selectItemModel = dataList.get(firstSelctNum).subList.get(i);
                                    TextView textView = getItemView();
                                    textView.setText(selectItemModel.name);
                                    secondView.addView(textView, params);
                                    // Back at the top, the visible first row matches the second
                                    // index, which was reset to 0.
                                    secondScrollView.scrollTo(0, 0);

                                    // The third column gets the same items as the second, which
                                    // matches thirdSelctNum being 0.
                                    if (cloumsCount == 3) {
                                        TextView thirdTextView = getItemView();
                                        thirdTextView.setText(selectItemModel.name);
                                        thirdView.addView(thirdTextView, params);
                                        thirdScrollView.scrollTo(0, 0);
                                    }
                                }
                            }
                        }
                    });
                }
                return false;
            }
        });

        secondScrollView = (ScrollView) mPopView.findViewById(R.id.secondScrollView);
        secondView = (LinearLayout) mPopView.findViewById(R.id.secondView);
        secondScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int totalScroll = secondScrollView.getScrollY();
                    final int num = totalScroll / itemHeight;
                    final int finalNum = (totalScroll - itemHeight * num) > (itemHeight / 2) ? num + 1 : num;
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            secondSelctNum = finalNum;
                            secondScrollView.smoothScrollTo(0, finalNum * itemHeight);
                            // The third column lists only the items from the second column's
                            // choice to the end, so the end grade cannot come before the start.
                            // Under 小学, choosing 三年级 (index 2) leaves 三年级 to 六年级 in the third
                            // column.
                            if (cloumsCount == 3) {
                                thirdView.removeAllViews();
                                // 第三列从第二列选中项开始，回到顶部即选中该项
                                thirdSelctNum = secondSelctNum;
                                List<SelectItemModel> list = dataList.get(firstSelctNum).subList;
                                for (int i = secondSelctNum; i < list.size(); i++) {
                                    SelectItemModel selectItemModel = list.get(i);
                                    TextView textView = getItemView();
                                    textView.setText(selectItemModel.name);
                                    thirdView.addView(textView, params);
                                    thirdScrollView.scrollTo(0, 0);
                                }
                            }
                        }
                    });
                }
                return false;
            }
        });

        thirdScrollView = (ScrollView) mPopView.findViewById(R.id.thirdScrollView);
        thirdView = (LinearLayout) mPopView.findViewById(R.id.thirdView);
        // Uses the cloumsCount the show method set before calling here.
        if (cloumsCount == 2) {
            thirdScrollView.setVisibility(View.GONE);
        }
        thirdScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int totalScroll = thirdScrollView.getScrollY();
                    final int num = totalScroll / itemHeight;
                    final int finalNum = (totalScroll - itemHeight * num) > (itemHeight / 2) ? num + 1 : num;
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Adds the offset back to get an index into the full subList. With the
                            // second index at 2, third-column row 1 gives 3, which is 四年级.
                            thirdSelctNum = finalNum + secondSelctNum;
                            thirdScrollView.smoothScrollTo(0, finalNum * itemHeight);
                        }
                    });
                }
                return false;
            }
        });

        TextView sureBtn = (TextView) mPopView.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup first, then reads the indexes as they stand at the moment of
                // the click.
                mPopupWindow.dismiss();
                if (cloumsCount == 2) {
                    if (twoSelectListener != null) {
                        // In grade-subject mode every grade shares one subject list, so the second
                        // index is valid under any first row even when the popup is unlinked.
                        twoSelectListener.twoSelectResult(dataList.get(firstSelctNum), dataList.get(firstSelctNum).subList.get(secondSelctNum));
                    }
                } else if(cloumsCount == 3) {
                    if (threeSelectListener != null) {
                        // If the third column was never moved after the second, the third item is
                        // the same as the second, giving a one-grade range.
                        threeSelectListener.threeSelectResult(dataList.get(firstSelctNum), dataList.get(firstSelctNum).subList.get(secondSelctNum), dataList.get(firstSelctNum).subList.get(thirdSelctNum));
                    }
                }

            }
        });
    }

    /**
     * Builds one centred row of 14sp dark text. It uses mCt, so it works only after initPopWindow.
     */
    private TextView getItemView() {
        TextView textView = new TextView(mCt);
        textView.setTextColor(0xff333333);
        textView.setTextSize(14);
        textView.setBackgroundColor(mCt.getResources().getColor(R.color.transparent));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * One row of a column. Leaf items keep a null subList, and several parents may share a single
     * subList instance.
     */
    public static class SelectItemModel {
        public String name;       //显示名称
        public String key;        //标识Key值
        public List<SelectItemModel> subList;       //子选项

        /***
         * 构造函数
         *
         * @param name 显示名称
         * @param key  标识Key值
         */
        public SelectItemModel(String name, String key) {
            this.name = name;
            this.key = key;
        }
    }

    /***
     * 两联动选择回调接口
     */
    public interface TwoSelectListener {
        /**
         * Gets the chosen first-column item and the item picked from its subList.
         */
        public void twoSelectResult(SelectItemModel firstItemModel, SelectItemModel secondItemModel);
    }

    /***
     * 三联动选择回调接口
     */
    public interface ThreeSelectListener {
        /**
         * Gets the stage, then the start and end grades, both taken from that stage's subList.
         */
        public void threeSelectResult(SelectItemModel firstItemModel, SelectItemModel secondItemModel, SelectItemModel thirdItemModel);
    }
}
