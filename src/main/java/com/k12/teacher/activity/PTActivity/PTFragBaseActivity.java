/*
 * Activity hosting a stack of PTBaseFragment screens in the view containerId, which a subclass
 * must set before the first push. fragModels mirrors the FragmentManager back stack: pushFragment
 * replaces the container's fragment and appends a model, pop pops one transaction and drops the
 * last model, and a back press goes to the top fragment, whose default onBackPressed calls pop
 * here. With one fragment left, pop finishes the activity.
 */
package com.k12.teacher.activity.PTActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.k12.teacher.R;
import com.k12.teacher.activity.HomeAct;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PublicTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承Activity 包含fragment的fragment基类 此Activity应是单独一页(一般点击一个itcem即进入次了类 子类所有的Fragment应继承自 PTBaseFragment)
 */
public class PTFragBaseActivity extends PTBaseActivity {
	/** 所有的Fragment */
	private final List<PTFragModel> fragModels = new ArrayList<PTFragModel>();
	/** fragment的container容器id */
	protected int containerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * FragModels的封装类
	 * 
	 */
	public static class PTFragModel {
		/**
		 * Read by onBackPressed to send back presses to the top screen.
		 */
		PTBaseFragment fragment;
		
		public PTFragModel() {
			super();
		}
		
		public PTFragModel(PTBaseFragment fragment) {
			super();
			this.fragment = fragment;
		}
		
	}
	
	/**
	 * 获取当前页展示的Fragment
	 * 
	 * @return
	 */
	public PTFragModel getCurrentFg() {
		// Top of the stack is the last element; null when nothing was pushed.
		if (fragModels.size() > 0) {
			return fragModels.get(fragModels.size() - 1);
		}
		return null;
	}
	
	/**
	 * 显示Fragment
	 * 
	 * @param fragment
	 * @param json
	 *            数据
	 */
	public void pushFragment(PTBaseFragment fragment, String json) {
		pushFragment(fragment, true, json);
	}
	
	/**
	 * 显示Fragment
	 * 
	 * @param fragment
	 * @param isAnimated
	 *            是否展示动画
	 * @param json
	 *            数据
	 */
	public void pushFragment(Fragment fragment, boolean isAnimated, String json) {
		pushFragment(fragment, isAnimated, json, false);
	}
	
	/**
	 * 显示Fragment
	 * 
	 * @param fragment
	 * @param isAnimated
	 *            是否展示动画
	 * @param json
	 *            数据
	 * @param isRemoveCurrent
	 *            是否移除当前的							加约束：事务必须不设回退即addToBackKStack不设添加
	 */
	public void pushFragment(Fragment fragment, boolean isAnimated, String json, boolean isRemoveCurrent) {
		if (fragment instanceof PTBaseFragment) {
			PTBaseFragment baseFrg = (PTBaseFragment) fragment;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (isAnimated) {
				// The last two animations play when this transaction is popped off the back stack.
				transaction.setCustomAnimations(R.anim.show_from_right_left, R.anim.hide_from_right_left, R.anim.show_from_left_right, R.anim.hide_from_left_right);
			}
			transaction.replace(containerId, fragment, null);
			
			if (isRemoveCurrent == false) {// 不移动当前页则添加回退栈
				transaction.addToBackStack(null);
			} else {// 移动当前页则更新model
				// Replacing the current screen drops its model and appends the new one, so the
				// size stays the same: [A, B] pushed with C becomes [A, C].
				if (fragModels.size() > 0) {
					fragModels.remove(fragModels.size() - 1);
				}
			}
			// Allows a push after onSaveInstanceState without throwing, at the cost of this
			// transaction possibly not being restored.
			transaction.commitAllowingStateLoss();
			baseFrg.jsonData = json;
			PTFragModel model = new PTFragModel(baseFrg);
			fragModels.add(model);
		} else {
			PTTools.toast(self, fragment.getClass().getName() + "   不是PTBase");
		}
	}
	
	/**
	 * pop出一个
	 */
	public void pop() {
		pop(false);
	}
	
	/**
	 * pop出一个
	 * 
	 * @param popAll
	 *            是否一次性pop掉所有
	 */
	public void pop(boolean popAll) {
		if (popAll) {// 全部弹出
			finish();
		} else {// 逐个弹出
			// Example: [A, B, C] becomes [A, B] and the manager pops C's transaction; [A] alone
			// finishes the activity instead.
			if (fragModels.size() > 1) {
				FragmentManager manager = getSupportFragmentManager();
				if (manager.getBackStackEntryCount() > 0) {// popBackStack出栈时展示动画
					manager.popBackStack();
				}
				fragModels.remove(fragModels.size() - 1);// 出栈
			} else {// 只有一个则关闭
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// 由顶层fragment回调
		if (fragModels.size() > 0) {
			fragModels.get(fragModels.size() - 1).fragment.onBackPressed();
		} else {
			// An empty stack falls back to PTBaseActivity's back press with its slide.
			super.onBackPressed();
		}
	}
	
	///////////////////////返回监听
	@Override
	public void handleAction(int cmd, int arg, Object obj) {
		// Repeats the base redirect instead of calling super.
		switch (cmd) {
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
	
}
