/*
 * Base fragment that hands navigation to its host: when hosted by PTFragBaseActivity, pop and push
 * act on that activity's fragment stack, otherwise pop finishes the activity and pushFragment
 * opens PTSecondAct. Its HTTP manager is made on demand and cancelled in onStop, and LocalCenter
 * messages reach handleAction, which is empty here for subclasses to fill.
 */
package com.k12.teacher.activity.PTActivity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.k12.teacher.activity.PTSecondAct;
import com.k12.teacher.utils.PTTools.PTHttpManager;

import z.frame.LocalCenter;

/**
 * fragment的基类
 */
public class PTBaseFragment extends Fragment implements View.OnClickListener, LocalCenter.IReceiver {
	public final Handler h = new Handler();
	/** 数据填充标识 */
	public String jsonData;
	public View mRoot;
	public LocalCenter.Receiver mRecv;
	public String mName;
	/** 标示是否可以back看这里的变化是否有用 */
	protected boolean isCanGoBack = true;
	/** 网络 */
	private PTHttpManager manager;
	private PTBaseFragment self;
	
	public PTBaseFragment getSelf() {
		if (null == self) {
			self = this;
		}
		return self;
	}
	
	/**
	 * 网络管理者
	 * 
	 * @return
	 */
	public PTHttpManager getHttpManager() {
		if (null == manager) {
			manager = new PTHttpManager();
			// Tagged with the class name, so every instance of one fragment class shares a tag.
			manager.tag = getClass().getName();
		}
		return manager;
	}
	
	@Override
	public void onClick(View v) {}
	
	///// fragment的出栈入栈操作
	
	public void pop() {
		pop(false);
	}
	
	public void pop(boolean finishActivity) {
		if (getActivity() instanceof PTFragBaseActivity) {
			((PTFragBaseActivity) getActivity()).pop(finishActivity);
		} else {
			// Outside PTFragBaseActivity the activity is finished whatever finishActivity says.
			getActivity().finish();
		}
		
	}
	
	public void push(PTBaseFragment fragment, String json) {
		if (getActivity() instanceof PTFragBaseActivity) {
			((PTFragBaseActivity) getActivity()).pushFragment(fragment, json);
		}
	}
	
	public void pushFragment(PTBaseFragment fragment, boolean isAnimated, String json) {
		if (getActivity() instanceof PTFragBaseActivity) {
			((PTFragBaseActivity) getActivity()).pushFragment(fragment, isAnimated, json);
		} else {
			Intent intent = new Intent(getActivity(), PTSecondAct.class);
			intent.putExtra("data", json);
			intent.putExtra("fragmentId", "kFID");
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Only the requests are cancelled; the manager object is kept and reused after the
		// fragment restarts.
		getHttpManager().cancel();
	}
	
	public void onBackPressed() {
		// PTFragBaseActivity calls this for the top fragment on a back press; by default one
		// fragment is popped.
		pop();
	}
	
	///////////////////////广播注册和广播接受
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
		handleAction(msg.cmd, msg.arg, msg.size() > 0 ? msg : msg.extra);
	}
	
	/**
	 * 发广播事件
	 * 
	 * @param cmd
	 * @param arg
	 * @param localObj
	 */
	public static void broadcast(int cmd, int arg, Object localObj) {
		LocalCenter.send(cmd, arg, localObj);
	}
	
	/** 处理广播传来的信息 **/
	public void handleAction(int cmd, int arg, Object obj) {}
	
}
