/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.routine;

public enum State {
    S_STOPPED(0), S_RUNNING(1), S_PAUSED(2);

    private final int value;

    State(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
