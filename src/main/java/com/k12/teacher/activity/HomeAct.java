/*
 * Single-container host for the main flow. The kFID extra picks the first page: splash, login,
 * home, or nothing. onActMsg moves from splash to the guide or home page, based on the stored
 * token and the auto-login check. onNewIntent reuses the running instance to show login or to
 * deliver extras to the home page. gotoHomeFrag sends a 1900 intent instead of pushing pages while
 * the activity is not resumed, and the local action 1902 leads back to login the same way.
 * Permission results, including the storage request made on API 23 and above, are passed on to the
 * current page.
 */
package com.k12.teacher.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.k12.teacher.R;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.UserLogin;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.frag.login.GuideFrag;
import com.k12.teacher.frag.login.LoginNewFrag;
import com.k12.teacher.frag.main.HomeFrag;
import com.k12.teacher.frag.main.SplashFrag;
import com.k12.teacher.frag.main.TabHomeFrag;
import com.k12.teacher.utils.PTTools.PTGetImgTool;

import java.util.ArrayList;
import java.util.List;

import z.frame.BaseAct;

public class HomeAct extends BaseActivity implements IAct{
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cnt);
        mCntId = R.id.scr_cnt;
        
        registerLocal(1902);
        
        onEnterCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 23)
			checkStorePermission(this);
    }

	/**
	 * 检测权限
	 *
	 * @param obj
	 *            接收结果的 activity
	 *
	 */
	private void checkStorePermission(Activity obj) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		String[] permissions;
		int REQUEST_CODE_STORE = 122;
		permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
		List<String> permissionList = new ArrayList<>();
		// Collects only the permissions not yet granted. If both are granted no request is made;
		// otherwise one request with code 122 asks for the missing ones.
		for (int i = 0; i < permissions.length; i++) {
			if (ActivityCompat.checkSelfPermission(obj, permissions[i]) != PackageManager.PERMISSION_GRANTED) {// 权限没有打开
				permissionList.add(permissions[i]);
			}
		}
		if (permissionList.size() > 0) {// 有权限没有通过
			ActivityCompat.requestPermissions(obj, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_STORE);
		}
	}
    protected void onEnterCreate(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated and the fragment manager brings
        // back its pages, so none is pushed here.
        if (savedInstanceState == null) {
            // A missing extra defaults to 1000, the splash page. 1001 and 1100 skip the splash and
            // go straight to the token check, while 1900 and unknown ids push nothing.
            int fid = getIntent().getIntExtra("kFID", 1000);
            switch (fid) {
            case 1000:
                pushFragment(new SplashFrag(), 0);
                break;
            case 1001:
            case 1100:
                onActMsg(SplashFrag.IA_Next, null, 0, null);
                break;
            case 12000:
                pushFragment(new LoginNewFrag(), 0);
                break;
            case TabHomeFrag.FID_PUT_ON_TOP:
                gotoHomeFrag();
                break;
            case 1900:
            	break;
            }
        }
    }
    


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (PTGetImgTool.onActivityResult(requestCode, resultCode, data))
    		return;
	}
    
    @Override
    public int onActMsg(int cmd, Object oj, int type, Object oj2) {
        switch (cmd) {
        case SplashFrag.IA_Next:
        	// With no stored token the guide page opens. With a token, checkAutoLogin chooses
        	// between the home page (through command 120) and the guide page.
        	if (TextUtils.isEmpty(IUser.Dao.getToken())) {
				pushFragment(new GuideFrag(), 0);
			} else {
				if (IUser.Dao.checkAutoLogin()) {
					onActMsg(120, null, 0, null);
				} else {
            		pushFragment(new GuideFrag(), 0);
            	}
			}
            break;
        case 120:
            gotoHomeFrag();
            break;
        default:
            super.onActMsg(cmd, oj, type, oj2);
            break;
        }
        // Every command returns 1, including those passed to the base class.
        return 1;
    }
    
    public void gotoHomeFrag() {
        // When resumed, the page stack is cleared and HomeFrag is pushed directly. Otherwise a
        // kFID 1900 intent is started, and if it arrives here through onNewIntent, the 1900 branch
        // shows or updates the home page.
        if (mIsResume) {
            popAll();
            HomeFrag frag = new HomeFrag();
            // The activity's own launch extras become the home page's arguments.
            frag.setArguments(getIntent().getExtras());
            pushFragment(frag, 0);
        } else {
            Intent in = new Intent(this, HomeAct.class);
            in.putExtra("kFID", 1900);
            startActivity(in);
        }
    }
    
    private void onLogout() {
        // Clears the page stack before the stored user, so no page from the old session stays
        // under the login page.
        popAll();
        UserLogin.clearUser();
        pushFragment(new LoginNewFrag(), 0);
    }
    
    private void onLogin() {
        popAll();
        UserLogin.clearUser();
        pushFragment(new LoginNewFrag(), 0);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The default of 0 matches no branch, so an intent without kFID changes nothing.
        int fid = intent.getIntExtra("kFID", 0);
        _log("onNewIntent >>> fid=" + fid);
        if (fid == 1100) {
            onLogout();
        } else if (fid == 12000) {
            onLogin();
        } else if (fid == 1900) {
            // An existing HomeFrag, found by its class name used as the tag, gets the new extras
            // through handleArgs. Without one, the stack is cleared and a new HomeFrag is pushed
            // with those extras.
            HomeFrag home = (HomeFrag) getSupportFragmentManager().findFragmentByTag(HomeFrag.class.getName());
            if (home != null) {
                home.handleArgs(intent.getExtras());
            } else {
                popAll();
                HomeFrag frag = new HomeFrag();
                frag.setArguments(intent.getExtras());
                pushFragment(frag, 0);
            }
        }
    }
    
    public static boolean fixOpen(Context c) {
        // Starts HomeAct with 1900 and returns true only when app.am finds no HomeAct. A false
        // result means one already exists and nothing was started.
        if (app.am.findActivity(HomeAct.class) == null) {
            Intent i = new Intent(c, HomeAct.class);
            i.putExtra("kFID", 1900);
            c.startActivity(i);
            return true;
        } else {
            return false;
        }
    }

	@Override
	public void handleAction(int cmd, int type, Object data) {
		switch (cmd) {
			case 1902:
				Intent in = new Intent(self,HomeAct.class);
				in.putExtra("kFID", 12000);
				// Unlike the base handler, this runs even when the activity is not on top, and the
				// super call still runs afterwards. onNewIntent(12000) replaces the pages itself.
				startActivity(in);
			break;
		}
		super.handleAction(cmd, type, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result on to the page on top, if any, so fragment pages receive results for
		// requests made through this activity.
		BaseAct.TransInfo ti = getCurrentFrag();
		if (ti != null) {
			ti.fg.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

}
