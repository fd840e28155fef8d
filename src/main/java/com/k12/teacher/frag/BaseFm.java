/*
 * Base fragment over TitleFrag that lazily builds one PTHttpManager tagged with this fragment and
 * offers postThenPop for simple form screens. postThenPop shows a progress dialog, posts the form,
 * and closes it on every reply; on errorcode 0 it toasts the given text and pops this screen,
 * otherwise it toasts the server message, or a fixed network-error text when the request fails.
 */
package com.k12.teacher.frag;

import android.os.Handler;

import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;

import okhttp3.Call;

public class BaseFm extends TitleFrag {
    public static final Handler h = new Handler();

    private BaseFm self;

    private PTHttpManager httpManager;

    /**
     * Created on first call and reused after, so every request made through it carries this
     * fragment as its tag.
     */
    public PTHttpManager getHttpManager() {
        if (httpManager == null) {
            httpManager = new PTHttpManager();
            httpManager.tag = this;
        }
        return httpManager;
    }

    /**
     * The first call stores this, so the result is always this fragment.
     */
    public BaseFm getSelf() {
        if (self == null) {
            self = this;
        }
        return self;
    }

    /**
     * Posts a form behind the progress dialog; on success shows done and closes this screen,
     * otherwise shows the gateway's message.
     */
    protected void postThenPop(String url, PTPostObject params, final String done) {
        PTDialogProfig.showProgressDialog(getActivity());
        getHttpManager().postHttpData(url, params, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                // Dismissed first in both callbacks so the dialog never stays up after a reply or
                // a failure.
                PTDialogProfig.dissMissDialog(getActivity());
                if (model.getErrorcode() == 0) {
                    PTTools.toast(getActivity(), done);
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
