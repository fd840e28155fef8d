/*
 * Holds one replaceable object slot and derives string or int keys from this holder's hashCode;
 * close() empties the slot and closes its content when Closeable.
 */
package z.ext.base;

import java.io.Closeable;
import java.io.IOException;

public class ZKeyCnt implements Closeable {
    /** 无参等同于 setObj(null)*/
    public ZKeyCnt() {
    }

    /** 创建并设置对象*/
    public ZKeyCnt(Object anObj) {
        mObj = anObj;
    }

    /** 设置对象, 返回原先对象. 不检测参数合法*/
    public Object setObj(Object anObj) {
        Object o = mObj;
        mObj = anObj;
        return o;
    }

    /** 清空对象*/
    public void clear() {
        mObj = null;
    }

    /** 获取值*/
    public Object getObj() {
        return mObj;
    }

    @Override
    public void close() throws IOException {
        if (mObj == null) {
            return;
        }

        if (!(mObj instanceof Closeable)) {
            mObj = null;
            return;
        }

        Closeable co = (Closeable)mObj;
        // Clearing the slot before close() drops the reference even if close throws.
        mObj = null;
        co.close();
    }

    /** 根据值类型创建,可以添加到线形表*/
    public String makeStringKey() {
        // Pairs the held object's class name with this holder's hashCode, not the object's; every
        // empty holder yields the same "null@null" key.
        return (mObj != null)
               ? (mObj.getClass().getName() + "@" + hashCode())
               : "null@null";
    }

    /** 根据hashCode创建,可以添加到线形表*/
    public int makeIntKey() {
        return hashCode();
    }

    /** 回收时清空对象	*/
    @Override
    protected void finalize() throws Throwable {
        clear();
        super.finalize();
    }

    public Object mObj = null;
}
