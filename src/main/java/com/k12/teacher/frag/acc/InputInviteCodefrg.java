/*
 * Lets the user submit a six-character invite code to the server. onCreateView builds the layout
 * once and wires the post button, and onClick checks the trimmed input before postDataToNet sends
 * it under a progress dialog. Both callbacks close that dialog before reporting. A successful
 * reply leaves the screen with pop(false), while a server error code or a network failure keeps
 * the screen open with a toast so the user can try again.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.k12.teacher.R;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;

import okhttp3.Call;

import z.frame.ICommon;

public class InputInviteCodefrg extends BaseFm{

    private EditText inputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is kept across calls, so the layout is inflated and the button wired only the
        // first time; later calls return the same view.
        if (mRoot==null){
            mRoot = inflater.inflate(R.layout.fragment_input_invite_codefrg,null);
            setTitleText("钱包");
            initView();
        }
        return mRoot;
    }

    private void initView() {
        inputView = (EditText) mRoot.findViewById(R.id.inputView);
        ICommon.Util.setOnClick(mRoot, R.id.postBtn, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.postBtn:
                String inviteCode = inputView.getText().toString().trim();
                // Only a trimmed length of exactly 6 passes, so " 12345 " (5 characters after
                // trimming) and a 7-character code are both rejected here, with a toast and no
                // request.
                if (PTTools.isEmptyStr(inviteCode)||inviteCode.length()!=6){
                    PTTools.toast(getActivity(),"请输入正确的验证码");
                }else {
                    postDataToNet(inviteCode);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void postDataToNet(String inviteCode) {
        PTPostObject pto = new PTPostObject();
        pto.addParams("invite_code",inviteCode);
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(ContantValue.F_inviteCodeSetting, pto, new ObjNetData<String>() {
            @Override
            public void onResponse(ObjNetData.NetModel<String> netModel) {
                PTDialogProfig.dissMissDialog(getActivity());
                // An error code of 0 means success; any other code shows the server's own message
                // and leaves the input in place.
                if (netModel.getErrorcode()==0){
                    PTTools.toast(getActivity(), "设置成功");
                    pop(false);
                }else {
                    PTTools.toast(getActivity(),netModel.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The dialog is closed on failure as well, so it is dismissed whichever way the
                // request ends.
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(),"网络错误");
            }
        });
    }
}
