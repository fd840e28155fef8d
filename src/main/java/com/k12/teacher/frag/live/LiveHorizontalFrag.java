package com.k12.teacher.frag.live;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.k12.teacher.R;
import com.k12.teacher.bean.school.StudentBean;
import com.k12.teacher.bean.school.XTBean;
import com.k12.teacher.bean.subscribe.TeacherBean;
import com.k12.teacher.common.ContantValue;
import com.k12.teacher.core.IAct;
import com.k12.teacher.core.TitleFrag;
import com.k12.teacher.frag.school.MediaPlayerController;
import com.k12.teacher.frag.school.RewardFrag;
import com.k12.teacher.pay.InputPayPwdFrag;
import com.k12.teacher.utils.PTTools.ObjNetData;
import com.k12.teacher.utils.PTTools.PTHttpManager;
import com.k12.teacher.utils.PTTools.PTPostObject;
import com.k12.teacher.utils.PTTools.PTTools;
import com.k12.teacher.utils.PlayUtil;
import com.k12lib.afast.utils.NetUtil;

import okhttp3.Call;

import z.frame.BaseFragment;
import z.frame.JsonTree;
import z.media.BaseLis;
import z.media.IMedia;

/***
 * 横竖屏显示
 */
public class LiveHorizontalFrag extends TitleFrag implements IAct, IMedia.ILis {
	public static final int FID = 10900;

	/** 打赏按钮 */
	private ImageView mIvReward;
	/** 举手按钮 */
	private ImageView mIvHand;
	/** 点赞按钮 */
	private ImageView mIvFabulous;
	/** 全屏按钮 */
	private ImageView mIvFull;

