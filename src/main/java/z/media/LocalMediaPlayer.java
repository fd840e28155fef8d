package z.media;

import com.k12.teacher.frag.school.AsynMediaPlayer;

import z.frame.ICommon;

/** The player for local audio files: AsynMediaPlayer on the app's context. */
public class LocalMediaPlayer extends AsynMediaPlayer {
    public LocalMediaPlayer() {
        // ICommon.app must be set before this is built, or this throws.
        super(ICommon.app.ctx);
    }
}
