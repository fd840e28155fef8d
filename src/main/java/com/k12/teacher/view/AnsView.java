/*
 * Adds a horizontal bar to the owning fragment's page with a picture button, a text field and a
 * send button, and passes what the user sends to that fragment through handleAction. A text
 * message needs only the trimmed field text. A picture goes through PTGetImgTool first: its first
 * chosen path is measured, posted as a multipart file, and only a zero error code turns the
 * returned URL into a message. Any failure shows a toast and sends nothing.
 */
package com.k12.teacher.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briledex.ViewMgr;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.frag.live.LiveMsgFrag;
import com.k12.teacher.utils.PTTools.DateTool;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTGetImgTool;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import z.frame.BaseFragment;
import z.frame.JsonTree;

/**
 * The chat input bar at the bottom of the live chat: text goes to the page as IA_Msg_Text; a picture
 * is uploaded (P/uploadFile) and goes as IA_Msg_Img with its URL and size.
 */
public class AnsView extends LinearLayout implements View.OnClickListener {
    private final BaseFragment mFrag;
    private final EditText mEdit;

    public AnsView(BaseFragment frag) {
        super(frag.getActivity());
        mFrag = frag;
        // These params assume a RelativeLayout parent, where ALIGN_PARENT_BOTTOM pins the bar to
        // the bottom edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);
        setBackgroundColor(0xFFEEEEEE);
        Button pic = new Button(getContext());
        pic.setText("图片");
        pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();
            }
        });
        mEdit = new EditText(getContext());
        mEdit.setHint("说点什么…");
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(this);
        addView(pic);
        // A width of 0 with weight 1 gives the field all the width left after the two buttons.
        addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(send);
    }

    /** The send button; clicks of the page's other views pass through here too and are ignored. */
    @Override
    public void onClick(View v) {
        // The picture button has its own listener, so in practice only the send button passes this
        // check.
        if (!(v instanceof Button) || v.getParent() != this) {
            return;
        }
        // Because the text is trimmed, input made only of spaces counts as empty: nothing is sent
        // and the field keeps what was typed.
        String text = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mEdit.setText("");
        mFrag.handleAction(LiveMsgFrag.IA_Msg_Text, 0, text);
    }

    private void pickPicture() {
        // The listeners are set on the PTGetImgTool class, so each tap replaces whatever listener
        // was registered before and the latest tap receives the result.
        PTGetImgTool.setCroplistener(null);
        PTGetImgTool.setGetlistener(new PTGetImgTool.PTGetImgListener() {
            @Override
            public void getDefaultImg(List<String> imgs) {
            }

            @Override
            public void getComImg(List<String> imgs) {
                // Only the first chosen path is uploaded, and an empty list does nothing.
                if (!imgs.isEmpty()) {
                    upload(imgs.get(0));
                }
            }
        });
        PTGetImgTool.getImg(mFrag.getActivity(), false);
    }

    /** Picture results reach the activity's PTGetImgTool; nothing is left for this view. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void upload(String path) {
        // With inJustDecodeBounds the decoder reads only the size and allocates no bitmap. If the
        // file can't be decoded, outWidth and outHeight are left at -1, and those values go into
        // the message.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        final int w = o.outWidth;
        final int h = o.outHeight;
        List<PTHttpManager.PTPostFileModel> files = new ArrayList<PTHttpManager.PTPostFileModel>();
        // The upload name is the current timestamp plus ".jpg" whatever the real format is, and it
        // is sent under the form field "file".
        files.add(new PTHttpManager.PTPostFileModel("file", DateTool.getTimestampFromSystemMillion() + ".jpg", new File(path)));
        PTHttpManager.getInstance().postHttpData(ContantValue.F_UploadFile, new PTPostObject(), files, new ObjNetData<String>() {
            @Override
            public void onResponse(NetModel<String> model) {
                // A non-zero error code shows the server's message and sends no message to the
                // page.
                if (model.getErrorcode() != 0) {
                    PTTools.toast(getContext(), model.getErrormessage());
                    return;
                }
                ViewMgr.Msg msg = new ViewMgr.Msg();
                // The URL comes from "file_url" in the result. The width and height were captured
                // before the request started, so the message carries the size of the local file.
                msg.text = JsonTree.getOneString(model.getResult(), "file_url");
                msg.w = w;
                msg.h = h;
                msg.type = 1;
                mFrag.handleAction(LiveMsgFrag.IA_Msg_Img, 0, msg);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure only shows a toast, and the picture is dropped.
                PTTools.toast(getContext(), "网络错误");
            }
        });
    }
}
