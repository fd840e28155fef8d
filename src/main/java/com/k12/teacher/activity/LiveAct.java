/*
 * Hosts a live-class page. It reads a JSON string ("data") and classType from the intent and
 * finishes if either the intent or the string is missing. Otherwise it listens for network
 * changes, calls pauseMusic, and pushes LiveHorizontalFrag (classType 5, after switching to
 * landscape fullscreen) or LiveFrag, with those values as arguments. A network notice of type 0
 * shows a toast and dismisses the dialog, and the fragments' rotate command flips the orientation.
 * onDestroy removes the listener.
 */
package com.k12.teacher.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.k12.teacher.R;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.ListenReceiver;
import com.k12.teacher.frag.live.LiveFrag;
import com.k12.teacher.frag.live.LiveHorizontalFrag;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.utils.PTTools.PTGetImgTool;

import java.util.Observable;
import java.util.Observer;

import z.ext.frame.NotifyCenter;
import z.frame.BaseFragment;

/**
 *
 * 直播间
 */
public class LiveAct extends BaseActivity implements IAct, Observer {

    private String mBeanJsonStr;
    private BaseFragment mLiveFrag;

    /**
     * False means portrait. rotatScreen flips it after applying the other mode, so it always names
     * the orientation just requested; for example, classType 5 leaves it true.
     */
    private boolean isHorizontal = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cnt);
        mCntId = R.id.scr_cnt;
        initData();
    }
    private void rotatScreen() {
        if (!isHorizontal) {
            //下面这段代码，是实现横屏操作
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            //退出全屏/横屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        isHorizontal = !isHorizontal;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // An empty or missing data string finishes before the network listener is registered.
        mBeanJsonStr = intent.getStringExtra("data");
        int classType = intent.getIntExtra("classType",0);

        if (TextUtils.isEmpty(mBeanJsonStr)) {
            finish();
            return;
        }

        NotifyCenter.register("network_changed", this);
        ListenReceiver.pauseMusic(this,0);

        Bundle bundle = new Bundle();
        bundle.putInt("classType",classType);
        // Only classType 5 also passes playType (default 0) and starts in landscape fullscreen;
        // every other type stays portrait.
        if (classType == 5) {
            //需横屏
            rotatScreen();
            mLiveFrag = new LiveHorizontalFrag();
            bundle.putInt("playType",intent.getIntExtra("playType",0));
        }else {
            mLiveFrag = new LiveFrag();
        }
        // The raw JSON string goes to both page types under the same key.
        bundle.putString("data",mBeanJsonStr);
        mLiveFrag.setArguments(bundle);
        pushFragment(mLiveFrag, 0);
    }


    @Override
    public void update(Observable observable, Object data) {
        // Data must be an int array with at least two entries. Index 1 holds the type, and only
        // type 0 gets the network-lost toast; other types are ignored.
        if (data == null || !(data instanceof int[])) return;

        int[] array = (int[]) data;
        if (array.length < 2) return;

        switch (array[1]) //type
        {
            case 0:
                showShortToast("网络断开了，请检查网络");
                PTDialogProfig.dissMissDialog(self, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotifyCenter.unregister("network_changed", this);
    }

    @Override
    public int onActMsg(int cmd, Object oj, int type, Object oj2) {
        switch (cmd) {
            case LiveFrag.IA_RotatScreen:
                _log("旋转屏幕 >>>");
                // This command from the fragments toggles between landscape fullscreen and
                // portrait.
                rotatScreen();
                break;
            default:
                super.onActMsg(cmd, oj, type, oj2);
                break;
        }
        return 1;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PTGetImgTool.onActivityResult(requestCode, resultCode, data))
            return;
    }
}
