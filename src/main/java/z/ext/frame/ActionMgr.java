/*
 * Schedules callbacks on an Android Handler and keeps each pending Action in a locked list so it
 * can be looked up or cancelled before it runs. add wraps the arguments in an Action, binds it
 * into the list and posts it. When the Handler runs it, run detaches the IHandler under the list
 * lock, removes itself and calls handleAction. The find and remove methods match entries by id,
 * arg or extra. A null mHdler marks an Action as finished for run, cancel and removeAll alike.
 */
package z.ext.frame;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class ActionMgr {
    /**
     * Ids handed out by add when the caller passes 0; the counter is static, so every ActionMgr
     * instance draws from it.
     */
    public static int sAutoId = 10000;
    /**
     * Main-thread Handler used by any ActionMgr built with a null Handler.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());
    public static class Action implements Runnable {
        public IHandler mHdler;
        public int mId;
        public int mArg;
        public Object mExtra;

        /**
         * The owning manager's list, which also serves as the lock for run, cancel and the
         * manager's searches, so bind must happen before run or cancel.
         */
        private ArrayList<Action> mCache;

        public Action(int id, int arg, Object extra, IHandler extraHdler) {
            super();
            mId = id;
            mArg = arg;
            mExtra = extra;
            mHdler = extraHdler;
        }

        /**
         * Clears the handler and extra so a later run returns early, and drops the posted callback
         * from h. The Action stays in the cache, so callers must remove it themselves.
         */
        public Action cancel(Handler h) {
            if (mHdler != null) {//锁之前的预判断，防止多线程取消的开销。
                synchronized (mCache) {//外部的remove和这里的run，要加锁进行。
                    if (mHdler != null) {//锁之后的二次判断：物品可能在 “逼近商店门口的路上”就被别人取了。
                        mExtra = null;
                        mHdler = null;
                        h.removeCallbacks(this);
                    }
                }
            }
            return this;
        }

        /**
         * Registers this Action in the list and remembers that list as its lock; it returns this
         * so add can chain the call.
         */
        public Action bind(ArrayList<Action> cache) {
            mCache = cache;
            synchronized (mCache) {//要加锁进行。
                mCache.add(this);
            }
            return this;
        }

        @Override
        public void run() {
            if (mHdler == null) {//锁之前的预判断，防止多线程取消的开销。
                return;
            }
            IHandler handler;
            synchronized (mCache) {//外部的remove和这里的run，要加锁进行。
                if (mHdler == null) {//锁之后的二次判断：物品可能在 “逼近商店门口的路上”就被别人取了。
                    return;
                }
                // Taking the handler and nulling mHdler inside the lock lets only one of run and
                // cancel win, and the call below then runs without the list lock held.
                handler = mHdler;
                mHdler = null;
                mCache.remove(this);
            }
            if (handler == null) {
                return;
            }
            // A cancel arriving at this point finds mHdler already null and does nothing, so the
            // call is not interrupted.
            handler.handleAction(mId, mArg, mExtra);
            mExtra = null;
        }
    }
    public static interface IHandler {
        public void handleAction(int id, int arg, Object extra);
    }

    private ArrayList<Action> mCache = new ArrayList<Action>(10);
    private Handler mHandler;

    public ActionMgr(Handler h) {
        if (h == null) {
            mHandler = sHandler;
        } else {
            mHandler = h;
        }
    }

    /**
     * An id of 0 asks for an automatic one: the first such call returns 10000 and the next returns
     * 10001. A delay of 0 or less posts at once. The returned id is what removeById and findById
     * match on.
     */
    public int add(int id, int arg, Object extra, IHandler hdler, int delayMS) {
        if (id == 0) {
            id = sAutoId++;
        }
        Action a = new Action(id, arg, extra, hdler).bind(mCache);
        if (delayMS > 0) {
            mHandler.postDelayed(a, delayMS);
        } else {
            mHandler.post(a);
        }
        return id;
    }
    /**
     * type picks the field to compare: 0 compares mId with other, 1 compares mArg with other, and
     * 2 compares mExtra with extra by reference. Returns the list position of the first match, or
     * -1.
     */
    public int findBy(int type, int other, Object extra) {
        synchronized (mCache) {
            int index = 0;
            for (Action a : mCache) {
                if ((type == 0 && a.mId == other)
                        || (type == 1 && a.mArg == other) || (type == 2 && a.mExtra == extra)) {
                    return index;
                }
                index++;
            }
            return -1;
        }
    }
    /**
     * Matches both the id and the IHandler, the handler by reference.
     */
    public int findById(int id, IHandler fromWho) {
        synchronized (mCache) {
            int index = 0;
            for (Action a : mCache) {
                if (fromWho == a.mHdler && (id == a.mId)) {
                    return index;
                }
                index++;
            }
            return -1;
        }
    }
    /**
     * Cancels and removes only the first match, using the type codes of findBy. The break right
     * after remove(index) leaves the for-each loop before its iterator sees the changed list.
     */
    public void removeBy(int type, int other, Object extra) {
        synchronized (mCache) {
            int index = 0;
            for (Action a : mCache) {
                if ((type == 0 && a.mId == other)
                        || (type == 1 && a.mArg == other) || (type == 2 && a.mExtra == extra)) {
                    a.cancel(mHandler);
                    mCache.remove(index);
                    break;
                }
                index++;
            }
        }
    }
    /**
     * Same as removeBy, but matches the way findById does and stops after the first hit.
     */
    public void removeById(int id, IHandler fromWho) {
        synchronized (mCache) {
            int index = 0;
            for (Action a : mCache) {
                if (fromWho == a.mHdler && (id == a.mId)) {
                    a.cancel(mHandler);
                    mCache.remove(index);
                    break;
                }
                index++;
            }
        }
    }
    /**
     * Shortcuts for removeBy with type 0, 1 and 2 respectively.
     */
    public void removeById(int id) {
        removeBy(0, id, null);
    }
    public void removeByArg(int arg) {
        removeBy(1, arg, null);
    }
    public void removeByExtra(Object extra) {
        removeBy(2, 0, extra);
    }
    /**
     * A null handler cancels and drops every Action. The other branch walks backwards so removals
     * do not shift entries still to be visited. Both hold the cache lock, as a running Action
     * removes itself under it.
     */
    public void removeAll(IHandler fromWho) {
        synchronized (mCache) {
            if (fromWho != null) {
                // Decrementing before each read visits indices size-1 down to 0.
                int i = mCache.size();
                while (i-- > 0) {
                    Action a = mCache.get(i);
                    if (a == null || a.mHdler == fromWho) {
                        if (a != null) {
                            a.cancel(mHandler);
                        }
                        mCache.remove(i);
                    }
                }
            } else {
                for (Action a : mCache) {
                    if (a != null) {
                        a.cancel(mHandler);
                    }
                }
                mCache.clear();
            }
        }
    }
}
