/*
 * Runs a video player (AsynMediaPlayer) and an audio player (LocalMediaPlayer) as one unit. Both
 * report back through this controller's onPlayStateChange and onProgress, which keep them in step
 * and forward events to the base listener. A video is prepared first and held paused. Once audio
 * is playing and the video reaches state 5, onAllOk attaches the surface, sets the video volume,
 * seeks the video to mPos + mOffSet and the audio to mPos, and resumes both if mPlay is set.
 * Either player stopping or failing pauses both.
 */
package com.k12.teacher.frag.school;

import android.util.Log;
import android.view.SurfaceHolder;

import com.danikula.videocache.HttpProxyCacheServer;
import com.k12.teacher.core.FileCenter;

import java.io.File;

import z.frame.ICommon;
import z.media.BaseCntLis;
import z.media.BaseLis;
import z.media.IMedia;
import z.media.LocalMediaPlayer;
import z.util.MD5;

public class MediaPlayerController extends BaseCntLis implements SurfaceHolder.Callback
		,ICommon,IMedia
{
	private SurfaceHolder mSHolder;
	private int mPos;
	private String mVideoId;
	private String mAudioId;
	private int mCur;
	private AsynMediaPlayer mVideoPlayer;
	private LocalMediaPlayer mAudioPlayer;
	/**
	 * The video leads the audio by this many ms: the video seeks to mPos + mOffSet while the audio
	 * seeks to mPos.
	 */
	private int mOffSet;
	private int mStopPos = -1;
	private boolean mVideoV;
	/**
	 * Whether both players should run once ready; the play methods and resume set it, pause and
	 * stop clear it.
	 */
	private boolean mPlay = false;
	public boolean mDebug = false;
	private BaseLis mAudioLis;
	private File mCacheDir;
	/**
	 * One proxy shared by all instances, created on first use.
	 */
	private static HttpProxyCacheServer S_Proxy;

	protected void _log(String msg,Throwable t)
	{
		if(mDebug)
		{
			Log.e("MediaPlayerController:" + hashCode(),msg);
			if(t != null){t.printStackTrace();}
		}
	}

	public MediaPlayerController()
	{
		mAudioLis = new BaseLis();
		mVideoPlayer = new AsynMediaPlayer(app.ctx);
		mAudioPlayer = new LocalMediaPlayer();
		mVideoPlayer.setILis(this);
		mAudioPlayer.setILis(this);
		mCacheDir = FileCenter.getVideoDir();
		mVideoPlayer.mDebug = mDebug;
		mAudioPlayer.mDebug = mDebug;
	}

	public static HttpProxyCacheServer getProxy()
	{
		if(S_Proxy == null)
		{
			S_Proxy = new HttpProxyCacheServer.Builder(app.ctx)
					.cacheDirectory(new File(FileCenter.getCacheFileDir(),"videoCache"))
					.maxCacheFilesCount(20)
					.maxCacheSize(1024 * 1024 * 100)//bytes
					.build();
		}
		return S_Proxy;
	}
	public boolean prepareVideo(String url, String id)
	{
		mVideoPlayer.stop(false);
		mAudioPlayer.stop(false);
		mAudioId = null;
		mVideoId = id;
		// The stream is played through the caching proxy's local URL.
		url = getProxy().getProxyUrl(url);
		boolean play = mVideoPlayer.play(url, mVideoId);
		// Pausing during preparation makes the video hold once prepared, so it reports state 5
		// instead of starting.
		mVideoPlayer.pause();
		return play;
	}

	public boolean prepareLocalVideo(String url, String id)
	{
		mVideoPlayer.stop(false);
		mAudioPlayer.stop(false);
		mAudioId = null;
		mVideoId = id;
		boolean play = mVideoPlayer.play(url, mVideoId);
		mVideoPlayer.pause();
		return play;
	}


	public void setSHolder(SurfaceHolder sh)
	{
		// mSHolder itself is set only when surfaceCreated fires.
		sh.addCallback(this);
	}

	public void pause()
	{
		mPlay = false;
		mVideoPlayer.pause();
		mAudioPlayer.pause();
	}

	public void resume()
	{
		mPlay = true;
		mVideoPlayer.resume();
		mAudioPlayer.resume();
	}

	public boolean inPlaying()
	{
		return mVideoPlayer.inPlaying() || mAudioPlayer.inPlaying();
	}

	public void seek(int p)
	{
		mVideoPlayer.seek(p);
		mAudioPlayer.seek(p);
	}

	public void stop()
	{
		mPlay = false;
		mVideoPlayer.stop(false);
		mAudioPlayer.stop(false);
	}

	public void setStopPos(int p)
	{
		mStopPos = p;
		mVideoPlayer.setStopTime(p);
	}

	public void destroy()
	{
		if(mSHolder != null)
		{
			mSHolder.removeCallback(this);
			mSHolder = null;
		}
		mVideoPlayer.destroy();
		mAudioPlayer.destroy();
		mAudioId = null;
		clear();
	}

	public void enableVideoVolume(boolean v)
	{
		mVideoV = v;
		if(mVideoPlayer.inPlaying())
		{
			mVideoPlayer.setVolume(mVideoV ? 1 : 0);
		}
	}

	private void playAudio(String url, String id)
	{
		mVideoPlayer.pause();
		mAudioPlayer.stop(false);
		if(mAudioId != null)
		{
			// Listeners learn that the previous audio track stopped before its id is replaced.
			dispatchStateChange(mAudioId, 1);
		}

		mAudioId = id;
		mAudioPlayer.play(url, mAudioId);
		// If the video is already prepared, both are synced now; otherwise the audio waits paused
		// until the video reports state 5.
		if(mVideoPlayer.inPlaying())
		{
			onAllOk();
		}
		else
		{
			mAudioPlayer.pause();
		}
	}

	private void onAllOk()
	{
		mVideoPlayer.setDisplay(mSHolder);
		mVideoPlayer.setVolume(mVideoV ? 1 : 0);
		mVideoPlayer.seek(mPos + mOffSet);
		// The video always seeks to mPos + mOffSet, e.g. pos 3000 and offset 500 give 3500; the
		// audio is sought only when mPos is past 0.
		if(mPos > 0)
		{
			mAudioPlayer.seek(mPos);
		}
		if(mPlay)
		{
			mVideoPlayer.resume();
			mAudioPlayer.resume();
		}
	}

	public void playAudioFile(String filePath, String id,int pos,int offset)
	{
		mPlay = true;
		mPos = pos < 0 ? 0 : pos;
		mStopPos = -1;
		mOffSet = offset;
		playAudio(filePath, id);
	}

	public void play(String cid, String id)
	{
		mPlay = true;
		// Cached audio lives in the video dir, named by the lowercase MD5 of cid plus ".aac"; if
		// the file is missing nothing plays, though mPlay is already true.
		String md5 = MD5.md5Lower(cid) + ".aac";
		File f = new File(mCacheDir,md5);
		mPos = 0;
		mOffSet = 0;
		if(f.exists())
		{
			playAudio(f.getAbsolutePath(), id);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh)
	{
		mSHolder = sh;
		mVideoPlayer.setDisplay(sh);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mSHolder = null;
		mVideoPlayer.setDisplay(null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public boolean onPlayStateChange(String id, int state)
	{
		_log("onPlayStateChange:" + id + "," + state,null);
		if(id == null)
		{
			return false;
		}
		// A reference comparison: the id given to the video player's play is the same object it
		// echoes back in its state messages.
		if(id == mVideoId)
		{
			if(state == 5 && mAudioPlayer.inPlaying())
			{
				onAllOk();
			}
			if(state == 9)
			{
				mAudioPlayer.pause();
			}
			else if(state == 6)
			{
				if(mPlay && mAudioPlayer.getStatus() != 6)
					mAudioPlayer.resume();
			}
			else if(state == 4)
			{
				mAudioPlayer.pause();
			}
			else if(state == 8)
			{
				mAudioPlayer.pause();
			}

			// A stopped or failed video stops matching, so its later events fall to the audio
			// branch or are dropped.
			if(state == 1 || state == 4)
			{
				mVideoId = null;
			}
			super.onPlayStateChange(id, state);
		}
		else
			if(id.equals(mAudioId))
			{

			mAudioLis.onPlayStateChange(id, state);
			super.dispatchStateChange(id, state);
			if(state == 1 || state == 4)
			{
				mAudioId = null;
			}
		}

		// Either player stopping or failing pauses both.
		if(state == 1 || state == 4)
		{
			mAudioPlayer.pause();
			mVideoPlayer.pause();
		}
		return true;
	}

	@Override
	public boolean onProgress(String id, int cur, int buf, int total)
	{
		if(id == null)
		{
			return false;
		}
		if(id.equals(mVideoId))
		{
			if(mCur != cur)
			{
				_log("cur=" + cur + ",buf=" + buf + ",total=" + total + ",mStopPos=" + mStopPos,null);
			}
			mCur = cur;
			super.onProgress(id, cur, buf, total);
		}
		else
			if(id.equals(mAudioId))
		{
			// Audio ids starting with "l" stop at mStopPos and those starting with "r" stop at the
			// end of the track; both cases then pause the two players and move the video back to
			// mPos + mOffSet.
			if(id.startsWith("l"))
			{
				if(mStopPos != -1)
				{
					if(cur >= mStopPos)
					{
						mStopPos = -1;
						mVideoPlayer.pause();
						mAudioPlayer.pause();
						mVideoPlayer.seek(mPos + mOffSet);
					}
				}
			}

			else if(id.startsWith("r"))
			{
				if(cur == total)
				{
					mStopPos = -1;
					mVideoPlayer.pause();
					mAudioPlayer.pause();
					mVideoPlayer.seek(mPos + mOffSet);
				}
			}
			mAudioLis.onProgress(id, cur, buf, total);
			super.dispatchProgress(id, cur, buf, total);
		}
		return true;
	}

	public int getState()
	{
		// Reflects audio events only, since video events are never passed to mAudioLis.
		return mAudioLis.mState;
	}

	public String getId()
	{
		return mAudioLis.mId;
	}
}
