package com.k12.teacher.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.k12lib.afast.utils.NetUtil;

import z.ext.frame.NotifyCenter;

/**
 * Watches the network: each change goes out as NotifyCenter "network_changed" with
 * {entity type, 0 when the network is gone, 1 when it is back}.
 */
public class ListenReceiver extends BroadcastReceiver {
    public static final int ENTITY_NETWORK = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NotifyCenter.send("network_changed", new int[]{ENTITY_NETWORK, NetUtil.checkNet(context) ? 1 : 0});
        }
    }

    /** Asks other players to stop (type 0) so the class can use the audio; any other type gives it back. */
    public static void pauseMusic(Context ctx, int type) {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (type == 0) {
            // With a null listener the app is not told when focus is lost. The transient gain lets
            // other players resume once focus is abandoned.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            // Null matches the listener passed to the request, and the system pairs the two calls
            // by that listener.
            am.abandonAudioFocus(null);
        }
    }
}
