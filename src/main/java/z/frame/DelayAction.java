package z.frame;

import android.os.SystemClock;

/** Swallows repeated taps: invalid() is true when called again within the interval. */
public class DelayAction {
    private final long mIntervalMs;
    private long mLast = -1;

    public DelayAction() {
        this(500);
    }

    public DelayAction(long intervalMs) {
        mIntervalMs = intervalMs;
    }

    public boolean invalid() {
        // uptimeMillis does not jump when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        // A swallowed tap does not move mLast. With 500 ms, taps at 0, 300 and 600 give false,
        // true, false.
        if (mLast >= 0 && now - mLast < mIntervalMs) {
            return true;
        }
        mLast = now;
        return false;
    }
}
