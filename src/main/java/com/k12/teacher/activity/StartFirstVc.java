/*
 * Splash screen that shows the app's versionName, then after 2000 ms compares the stored
 * versionCodeKey with the installed versionCode: a match opens HomeAct, a mismatch stores the new
 * code and opens the StartAct guide.
 */
package com.k12.teacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.k12.teacher.R;
import com.k12.teacher.bean.UserBean;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.main.TabHomeFrag;
import com.k12.teacher.utils.PTTools.PhoneInfo;

/**
 * 第一次加载的界面
 * 
 */
public class StartFirstVc extends BaseActivity {
	/** 版本号 */
	TextView verSView;
	Handler h = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_first_vc);
		verSView = (TextView) findViewById(R.id.verTextView);
		final PackageInfo infor = PhoneInfo.getPackageData(self);
		verSView.setText("v" + infor.versionName);
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The preferences file is named after the package.
				SharedPreferences preferences = self.getSharedPreferences(self.getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				int versionCode = infor.versionCode;
				// A missing key reads as 0; for example, stored 4 and installed 5 shows the guide
				// once and stores 5, so the next launch goes to HomeAct.
				if (preferences.getInt("versionCodeKey", 0) == versionCode) {
					UserBean user = IUser.Dao.getUser();
					// A stored user with a token opens HomeAct with kFID FID_PUT_ON_TOP, otherwise with
					// 12000.
					if (null != user && null != user.token) {
						Intent intent = new Intent(self, HomeAct.class);
						intent.putExtra("kFID", TabHomeFrag.FID_PUT_ON_TOP);
						startActivity(intent);
						finishNoAnim();
					} else {
						Intent intent = new Intent(self, HomeAct.class);
						intent.putExtra("kFID", 12000);
						startActivity(intent);
						finishNoAnim();
					}
				} else {
					editor.putInt("versionCodeKey", versionCode);
					editor.commit();
					Intent intent = new Intent(self, StartAct.class);
					startActivity(intent);
				}
				// Runs on both branches, so the splash closes whichever screen it opened.
				finishNoAnim();
			}
		}, 2000);
	}
	
}
