package z.media;

/** A player reports its state (1 stopped ... 9 buffering, see AsynMediaPlayer) and progress by id. */
public interface IMedia {
    interface ILis {
        boolean onPlayStateChange(String id, int state);

        /**
         * The same id as in onPlayStateChange, so one listener can tell players apart.
         */
        boolean onProgress(String id, int cur, int buf, int total);
    }
}
