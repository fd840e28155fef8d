/*
 * Base for the app's activities. On create it stores itself in self, passes the saved bundle to
 * initBunldeData, and listens for the two local keys that end a session; when one arrives and this
 * activity is in front, it opens the login page in HomeAct. onResume and onPause track whether it
 * is in front, each setContentView is followed by initSubViews, and starting or finishing an
 * activity plays a slide animation. On destroy it cancels its HTTP manager, which is made on first
 * use, and dismisses its dialog.
 */
package com.k12.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.k12.teacher.R;
import com.k12.teacher.utils.PTTools.FileTool;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PublicTool;
import com.wq.photo.widget.PickConfig;

import java.io.File;

import z.frame.BaseAct;

public class BaseActivity extends BaseAct implements View.OnClickListener{
	public BaseActivity self;
	protected Handler h = new Handler();
	/**
	 * Only the activity in front reacts to the session-ending keys, so a stack of activities
	 * starts HomeAct once rather than once per activity.
	 */
	public boolean isSelfOnTop;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;

		// Runs after self is set and before a subclass's setContentView, so data read here is
		// ready when initSubViews runs.
		initBunldeData(savedInstanceState);

		registerLocal(PublicTool.NoUserKey);
		registerLocal(PublicTool.TokenFaildKey);
	}
	
	@Override
	public void handleAction(int cmd, int type, Object data) {
		switch (cmd) {
		case PublicTool.NoUserKey:
		case PublicTool.TokenFaildKey:
			if (isSelfOnTop) {
				Intent in = new Intent(self, HomeAct.class);
				// 12000 makes HomeAct open LoginNewFrag, either in onEnterCreate or in
				// onNewIntent, which replaces every page of HomeAct; so HomeAct itself is not popped.
				in.putExtra("kFID", 12000);
				startActivity(in);
				// HomeAct receives the new intent itself and so stays; any other activity calls
				// pop(false) so that only the login flow remains.
				if (!(self instanceof HomeAct))
					pop(false);
			}
			break;
		default:
			super.handleAction(cmd, type, data);
			break;
		}
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// Subclasses get initSubViews right after the layout is inflated, so views can be looked
		// up there.
		initSubViews();
	}

	/**
	 * 子类重写此方法初始化数据
	 * */
	public void initBunldeData(Bundle savedInstanceState) {

	}

	public void initSubViews() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			onBackPressed();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private PTHttpManager httpManager;
	public PTHttpManager getHttpManager() {
		// Made on first use and tagged with self; later calls return the same instance, so
		// onDestroy cancels the manager that requests went through.
		if (httpManager == null) {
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

		// If no request was ever made, getHttpManager creates a manager here just so cancel() has
		// a non-null target.
		getHttpManager().cancel();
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

	private void setOverridePendingTransition(){
		overridePendingTransition(R.anim.show_from_right_left, R.anim.hide_from_right_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.show_from_left_right, R.anim.hide_from_left_right);
	}

	public void finishNoAnim() {
		finish();
		// Called after finish(), so it replaces the slide-out animation that finish() set with
		// none.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.show_from_left_right, R.anim.hide_from_left_right);
	}

	public void onBackPressedNoAnim() {
		super.onBackPressed();
		// Skips the enter animation and keeps only the exit slide.
		overridePendingTransition(0, R.anim.hide_from_left_right);
	}

	public void deleteCacheImgs(){
		FileTool.delete(new File(PickConfig.getDealImagePath()));
	}

}
