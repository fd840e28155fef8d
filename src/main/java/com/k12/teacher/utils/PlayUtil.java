package com.k12.teacher.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * One audio track at a time: play() prepares the URL or file and hands the ready player to the
 * callback, which starts it; the end of the track or stopAndUpload stops it and tells the callback.
 */
public class PlayUtil {
    public interface ILPlay {
        void play(MediaPlayer player, Object data);

        /** mode 0 the track ended, 1 it was stopped */
        void stop(Object data, int mode);
    }

    private static MediaPlayer sPlayer;
    private static ILPlay sCb;
    private static Object sData;

    /** Stops what plays now; returns the new player, or null when the source can't be opened. */
    public static MediaPlayer play(Context ctx, String url, final ILPlay cb, final Object data) {
        // Stops the old track silently (mode -1), so its callback never hears that a new play()
        // replaced it.
        stopAndUpload(false);
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(url);
        } catch (Exception e) {
            mp.release();
            return null;
        }
        // The player becomes current only after setDataSource succeeds; a source that can't be
        // opened leaves no current track.
        sPlayer = mp;
        sCb = cb;
        sData = data;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A player that was stopped or replaced before preparing finished is no longer
                // sPlayer, so it never reaches the callback.
                if (p == sPlayer && cb != null) {
                    cb.play(p, data);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == sPlayer) {
                    finish(0);
                }
            }
        });
        mp.prepareAsync();
        return mp;
    }

    /** Stops and frees the current track; with notify the callback hears of it. */
    public static void stopAndUpload(boolean notify) {
        if (sPlayer != null) {
            // Mode -1 frees the player without calling stop on the callback.
            finish(notify ? 1 : -1);
        }
    }

    private static void finish(int mode) {
        MediaPlayer p = sPlayer;
        ILPlay cb = sCb;
        Object data = sData;
        // The fields are cleared before the callback runs, so a callback that calls play() again
        // keeps its new player.
        sPlayer = null;
        sCb = null;
        sData = null;
        try {
            p.stop();
        } catch (IllegalStateException e) {
            // never started
        }
        p.release();
        if (mode >= 0 && cb != null) {
            cb.stop(data, mode);
        }
    }
}
