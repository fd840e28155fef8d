package com.k12.teacher.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import z.frame.BaseFragment;

/** Ties an input field to its clear button: the button shows while there is text and empties it. */
public class EditListener implements TextWatcher, View.OnClickListener {
    /** sent to the fragment on each change: arg 0 with text, 1 when empty */
    public static final int IA_Input = 11501;
    private EditText mEdit;
    private View mClear;
    private BaseFragment mFrag;

    public void init(View root, int editId, int clearId) {
        mEdit = (EditText) root.findViewById(editId);
        mClear = root.findViewById(clearId);
        mEdit.addTextChangedListener(this);
        if (mClear != null) {
            mClear.setOnClickListener(this);
        }
        afterTextChanged(mEdit.getText());
    }

    /** The fragment hears of each change as IA_Input. */
    public void setFragmet(BaseFragment frag) {
        mFrag = frag;
    }

    public String getTrimString() {
        return mEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        mEdit.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mClear != null) {
            mClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (mFrag != null) {
            mFrag.handleAction(IA_Input, s.length() > 0 ? 0 : 1, s.toString());
        }
    }
}
