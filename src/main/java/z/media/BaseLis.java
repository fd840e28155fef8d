/*
 * Saves each report's values in public fields to read later; state and progress reports set
 * separate fields, mId is set by either, and buf is dropped.
 */
package z.media;

/** Remembers the last id, state and position reported. */
public class BaseLis implements IMedia.ILis {
    public String mId;
    public int mState;
    public int mCur;
    public int mTotal;

    @Override
    public boolean onPlayStateChange(String id, int state) {
        mId = id;
        mState = state;
        return true;
    }

    @Override
    public boolean onProgress(String id, int cur, int buf, int total) {
        mId = id;
        mCur = cur;
        mTotal = total;
        return true;
    }
}
