/*
 * Base activity for screens that tracks whether it is in the foreground, builds an HTTP manager on
 * demand and cancels it on destroy, and pairs each start, finish and back press with a slide
 * animation. Events from the LocalCenter bus (onReceive) and delayed Handler messages
 * (commitAction, then handleMessage) both end in handleAction, which subclasses override.
 * initBunldeData runs inside onCreate and initSubViews runs from setContentView, so subclasses
 * fill these hooks rather than call them.
 */
package com.k12.teacher.activity.PTActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.k12.teacher.R;
import com.k12.teacher.activity.HomeAct;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTGetImgTool;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PublicTool;

import z.frame.LocalCenter;

/**
 * activity 基类
 * 
 */
public class PTBaseActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback, LocalCenter.IReceiver {
	public PTBaseActivity self;
	/**
	 * True between onResume and onPause; handleAction checks it so only the visible activity
	 * redirects to HomeAct.
	 */
	public boolean isSelfOnTop;
	public LocalCenter.Receiver mRecv;
	/**
	 * h calls back handleMessage, so the events commitAction sends reach handleAction.
	 */
	protected Handler h = new Handler(Looper.getMainLooper(), this);
	private PTHttpManager httpManager;// 网络请求
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		// Runs after self is set and before a subclass's own onCreate body, so extras can be read
		// before setContentView triggers initSubViews.
		initBunldeData(savedInstanceState);
		// Every activity listens for an ended token or a missing user and opens HomeAct with
		// kFID 12000 only while it is in the foreground.
		registerLocal(PublicTool.NoUserKey);
		registerLocal(PublicTool.TokenFaildKey);
	}
	
	/**
	 * The base version reacts only to the two login keys; a subclass that overrides this without
	 * calling super keeps the redirect only by repeating it.
	 */
	public void handleAction(int what, int arg, Object obj) {
		switch (what) {
		case PublicTool.TokenFaildKey:
		case PublicTool.NoUserKey:
			if (isSelfOnTop) {
				Intent intent = new Intent(self, HomeAct.class);
				intent.putExtra("kFID", 12000);
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Called after super.setContentView so findViewById inside initSubViews sees the inflated
		// layout; only this int overload triggers it.
		initSubViews();
	}
	
	/**
	 * 初始化参数<br/>
	 * 在onCreate回调中调用，此时上下文activity已经初始化
	 * 
	 */
	public void initBunldeData(Bundle savedInstanceState) {}
	
	/**
	 * 子布局初始化<br/>
	 * 在初始化时调用{@link #setContentView(int)}时会自动调用，请勿手动调用
	 * 
	 */
	public void initSubViews() {}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 网络管理者
	 * 
	 * @return
	 */
	public PTHttpManager getHttpManager() {
		if (null == httpManager) {
			httpManager = new PTHttpManager();
			httpManager.tag = self;
		}
		return httpManager;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isSelfOnTop = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isSelfOnTop = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 网络请求取消
		getHttpManager().cancel();
		// 取消对话框
		PTDialogProfig.dissMissDialog(self);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		setOverridePendingTransition();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		setOverridePendingTransition();
	}
	
	private void setOverridePendingTransition() {
		overridePendingTransition(R.anim.show_from_right_left, R.anim.hide_from_right_left);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.show_from_left_right, R.anim.hide_from_left_right);
	}
	
	public void finishNoAnim() {
		finish();
		// The later overridePendingTransition call wins, so (0,0) replaces the slide that finish
		// just set.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 设置返回动画
		overridePendingTransition(R.anim.show_from_left_right, R.anim.hide_from_left_right);
	}
	
	public void onBackPressedNoAnim() {
		super.onBackPressed();
		// super skips this class's and subclasses' onBackPressed, including PTFragBaseActivity's
		// fragment routing; only the exit slide remains.
		overridePendingTransition(0, R.anim.hide_from_left_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (PTGetImgTool.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
	}
	
	///////////////////广播接收器设置和监听方法
	public LocalCenter.Receiver registerLocal(int cmd) {
		if (null == mRecv) {
			mRecv = new LocalCenter.Receiver(this);
		}
		return mRecv.register(cmd);
	}
	
	public LocalCenter.Receiver unregisterLocal(int cmd) {
		if (null != mRecv) {
			mRecv.unregister(cmd);
		}
		return mRecv;
	}
	
	@Override
	public void onReceive(LocalCenter.Receiver r, LocalCenter.Msg msg) {
		// A Msg with items (size() > 0) is passed whole as obj; otherwise only its extra is.
		handleAction(msg.cmd, msg.arg, msg.size() > 0 ? msg : msg.extra);
	}
	
	/**
	 * 发出广播
	 * 
	 * @param cmd
	 * @param arg
	 * @param localObj
	 */
	public static void broadcast(int cmd, int arg, Object localObj) {
		LocalCenter.send(cmd, arg, localObj);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		handleAction(msg.what, msg.arg1, msg.obj);
		return true;
	}
	
	/**
	 * 延迟提交一个事件
	 * 
	 * @param what
	 * @param arg
	 * @param obj
	 * @param delay
	 * @return
	 */
	public int commitAction(int what, int arg, Object obj, int delay) {
		if (h == null) {
			h = new Handler(Looper.getMainLooper(), this);
		}
		// arg travels as arg1 with arg2 set to 0, matching how handleMessage unpacks it; delay is
		// in milliseconds. The returned what can be given to h.removeMessages to drop pending
		// events.
		h.sendMessageDelayed(Message.obtain(h, what, arg, 0, obj), delay);
		return what;
	}
	
}
