/*
 * Hands each player state change and progress report on to every listener put in it, so one player
 * can feed several listeners that are added and removed by key.
 */
package z.media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Passes each report on to the listeners put in it, under a key each. */
public class BaseCntLis implements IMedia.ILis {
    /**
     * Insertion order sets dispatch order; putting a key that is already here swaps its listener
     * but keeps its place.
     */
    private final Map<Object, IMedia.ILis> mLis = new LinkedHashMap<Object, IMedia.ILis>();

    public void put(Object key, IMedia.ILis lis) {
        mLis.put(key, lis);
    }

    public void remove(Object key) {
        mLis.remove(key);
    }

    public void clear() {
        mLis.clear();
    }

    /**
     * The loops walk this copy, so a listener may put or remove keys while a report is being
     * passed on.
     */
    private List<IMedia.ILis> all() {
        return new ArrayList<IMedia.ILis>(mLis.values());
    }

    public void dispatchStateChange(String id, int state) {
        for (IMedia.ILis l : all()) {
            l.onPlayStateChange(id, state);
        }
    }

    public void dispatchProgress(String id, int cur, int buf, int total) {
        for (IMedia.ILis l : all()) {
            l.onProgress(id, cur, buf, total);
        }
    }

    @Override
    public boolean onPlayStateChange(String id, int state) {
        dispatchStateChange(id, state);
        // Whatever the listeners return is ignored.
        return true;
    }

    @Override
    public boolean onProgress(String id, int cur, int buf, int total) {
        dispatchProgress(id, cur, buf, total);
        return true;
    }
}
