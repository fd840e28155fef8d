/*
 * Lets a teacher pick one certificate photo and upload it, then reports the stored file URL back
 * and closes. A tap registers this page as the image picker's listener and opens the picker. The
 * picker calls getComImg with the chosen paths, which posts the first file behind a progress
 * dialog. On error code 0 it broadcasts the URL and then pops the page. onDestroy drops the
 * listener so the static picker cannot call a page that is gone.
 */
package com.k12.teacher.frag.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.BaseFm;
import com.k12.teacher.utils.PTTools.DateTool;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTGetImgTool;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import z.frame.JsonTree;

/**
 * 教师认证: a photo of the teaching certificate is picked and uploaded (P/uploadFile); its URL
 * goes back to the profile as broadcast 10202.
 */
public class CertFrag extends BaseFm implements PTGetImgTool.PTGetImgListener {
    public static final int FID = 10200;
    /**
     * 10202 is the action under which the uploaded file's URL is broadcast, with arg 0.
     */
    public static final int IA_CertUrl = FID + 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_cert, null);
            setTitleText("教师认证");
            findViewById(R.id.mBtnUpload).setOnClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mBtnUpload) {
            // Resets both static listeners so that a crop listener set by another page is not left
            // in place.
            PTGetImgTool.setCroplistener(null);
            PTGetImgTool.setGetlistener(this);
            PTGetImgTool.getImg(getActivity(), true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroy() {
        // the picker's listener is static: a later pick (the profile's avatar) must not reach this page
        if (PTGetImgTool.getGetlistener() == this) {
            PTGetImgTool.setGetlistener(null);
        }
        super.onDestroy();
    }

    @Override
    public void getDefaultImg(List<String> imgs) {
    }

    @Override
    public void getComImg(List<String> imgs) {
        // An empty pick uploads nothing and leaves the page open.
        if (imgs.isEmpty()) {
            return;
        }
        List<PTHttpManager.PTPostFileModel> files = new ArrayList<PTHttpManager.PTPostFileModel>();
        // Only the first path is sent, as form field "file", with a name made from the current
        // timestamp plus ".jpg".
        files.add(new PTHttpManager.PTPostFileModel("file", DateTool.getTimestampFromSystemMillion() + ".jpg", new File(imgs.get(0))));
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(ContantValue.F_UploadFile, new PTPostObject(), files, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                PTDialogProfig.dissMissDialog(getActivity());
                // On success the URL read from the result's "file_url" is broadcast before
                // pop(true) closes the page; any other error code only shows the server message
                // and keeps the page for another try.
                if (model.getErrorcode() == 0) {
                    broadcast(IA_CertUrl, 0, JsonTree.getOneString(model.getResult(), "file_url"));
                    PTTools.toast(getActivity(), "上传图片成功");
                    pop(true);
                } else {
                    PTTools.toast(getActivity(), model.getErrormessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PTDialogProfig.dissMissDialog(getActivity());
                PTTools.toast(getActivity(), "网络错误");
            }
        });
    }
}
