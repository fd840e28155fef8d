/*
 * Delivers objects to observers grouped by name, with one Observable per name, created on first
 * use and kept for the life of the process. send delivers at once when called on the main thread
 * and otherwise posts the delivery to the main looper, so observers run only on the main thread.
 */
package z.ext.frame;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Named notifications: observers register under a name and get each object sent to it, on the
 * main thread.
 */
public class NotifyCenter {
    private static class Topic extends Observable {
        void fire(Object data) {
            // Without setChanged, notifyObservers returns without calling anyone.
            setChanged();
            notifyObservers(data);
        }
    }

    private static final Map<String, Topic> sTopics = new HashMap<String, Topic>();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private static synchronized Topic topic(String name) {
        Topic t = sTopics.get(name);
        // Any name creates a topic, even one passed only to unregister or send with no observers.
        if (t == null) {
            t = new Topic();
            sTopics.put(name, t);
        }
        return t;
    }

    public static void register(String name, Observer o) {
        topic(name).addObserver(o);
    }

    public static void unregister(String name, Observer o) {
        topic(name).deleteObserver(o);
    }

    public static void send(final String name, final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            topic(name).fire(data);
        } else {
            // The name and data are captured and looked up again when the post runs.
            sMain.post(new Runnable() {
                @Override
                public void run() {
                    topic(name).fire(data);
                }
            });
        }
    }
}
