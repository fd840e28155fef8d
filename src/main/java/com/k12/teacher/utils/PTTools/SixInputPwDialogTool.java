package com.k12.teacher.utils.PTTools;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.k12.teacher.R;
import com.k12.teacher.view.PTView.PTDialogView;
import com.k12lib.afast.utils.MD5Utils;

/**
 * The pay password panel: six digits end the input (handed on as their MD5, as the gateway keeps
 * the pay password); "忘记密码" goes to the listener.
 */
public class SixInputPwDialogTool {
    public interface SixPwInPutListener {
        void pwBtnClick();

        void sixPwEnd(String pw);
    }

    /** Wires the panel in view; done runs after the six digits or a cancel. */
    public static void bind(View view, final SixPwInPutListener listener, final Runnable done) {
        final EditText et = (EditText) view.findViewById(R.id.mEtSixPw);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 6) {
                    String pw = MD5Utils.encode(s.toString());
                    done.run();
                    listener.sixPwEnd(pw);
                }
            }
        });
        view.findViewById(R.id.mTvForget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done.run();
                listener.pwBtnClick();
            }
        });
        view.findViewById(R.id.mTvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done.run();
            }
        });
    }

    public static void showSixInputPwDialog(Activity activity, SixPwInPutListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.input_six_pwd, null);
        final PTDialogView dialog = new PTDialogView(activity);
        bind(view, listener, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        dialog.showDialog(view);
    }
}
