/*
 * Broadcasts int commands within the process. Each Receiver holds the set of commands it listens
 * for and appears once, through a weak reference, in a shared list. send moves itself onto the
 * main looper when needed, collects under the lock the live receivers listening for the command in
 * registration order, and then calls each owner's onReceive outside the lock.
 */
package z.frame;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-process broadcasts by int command. Receivers are held weakly and get messages on the main
 * thread, in the order they registered.
 */
public class LocalCenter {
    public interface IReceiver {
        void onReceive(Receiver r, Msg msg);
    }

    /** A broadcast: command, argument, extra object and optional items. */
    public static class Msg extends ArrayList<Object> {
        /**
         * Matched against each receiver's command set.
         */
        public int cmd;
        public int arg;
        public Object extra;

        public Msg(int cmd, int arg, Object extra) {
            this.cmd = cmd;
            this.arg = arg;
            this.extra = extra;
        }
    }

    public static class Receiver {
        private final IReceiver mOwner;
        private final Set<Integer> mCmds = new HashSet<Integer>();

        public Receiver(IReceiver owner) {
            mOwner = owner;
        }

        public Receiver register(int cmd) {
            // The shared list's lock also guards each receiver's command set.
            synchronized (sReceivers) {
                mCmds.add(cmd);
                // A receiver enters the list once however many commands it adds; unregistering
                // only removes commands, so the entry stays until the receiver is collected.
                if (!contains(this)) {
                    sReceivers.add(new WeakReference<Receiver>(this));
                }
            }
            return this;
        }

        public Receiver unregister(int cmd) {
            synchronized (sReceivers) {
                mCmds.remove(cmd);
            }
            return this;
        }

        public void unregisterAll() {
            synchronized (sReceivers) {
                mCmds.clear();
            }
        }
    }

    /**
     * Weak references mean a receiver stops getting messages once its owner no longer holds it.
     */
    private static final List<WeakReference<Receiver>> sReceivers = new ArrayList<WeakReference<Receiver>>();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private static boolean contains(Receiver r) {
        for (WeakReference<Receiver> w : sReceivers) {
            if (w.get() == r) {
                return true;
            }
        }
        return false;
    }

    public static void send(int cmd, int arg, Object extra) {
        send(new Msg(cmd, arg, extra));
    }

    public static void send(final Msg msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMain.post(new Runnable() {
                @Override
                public void run() {
                    // Runs again on the main thread, where the check above passes.
                    send(msg);
                }
            });
            return;
        }
        List<Receiver> targets = new ArrayList<Receiver>();
        synchronized (sReceivers) {
            // Walking backwards lets dead entries be removed without skipping any, and adding each
            // match at the front restores registration order.
            for (int i = sReceivers.size() - 1; i >= 0; i--) {
                Receiver r = sReceivers.get(i).get();
                if (r == null) {
                    sReceivers.remove(i);
                } else if (r.mCmds.contains(msg.cmd)) {
                    targets.add(0, r);
                }
            }
        }
        for (Receiver r : targets) {
            // Checked again because an earlier handler in this loop may have unregistered this
            // receiver from the command.
            if (r.mCmds.contains(msg.cmd)) {
                r.mOwner.onReceive(r, msg);
            }
        }
    }
}
