/*
 * Shows the teacher's invite-sharing screen: it loads the invite count, invite code, coin earnings
 * and the list of invited users from one server request, and shares a poster image with the invite
 * code drawn onto it. onCreateView builds the views and starts the request only on first
 * inflation. The response callback fills bodyModel, which the labels, the list adapter and the
 * share button all read. Until that request succeeds, bodyModel stays null, so the list is empty
 * and the share button does nothing.
 */
package com.k12.teacher.frag.acc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.bean.acc.ShareInforBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.ImageLoderUtil;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTShareTool;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12lib.afast.view.RecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import okhttp3.Call;

import z.frame.ICommon;

/**
 * 老师的分享页面
 *
 */
public class TeacherShareFrag extends BaseFm {

    /**
     * Numeric identifier for this fragment.
     */
    public static final int FID = 10300;

    private TextView invateCountLabel;
    private TextView moneyLabel;
    private TextView userCodeLabel;

    private ListView bodyListView;

    /**
     * Server data for the whole page. It stays null until the first successful response, and every
     * reader checks for null or runs only after that point.
     */
    private ShareInforBean bodyModel;

    private MybodylistAdapter bodyAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mRoot survives view recreation, so inflation, view lookup and the network request happen
        // once per fragment instance, not on every onCreateView call.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_acc_share, null);
            this.initView();
            this.initData();
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                pop(true);
                break;

            case R.id.shareBtn:
                // Skips sharing until the page data has arrived, because the poster needs
                // bodyModel.invite_code.
                if (bodyModel == null) {
                    break;
                }
                Bitmap og = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.mipmap.student_share_img_new);
                // Draws onto a fresh copy, so the decoded resource bitmap itself is left
                // unchanged.
                Bitmap newBitmap = drawTextAtBitmap(og, bodyModel.invite_code);
                PTShareTool.shareImg(getActivity(), newBitmap, new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    private void initView() {
        invateCountLabel = (TextView) this.findViewById(R.id.invateCountLabel);
        moneyLabel = (TextView) this.findViewById(R.id.moneyLabel);
        userCodeLabel = (TextView) this.findViewById(R.id.userCodeLabel);
        bodyListView = (ListView) this.findViewById(R.id.bodyListView);

        // Only the share button is wired here; other clicks fall through to the base class in
        // onClick.
        ICommon.Util.setOnClick(mRoot, R.id.shareBtn, this);
        bodyAdapter = new MybodylistAdapter();
        bodyListView.setAdapter(bodyAdapter);
    }

    private void initData() {
        // The progress dialog is dismissed in both the success and the error callback, so it
        // closes whichever way the request ends.
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject lPtPostObject = new PTPostObject();
        this.getHttpManager().postHttpData(ContantValue.F_querySharePageContent, lPtPostObject,
                new ObjNetData<ShareInforBean>() {
                    @Override
                    public void onResponse(NetModel<ShareInforBean> response) {
                        PTDialogProfig.dissMissDialog(getActivity());
                        // An error code of 0 means success; any other code shows the server's own
                        // message and leaves bodyModel as it was.
                        if (response.getErrorcode() == 0) {
                            bodyModel = response.getModel();
                            resetBodyData();
                        } else {
                            PTTools.toast(getActivity(), response.getErrormessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        PTTools.toast(getActivity(), "网络错误");
                        PTDialogProfig.dissMissDialog(getActivity());
                    }
                });

    }

    /**
     * 重新装载数据
     */
    private void resetBodyData() {
        invateCountLabel.setText(bodyModel.invite_user_num);
        userCodeLabel.setText(bodyModel.invite_code);
        moneyLabel.setText(bodyModel.invite_get_coin);
        // Makes the list call getCount again, which now sees the loaded invite_user_list.
        bodyAdapter.notifyDataSetChanged();
    }


    /**
     * 适配器
     */
    private class MybodylistAdapter extends BaseAdapter {
        /**
         * Shared by all rows: round-cropped avatar options with ic_my_photo as the fallback image.
         */
        private DisplayImageOptions mOptions = ImageLoderUtil.setImageRoundLogder(R.mipmap.ic_my_photo, 300);

        public MybodylistAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // Returns 0 while data is missing or the list is null. getView relies on this, because
            // it reads bodyModel.invite_user_list without a null check.
            if (bodyModel != null && bodyModel.invite_user_list != null) {
                return bodyModel.invite_user_list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private RecycleImageView imgView;
            private TextView nameLabel;
            private TextView timeLabel;

            public ViewHolder(View root) {
                imgView = (RecycleImageView) root.findViewById(R.id.imgView);
                nameLabel = (TextView) root.findViewById(R.id.nameLabel);
                timeLabel = (TextView) root.findViewById(R.id.timeLabel);
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder lHolder = null;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder is attached. Otherwise the attached holder is reused.
            if (convertView == null) {
                convertView = TeacherShareFrag.this.getActivity().getLayoutInflater()
                        .inflate(R.layout.share_user_list_item, null);
                lHolder = new ViewHolder(convertView);
                convertView.setTag(lHolder);
            } else {
                lHolder = (ViewHolder) convertView.getTag();
            }
            ShareInforBean.ShareUserBean model = bodyModel.invite_user_list.get(position);
            lHolder.imgView.init(model.head_img_url, mOptions);
            lHolder.nameLabel.setText(model.name);
            lHolder.timeLabel.setText(model.invite_time);
            return convertView;
        }
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap and draws the text in bold dark grey. Its
     * position and size scale from a 750×1334 design to the real image size.
     */
    private Bitmap drawTextAtBitmap(Bitmap bitmap, String text) {
        int ow = bitmap.getWidth();
        int oh = bitmap.getHeight();
        // The multiplication and division run in int arithmetic before the float conversion, so
        // the result is truncated. For example, width 1080 gives 302400 / 750 = 403, not 403.2.
        float bl = 280 * ow / 750;
        // Same integer scaling for the text baseline: height 1334 gives 1020, and height 1920
        // gives 1958400 / 1334 = 1468.
        float bt = 1020 * oh / 1334;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bm = Bitmap.createBitmap(ow, oh, config);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setColor(0xff333333);
        // Text size also scales with width in int arithmetic: 54 at width 750, and 77 at width
        // 1080 (77.76 truncated).
        paint.setTextSize(54 * bitmap.getWidth() / 750);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(text, bl, bt, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bm;
    }

}
