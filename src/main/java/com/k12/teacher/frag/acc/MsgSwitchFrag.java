/*
 * Settings screen with one do-not-disturb checkbox. Its starting state is read from a ShareDB
 * section under a key that is separate for each teacher, and each change is sent to the gateway.
 * On success the new state is stored under that key; when the request is refused or fails, the box
 * is turned back without sending again.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.k12.teacher.R;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;

import okhttp3.Call;
import z.db.ShareDB;

/**
 * 消息设置: do-not-disturb on or off (T/disturbSetting). The switch shows what the signed-in teacher
 * last saved.
 */
public class MsgSwitchFrag extends BaseFm implements CompoundButton.OnCheckedChangeListener {
    public static final int FID = 7700;
    private static final String SEC = "setting";
    private CheckBox mCbDisturb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_msg_switch, null);
            setTitleText("消息设置");
            mCbDisturb = (CheckBox) findViewById(R.id.mCbDisturb);
            // The box is checked only when the stored value is exactly "1"; a missing or different
            // value shows it off.
            mCbDisturb.setChecked("1".equals(new ShareDB.Sec(SEC).getString(key())));
            mCbDisturb.setOnCheckedChangeListener(this);
        }
        return mRoot;
    }

    /** Each signed-in teacher's own choice. */
    private static String key() {
        // Requires a stored user, since teacher_no is read straight from getUser(); the suffix
        // keeps one teacher's choice from showing for another teacher on the same device.
        return "disturb" + IUser.Dao.getUser().teacher_no;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
        // The box has already changed when this runs, so the request confirms a state the screen
        // shows already.
        PTDialogProfig.showProgressDialog(getActivity());
        PTPostObject params = new PTPostObject();
        params.addParams("disturb_status", isChecked ? "1" : "0");
        getHttpManager().postHttpData(ContantValue.F_DisturbSetting, params, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    // Storage is written only after the gateway accepts, so a refused or failed
                    // request leaves the stored choice unchanged.
                    new ShareDB.Sec(SEC).load().put(key(), isChecked ? "1" : "0").save(false);
                    PTTools.toast(getActivity(), isChecked ? "已开启消息免打扰" : "已关闭消息免打扰");
                } else {
                    // A nonzero errorcode shows the gateway's message and turns the box back.
                    undo(model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                undo("网络错误");
            }

            private void undo(String msg) {
                PTTools.toast(getActivity(), msg);
                // The listener is removed before setChecked and set again after, so turning the
                // box back does not start another request.
                mCbDisturb.setOnCheckedChangeListener(null);
                mCbDisturb.setChecked(!isChecked);
                mCbDisturb.setOnCheckedChangeListener(MsgSwitchFrag.this);
            }
        });
    }
}
