/*
 * Sets the trade password. The user enters it twice, both entries must be non-empty and equal, and
 * only their MD5 digest from MD5Utils is posted to the server. A zero errorcode calls pop(true);
 * any other code or a failed request shows a toast and leaves the page open. The network check
 * runs before the entries are read, so an offline tap reports the network even when the fields are
 * empty.
 */
package com.k12.teacher.frag.acc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k12.teacher.R;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.net.IKey;
import com.k12.teacher.utils.EditListener;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12lib.afast.utils.MD5Utils;
import com.k12lib.afast.utils.NetUtil;
import com.k12lib.afast.utils.StringUtil;

import okhttp3.Call;

import z.frame.DelayAction;

/** 设置密码界面 */
public class WalletSetPwdFrag extends TitleFrag implements IKey
{
	public static final int FID = 7200;
	private EditListener mPwd = new EditListener();
	private EditListener mPwdAgain = new EditListener();
	private DelayAction mDelay = new DelayAction();
	private String mPassword, mNewPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mRoot == null)
		{
			this.mRoot = inflater.inflate(R.layout.frg_set_pwd, null);
			setTitleText("设置密码");
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView()
	{
		mPwd.init(mRoot, R.id.edt_pwd, R.id.iv_pwd_x);
		mPwdAgain.init(mRoot, R.id.edt_new_pwd, R.id.iv_newpwd_x);
	}

	@Override
	public void onClick(View v)
	{
		// Every click, including those passed on to super.onClick, is ignored while mDelay reports
		// invalid.
		if (mDelay.invalid()) return;
		switch (v.getId())
		{
			case R.id.btn_save:
				//设置密码点击确定按钮
				startNewPassword();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/** 设置交易密码的接口 */
	private void startNewPassword()
	{
		if (!NetUtil.checkNet(getActivity()))
		{
			showShortToast("请检查你的网络状况~");
			return;
		}
		mPassword = mPwd.getTrimString();
		mNewPassword = mPwdAgain.getTrimString();

		if (StringUtil.isEmpty(mPassword) || StringUtil.isEmpty(mNewPassword))
		{
			showShortToast("输入的密码不能为空");
			return;
		}
		// String.equals compares exactly, so entries that differ only in letter case are rejected.
		if (!mPassword.equals(mNewPassword))
		{
			showShortToast("两次密码输入不一致");
			return;
		}

		// Both values are equal at this point, so hashing mNewPassword gives the same digest as
		// hashing mPassword.
		PTPostObject object = new PTPostObject()
				.addParams("password",MD5Utils.encode(mNewPassword));

		// The progress dialog opens only after validation passes, and both callbacks dismiss it.
		PTDialogProfig.showProgressDialog(getActivity());
		PTHttpManager.getInstance().postHttpData(ContantValue.F_SetTradePwd, object, new ObjNetData()
		{
			@Override
			public void onResponse(ObjNetData.NetModel response)
			{
				PTDialogProfig.dissMissDialog(getActivity());
				if (response.getErrorcode() == 0)
				{
					//界面跳转
					pop(true);
				} else {
					PTTools.toast(getActivity(), response.getErrormessage());
				}
			}
			@Override
			public void onError(Call request, Exception e, int id)
			{
				PTDialogProfig.dissMissDialog(getActivity());
				PTTools.toast(getActivity(), "网络错误");
			}
		});
	}

	private void initData()
	{}
}
