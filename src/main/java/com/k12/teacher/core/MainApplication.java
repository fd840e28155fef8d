/*
 * Android application startup that clears cached images, sets up the HTTP helper and debug flag,
 * and configures the shared image loader with a disk cache before publishing the static instance
 * and running the base class's onCreate. It then initialises Umeng share and login, registers for
 * Umeng push, and logs the Umeng meta-data keys. Per-process setup happens in onInit, where only
 * the main process builds mInfo; onTerminate releases it.
 */
package com.k12.teacher.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.k12.teacher.service.UmengNotificationService;
import com.k12.teacher.utils.PTTools.PTGetImgTool;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PTTools.PhoneInfo;
import com.k12lib.afast.log.Logger;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;

import z.db.ShareDB;
import z.ext.frame.ZBaseApp;

public class MainApplication extends ZBaseApp {

	protected final static String TAG = MainApplication.class.getSimpleName();

	/**
	 * Set in onCreate before super.onCreate, so code reached from the base class's startup can
	 * already use getApplication; it is null until then.
	 */
	public static MainApplication mApplication = null;

	public static Context getApplication() {
		return mApplication;
	}

	private MainProcInfo mInfo = null;

	public void onCreate() {
		//清除图片缓存
		PTGetImgTool.deleteCacheImages();
		PTHttpManager.initOkHttpUtil();
		// The debug flag comes from whether the installed APK is debuggable.
		PTTools.isDebugTest = PhoneInfo.isApkDebugable(this);

		/**
		 * 初始化图片加载器
		 */

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.resetViewBeforeLoading(true) // 加载前重置视图
				.build();
		// The cache directory comes from PTGetImgTool; 50 * 1024 * 1024 is 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCacheSize(50 * 1024 * 1024)	// 缓存50M
				.diskCacheFileCount(100)	// 缓存文件100
				.diskCache(new UnlimitedDiskCache(new File(PTGetImgTool.getImageLoadCachePath())))
				.defaultDisplayImageOptions(options)
				.build();
		// The ImageLoader singleton must be initialised before any image is displayed, so this
		// happens at startup.
		ImageLoader.getInstance().init(config);// 初始化

		mApplication = this;
		super.onCreate();

		// initUmShareLogin runs UMConfigure.init before initUmengPush registers the push agent.
		initUmShareLogin();//umshare login
		initUmengPush();
		printUmengKey();
	}
	
	@Override
	protected void onInit(String myPkg, String procName) {
		// Only the main process, or a call with a null procName, builds mInfo; other
		// processes leave it null, so onTerminate skips uninit there.
		if (null != procName && !myPkg.equals(procName)) {
			// 进程名和要运行的进程名不相同
			if (procName.equals(myPkg + ":pushservice")) {
				// remote push process
				super.onInit(myPkg,myPkg);
				 
			} else {
				super.onInit(myPkg,procName);
			}
		} else {
			super.onInit(myPkg,procName);
			mInfo = new MainProcInfo();
			mInfo.init(this);
		}
	}


	public void initUmengPush() {
		PushAgent pushAgent = PushAgent.getInstance(this);

		pushAgent.setDebugMode(false);

		pushAgent.setResourcePackageName("k12");

//sdk开启通知声音
		pushAgent.setNotificationPlaySound(1);

// 注册推送服务
		pushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回device token
				PTTools.loge(TAG,"register device token umeng_id: " + deviceToken);

				ShareDB.Sec statdb = new ShareDB.Sec("autoparams");
				// Loading first keeps the section's other keys when it is saved again.
				statdb.load();
				statdb.put("push", deviceToken);
				statdb.save(false);
			}
			@Override
			public void onFailure(String s, String s1) {
				// A failure is only logged, so a token saved by an earlier success stays in
				// "autoparams".
				PTTools.loge(TAG,"register failed: " + s + " " + s1);
			}
		});
		
		pushAgent.setPushIntentServiceClass(UmengNotificationService.class);
	}

	public void initUmShareLogin() {
		//shareApi初始化
		UMShareAPI.get(this);

		//第三方服务SDK初始化
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APPKEY");
		//开启友盟日志
		UMConfigure.setLogEnabled(true);


		PlatformConfig.setWeixin("YOUR_WEIXIN_APPID", "YOUR_WEIXIN_APPSECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APPID", "YOUR_QQ_APPKEY");

	}

	public void onTerminate() {
		// mInfo is null in non-main processes; clearing it stops a second call from running uninit
		// twice.
		if (null != mInfo) {
			mInfo.uninit();
			mInfo = null;
		}
		super.onTerminate();
	}
	
	public void printUmengKey(){
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// 密钥本身不写入日志
			String secret = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");
			// The secret is masked, so a present secret logs as "UMENG_MESSAGE_SECRET=***" and a
			// missing one as "null".
			String msg = "UMENG_APPKEY="+appInfo.metaData.getString("UMENG_APPKEY") + "\n UMENG_MESSAGE_SECRET="+(secret != null ? "***" : null);
			Logger.d(msg);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, only the stack trace is printed and nothing is logged.
			e.printStackTrace();
		}
	}
	
}