	/** 是录播，表示直播时录播的显示 */
	private SurfaceView mSfvPlay;
	/**
	 * Shown while playback is paused and hidden while it runs; showVideoTitle and onPause switch
	 * it.
	 */
	private ImageView mIvPause;
	private View mIvPlay;
	/** 是否上传  */
	private boolean isUpload = false;
	private MediaPlayerController mPlayer;
	private MediaPlayer mAudioPlay;
	/** 是否正在播放音频 */
	private boolean isAudioPlaying = false;
	/**
	 * Receives the "video" state callbacks so onClick can read mState to decide between pause and
	 * resume.
	 */
	private BaseLis mInner = new BaseLis();
	/** 课程类型，5 为学堂 */
	private int mClassType = 0;
	/** 打赏数量 */
	private String mAmount;
	/** 课程id */
	private String mCourseId;
	/** 打赏密码 */
	private String mPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.frg_live_horizontal, null);
			setTitleText("学堂");
			initView();
			initData();
		}
		return mRoot;
	}

	private void initView() {
		mIvReward = (ImageView) findViewById(R.id.mIvReward);
		mIvHand = (ImageView) findViewById(R.id.mIvHand);
		mIvFabulous = (ImageView) findViewById(R.id.mIvFabulous);
		// mIvAudio is declared lower in the class but is bound here with the other buttons.
		mIvAudio = (ImageView) findViewById(R.id.mIvAudio);
		mIvFull = (ImageView) findViewById(R.id.mIvFull);
	}

	private void initData() {
		Bundle b = getArguments();
		// Without arguments, the class type stays 0, no actions are registered and no player is
		// created.
		if (b == null) {
			return;
		}
		mClassType = b.getInt("classType", 0);
		// 打赏数量
		registerLocal(RewardFrag.IA_Money);
		// 支付密码
		registerLocal(InputPayPwdFrag.IA_Password);
		// Only type 5 binds the surface and pause icon and starts playback; for other types
		// mSfvPlay and mIvPause stay null.
		if (mClassType == 5) {
			// 学堂
			initXTView();
			initXT(b);
		}
	}

	private void initXTView() {
		mSfvPlay = (SurfaceView) findViewById(R.id.mSfvPlay);
		mIvPause = (ImageView) findViewById(R.id.mIvPause);
		mIvReward.setVisibility(View.VISIBLE);
		mIvFabulous.setVisibility(View.VISIBLE);
	}

	/***学堂直播*/
	private XTBean.XTInfo mXTInfo;
	private StudentBean mStuBean;
	private TeacherBean mTeaBean;
	private int mRoleType = 0;
	/** 播放类型: 0视频 1音频 */
	private int mPlayType;
	private void initXT(Bundle b) {
		// The "data" argument is JSON; if parsing yields null, info, student, teacher and course
		// id all stay unset.
		XTBean xtBean = JsonTree.getObject(b.getString("data"), XTBean.class);
		mRoleType = b.getInt("type", 0);
		mPlayType = b.getInt("playType", 0);
		if (xtBean == null) {
			_log("xtBean == null");
			return;
		}
		mXTInfo = xtBean.xt_info;
		mStuBean = xtBean.student_info;
		mTeaBean = xtBean.teacher_info;
		if (mTeaBean != null) {
			// The teacher id is read before the mXTInfo check, so liking works even when course
			// info is missing.
			mTeacherId = mTeaBean.teacher_id;
		}
		if (mXTInfo == null) {
			_log("mXTInfo == null");
			return;
		}
		mCourseId = mXTInfo.course_id;
		// A playType other than 0 or 1 creates no player, and the tap, pause and destroy handlers
		// then do nothing.
		if (mPlayType == 0) {
			// 播放视频
			mPlayer = new MediaPlayerController();
			mPlayer.put(this, this);
			mPlayer.setSHolder(mSfvPlay.getHolder());
			// The "video" tag is what routes this player's state callbacks to the video branch of
			// onPlayStateChange.
			mPlayer.prepareVideo(mXTInfo.play_url, "video");
			mPlayer.resume();
		} else if (mPlayType == 1) {
			// 播放音频
			mAudioPlay = PlayUtil.play(mRoot.getContext(), mXTInfo.play_url, mcbBackplay, null);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mSfvPlay) {
			try {
				if (mPlayType == 0) {
					if (null == mPlayer) {
						_log("mPlayer = null");
						return;
					}
					// States 6 and 9 count as playing and 7 and 8 as paused; for example, a tap in
					// state 7 resumes and hides the pause icon.
					if (mInner.mState == 6 || mInner.mState == 9) {
						// 播放中，则暂停
						mPlayer.pause();
						isAudioPlaying = false;
						showVideoTitle(false);
					} else if (mInner.mState == 7 || mInner.mState == 8) {
						// 播放
						isAudioPlaying = true;
						mPlayer.resume();
						showVideoTitle(true);
					}
				} else if (mPlayType == 1) {
					if (null == mAudioPlay) {
						_log("mAudioPlay = null");
						return;
					}
					isAudioPlaying = !isAudioPlaying;
					if (isAudioPlaying) {
						mAudioPlay.pause();
						showVideoTitle(!isAudioPlaying);
					} else {
						mAudioPlay.start();
						showVideoTitle(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.mIvFull) {
			// 全屏
		} else if (id == R.id.mIvFabulous) {
			// 点赞
			httpZan();
		} else if (id == R.id.mIvReward) {
			// 打赏
			new BaseFragment.Builder(this, new RewardFrag()).add();
		} else {
			super.onClick(v);
		}
	}

	/** 打赏的Http */
	public static final int Http_Reward = FID + 2;
	/**
	 * Evaluates to 10903.
	 */
	private static final int Http_Zan = FID + 3;
	private String mTeacherId;
	/** 打赏 */
	private void httpReward() {
		// Without a network connection, only a toast is shown and no request is sent.
		if (!NetUtil.checkNet(getActivity())) {
			showShortToast(getResources().getString(R.string.net_error));
			return;
		}
		PTPostObject postObject = new PTPostObject();
		// Sends the class type, course id and the amount and password captured in handleAction;
		// fields not yet received are sent as null.
		postObject.addParams("course_type", mClassType).addParams("course_id", mCourseId).addParams("amount", mAmount).addParams("password", mPassword);
		PTHttpManager.getInstance().postHttpData(ContantValue.F_Reward, postObject, new ObjNetData<String>() {
			@Override
			public void onResponse(ObjNetData.NetModel<String> response) {
				// Error code 0 means success; any other code shows the server's message.
				if (response.getErrorcode() == 0) {
					PTTools.toast(getActivity(), "打赏成功");
				} else {
					PTTools.toast(getActivity(), response.getErrormessage());
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				PTTools.toast(getActivity(), "网络错误");
			}
		});
	}

	/**点赞*/
	private void httpZan() {
		if (!NetUtil.checkNet(getActivity())) {
			showShortToast(getResources().getString(R.string.net_error));
			return;
		}
		PTPostObject postObject = new PTPostObject();
		// The only parameter is the teacher id taken from teacher_info in initXT.
		postObject.addParams("teacher_id", mTeacherId);
		PTHttpManager.getInstance().postHttpData(ContantValue.F_ZanTeacher, postObject, new ObjNetData<String>() {
			@Override
			public void onResponse(ObjNetData.NetModel<String> response) {
				if (response.getErrorcode() == 0) {
					PTTools.toast(getActivity(), "点赞成功");
				} else {
					PTTools.toast(getActivity(), response.getErrormessage());
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				PTTools.toast(getActivity(), "网络错误");
			}
		});
	}

	@Override
	public void handleAction(int action, int arg, Object data) {
		if (action == RewardFrag.IA_Money) {
			// 打赏数量
			mAmount = (String) data;
		} else if (action == InputPayPwdFrag.IA_Password) {
			// 支付密码
			mPassword = (String) data;
			// Receiving the password is what fires the request, so the amount should arrive first
			// or null is posted.
			httpReward();
		}
		// Every action is also passed to the parent, including the two handled here.
		super.handleAction(action, arg, data);
	}

	private ImageView mIvAudio;

	/**
	 * Starts the given player, printing rather than throwing any exception.
	 */
	private void initProgressBar(MediaPlayer player) {
		try {
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PlayUtil calls play when the audio is ready, which starts mAudioPlay, and calls stop when
	 * playback ends, which stops the stream and clears the playing flag.
	 */
	private PlayUtil.ILPlay mcbBackplay = new PlayUtil.ILPlay() {
		@Override
		public void play(MediaPlayer player, Object obj) {
			if (mAudioPlay != null) {
				initProgressBar(mAudioPlay);
			}
		}

		@Override
		public void stop(Object obj, int mode) {
			audioPlay(false, false);
			if (isAudioPlaying) {
				isAudioPlaying = false;
				return;
			}
		}
	};

	/**
	 * With play true it restarts the stream from mXTInfo.play_url, which needs mXTInfo set;
	 * otherwise it calls PlayUtil.stopAndUpload(true) and clears the flag.
	 */
	private void audioPlay(boolean play, boolean must) {
		if (mRoot == null) {
			return;
		}
		if (play) {
			mAudioPlay = PlayUtil.play(mRoot.getContext(), mXTInfo.play_url, mcbBackplay, null);
			isAudioPlaying = true;
		} else {
			PlayUtil.stopAndUpload(true);
			isAudioPlaying = false;
		}
	}

	@Override
	public boolean onPlayStateChange(String tag, int state) {
		_log("onPlayStateChange," + tag + "," + state);
		// Tags are routed by prefix: "l" sets mIvPlay selected only in state 6, "r" is ignored,
		// and "video" is passed to mInner.
		if (!TextUtils.isEmpty(tag)) {
			if (tag.startsWith("l")) {
				if (state == 6) {
					mIvPlay.setSelected(true);
				} else {
					mIvPlay.setSelected(false);
				}
			} else if (tag.startsWith("r")) {
				
			} else if (tag.equals("video")) {
				// 视频播放
				mInner.onPlayStateChange(tag, state);
				// State 4 asks for the download error display; state 8 shows the pause icon only
				// when isUpload is set.
				if (state == 4) {
					showDownErr(true);
				} else if (state == 8) {
					if (isUpload) {
						showVideoTitle(false);
					}
				}
			}
		}
		return false;
	}

	private void showDownErr(boolean show) {
	}

	/**
	 * true hides the pause icon (playing); false shows it (paused).
	 */
	private void showVideoTitle(boolean show) {
		if (show) {
			mIvPause.setVisibility(View.GONE);
		} else {
			mIvPause.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onProgress(String tag, int cur, int buf, int total) {
		// Progress updates are ignored; false is returned as from onPlayStateChange.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the fragment pauses the active player and shows the pause icon, so playback does
		// not continue in the background.
		if (mPlayType == 0) {
			// 视频
			if (null != mPlayer) {
				mIvPause.setVisibility(View.VISIBLE);
				mPlayer.pause();
			}
		} else if (mPlayType == 1) {
			// 音频
			if (mAudioPlay == null) {
				return;
			}
			mIvPause.setVisibility(View.VISIBLE);
			mAudioPlay.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the player for the current play type; a null player is skipped.
		if (mPlayType == 0) {
			// 视频
			if (null != mPlayer) {
				mPlayer.stop();
			}
		} else if (mPlayType == 1) {
			// 音频
			if (mAudioPlay == null) {
				return;
			}
			mAudioPlay.stop();
		}
	}
}
