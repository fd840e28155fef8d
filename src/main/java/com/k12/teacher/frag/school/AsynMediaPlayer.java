/*
 * Wraps one MediaPlayer in a Handler on the main looper and turns its callbacks into an integer
 * state, which it posts as state, error and progress messages to a single ILis listener. play()
 * resets the player, sets the source and prepares asynchronously. onPrepared then starts the
 * player, or pauses it again when pause() came in during preparation. A self-rescheduling progress
 * message then reports position and buffer while the state stays in 5 to 9. Buffer fill is kept in
 * millionths, where 1000000 means fully buffered, and reaching the end on a partial buffer is
 * reported as an error.
 */
package com.k12.teacher.frag.school;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import z.media.IMedia;

public class AsynMediaPlayer extends Handler implements IMedia,MediaPlayer.OnCompletionListener
		,MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnBufferingUpdateListener
		, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Message codes; postMessageOnly drops any queued message with the same code, so at most one
	 * of each kind is pending.
	 */
	protected static final int MSG_Base = 10100;
	protected static final int MSG_Progress = MSG_Base + 1;
	protected static final int MSG_Error = MSG_Base + 2;
	protected static final int MSG_State = MSG_Base + 3;

	public boolean mDebug = false;
	public int mProgMs = 200;
	protected String mUrl;
	protected String mId;
	protected ILis mILis;
	private MediaPlayer mPlayer = null;
	/**
	 * State codes as this class sets them: 1 after stop, 2 source set, 3 preparing, 4 posted after
	 * an error, 5 prepared but held, 6 started, 7 paused, 8 completed, 9 buffering; states 5 to 9
	 * count as playing.
	 */
	protected int mState = 0;
	/**
	 * Target of the running seek in ms, or -1; mSeekNext holds a newer target requested while it
	 * runs.
	 */
	protected int mSeeking = -1;
	protected int mSeekNext = -1;
	/**
	 * Set when buffering ends while the player is not running, so a later progress tick reports
	 * state 6 once it actually plays.
	 */
	private boolean prgCheck = false;
	/**
	 * Whether onPrepared keeps playing; pause() and resume() during preparation only change this
	 * flag.
	 */
	private boolean mPrepareStart = true;
	private Context mCtx;
	/**
	 * Buffered share in millionths: onBufferingUpdate stores percent * 10000, so 100% is 1000000.
	 */
	protected int mBufferRate = 0;
	protected int mDur = -1;
	/**
	 * Position in ms at which progress ticks pause playback, or -1 for none.
	 */
	private int mStopPos = -1;

	protected void _log(String msg,Throwable t)
	{
		if(mDebug)
		{
			Log.e("AsynMediaPlayer:" + super.hashCode(),mState + "[" + mId + "]" + msg);
			if(t != null){t.printStackTrace();}
		}
	}

	public AsynMediaPlayer(Context ctx)
	{
		// Bound to the main looper so handleMessage and every listener callback run on the UI
		// thread.
		super(Looper.getMainLooper());
		mCtx = ctx;
		mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnSeekCompleteListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnPreparedListener(this);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setILis(ILis lis )
	{
		mILis = lis;
	}

	public void setDisplay(SurfaceHolder holder)
	{
		mPlayer.setDisplay(holder);
	}

	public void setVolume(float value)
	{
		switch (mState)
		{
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				mPlayer.setVolume(value,value);
				break;
			default:
				break;
		}
	}

	/**
	 * Only raises the rate; a lower value is ignored.
	 */
	public void setBufferRate(int r)
	{
		if(r > mBufferRate)
		{
			mBufferRate = r;
		}
	}

	public boolean isBufferFinished()
	{
		return mBufferRate >= 1000000;
	}

	public int getStatus() {
		return mState;
	}

	public int getDuration() {
		return inPlaying() ? mDur : -1;
	}

	public int getCurrentPosition() {
		return inPlaying() ? mPlayer.getCurrentPosition() : -1;
	}

	public int getBufferPosition() {
		int dur = getDuration();
		// E.g. dur 60000 and rate 500000 give 60000 * 500000 / 1000000 - 2000 = 28000 ms; the long
		// cast keeps the product from overflowing. A full buffer or unknown duration returns dur
		// as is.
		if(dur >= 1 && mBufferRate != 1000000)
		{
			return (int) ((((long) dur) * mBufferRate / 1000000) - 2000);
		}
		return dur;
	}

	/**
	 * With c true the move to state 1 is posted to the listener under the current id; with false
	 * it is silent. The fields are cleared in both cases, so later notifications carry a null id
	 * until play sets one.
	 */
	public void stop(boolean c)
	{
		if (mState != 1)
		{
			mPlayer.reset();
			if(c)
			{
				notifyStateChange(1);
			}
			else
			{
				mState = 1;
			}
		}
		mUrl = null;
		mId = null;
		mSeeking = -1;
		mSeekNext = -1;
		mBufferRate = 0;
		mDur = -1;
	}

	public void pause() {
		_log("pause:" + mState,null);
		switch (mState)
		{
			case 6:
			case 9:
				try {
					mPlayer.pause();
					notifyStateChange(7);
				} catch (Exception e) {
					_log("pause",e);
				}
				break;
			case 3:
				mPrepareStart = false;
				break;
			default:
				break;
		}
	}



	public void resume() {
		_log("resume:" + mState,null);
		switch (mState)
		{
			case 5:
			case 7:
			case 8:
			case 9:
				mPlayer.start();
				notifyStateChange(6);
				break;
			case 3:
				mPrepareStart = true;
				break;
			default:
				break;
		}
	}


	protected void notifyStateChange(int state)
	{
		mState = state;
		postMessageOnly(MSG_State, state, 0, mId, 20);
	}

	public boolean play(String url, String id)
	{
		boolean result = false;
		// Posts state 1 under the previous id before mId is overwritten, because the message
		// captures the id at post time.
		stop(true);
		mUrl = url;
		mId = id;
		try
		{
			final Uri uri = Uri.parse(mUrl);
			// Local files count as fully buffered, which lets onCompletion treat the end as normal
			// and makes play return true.
			if ("file".equals(uri.getScheme()))
			{
				mBufferRate = 1000000;
			}
			mPlayer.setDataSource(mCtx, uri);
			mState = 2;
			mPrepareStart = true;
			mPlayer.prepareAsync();
			mState = 3;
			// Returns true only for file sources whose preparation started without an exception;
			// streams return false even when preparation started.
			if(mBufferRate == 1000000)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			_log("play",e);
			// Any failure, setDataSource's too, reports an error for this id.
			postMessageOnly(MSG_Error,0,0,id,0);
		}
		return result;
	}

	public boolean seek(int pos)
	{
		boolean result = false;
		switch (mState)
		{
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:{
				_log("seek:" + pos + ",in=" + mSeeking,null);
				if(pos < 0)
				{
					pos = 0;
				}

				// Clamped to [0, mDur], e.g. 90000 on a 60000 ms clip seeks to 60000.
				if(pos > mDur)
				{
					pos = mDur;
				}

				if (mSeeking > -1)
				{
					// a seek is in progress; remember the target for onSeekComplete
					mSeekNext = pos;
					result = true;
				}
				else {
					try {
						mSeekNext = -1;
						// Already at the target: no seek is issued and mSeeking stays -1.
						if (mPlayer.getCurrentPosition() == pos) {
							result = true;
						} else {
							mSeeking = pos;
							mPlayer.seekTo(pos);
							result = true;
						}
					} catch (Exception e) {
						mSeeking = -1;
						_log("seek",e);
					}
				}
				break;
			}
			default:
				break;
		}
		return result;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		_log("onSeekComplete:" + mSeeking + "," + mp.getCurrentPosition()+ ",next" + mSeekNext,null);
		// Runs the pending target, if any; mSeeking is cleared right after issuing it, so later
		// seek() calls go straight to seekTo.
		mSeeking = mSeekNext;
		mSeekNext = -1;
		if(mSeeking > -1)
		{
			try {
				mp.seekTo(mSeeking);
			} catch (Exception e) {
				_log("onSeekComplete",e);
			}
			mSeeking = -1;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		_log("onError:" + what + "," + extra,null);
		// Returning true tells MediaPlayer the error is handled; the actual handling happens in
		// handleMessage on the main thread.
		postMessageOnly(MSG_Error,0,0,mId,0);
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		_log("onCompletion:" + mBufferRate + ",1000000",null);
		// Ending with a partial buffer is treated as a failed stream, not as the end of the media.
		if(mBufferRate >= 1000000)
		{
			// An immediate tick, so the listener sees the position equal to the duration.
			postEmptyMessageOnly(MSG_Progress,0);
			notifyStateChange(8);
		}
		else
		{
			_log("onCompletion:<100%",null);
			postMessageOnly(MSG_Error,0,0,mId,0);
		}
	}

	protected void postMessage(int what,int arg1,int arg2,Object obj,int delay)
	{
		Message m = obtainMessage();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		m.obj = obj;
		this.sendMessageDelayed(m, delay);
	}

	protected void postMessageOnly(int what,int arg1,int arg2,Object obj,int delay)
	{
		removeMessages(what);
		postMessage(what, arg1, arg2, obj, delay);
	}

	protected void postEmptyMessageOnly(int w,int delay)
	{
		postMessageOnly(w, 0, 0, null, delay);
	}

	public boolean inPlaying()
	{
		boolean result = false;
		switch (mState)
		{
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	public void setStopTime(int pos)
	{
		mStopPos = pos;
	}

	protected void updateProgress()
	{
		if(!inPlaying())
		{
			return;
		}

		// Reports state 6 once, after buffering ended while the player was not running.
		if(prgCheck && mPlayer.isPlaying())
		{
			prgCheck = false;
			notifyStateChange(6);
		}

		// While a seek runs, only a short 20 ms tick is re-armed and nothing is reported.
		if(mSeeking > -1)
		{
			postEmptyMessageOnly(MSG_Progress,20);
			return;
		}

		int pg = this.mProgMs;
		int s = mState == 8 ? mDur : mPlayer.getCurrentPosition();
		// Example: mStopPos 10000, position 9900, mProgMs 200, so the next tick is 100 ms away and
		// lands on the stop point; once the position passes 10000, playback pauses, state 7 is
		// posted and the stop point is cleared.
		if(mStopPos != -1)
		{
			if(mStopPos < s)
			{
				mStopPos = -1;
				mPlayer.pause();
				notifyStateChange(7);
			}
			else if(mStopPos - s < mProgMs)
			{
				pg = mStopPos - s;
			}
		}
		postEmptyMessageOnly(MSG_Progress, pg);
		int dur = mDur;
		if(mILis != null)
		{
			if(mState == 8)
			{
				s = dur;
			}
			// Buffered ms from the rate, e.g. dur 60000 at 250000 gives 15000, never reported
			// below the current position.
			int buf = mBufferRate >= 1000000 ? dur : (int)((long) dur * mBufferRate/1000000);
			buf = buf < s ? s : buf;
			mILis.onProgress(mId,s,buf,dur);
		}
	}


	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_Progress:
				updateProgress();
				break;
			case MSG_Error:
				// stop clears mId, so state 4 uses the id carried in the error message.
				stop(false);
				postMessageOnly(MSG_State, 4, 0, msg.obj, 20);
				break;
			case MSG_State:
				if(mILis != null)
				{
					mILis.onPlayStateChange((String)msg.obj, msg.arg1);
				}
				break;
			default:
				break;
		}
	}

	public void destroy()
	{
		if(mPlayer != null)
		{
			stop(false);
			// Queued messages are removed before release, so no tick reaches the released player.
			removeCallbacksAndMessages(null);
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		mBufferRate = percent * 10000;
		_log("onBufferingUpdate:" + percent,null);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		_log("onInfo:" + what + "," + extra,null);
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
		{
			prgCheck = false;
			notifyStateChange(9);
		}
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
		{
			// Buffering can end while not playing; prgCheck defers the state 6 report to
			// updateProgress.
			if(mp.isPlaying())
			{
				prgCheck = false;
				notifyStateChange(6);
			}
			else
			{
				prgCheck = true;
			}
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mDur = mPlayer.getDuration();
		// State 3 becomes 5 and falls through: the player starts, then pauses at once if pause()
		// came during preparation, reporting 5 instead of 6; progress ticks begin 100 ms later.
		switch (mState)
		{
			case 3:
				mState = 5;
				// fall through
			case 5:
			case 6:
			case 8:
			case 9:
				mPlayer.start();
				if(mPrepareStart)
				{
					notifyStateChange(6);
				}
				else
				{
					mPlayer.pause();
					notifyStateChange(5);
				}
				postEmptyMessageOnly(MSG_Progress,100);
				break;
			default:
				break;
		}
	}
}
