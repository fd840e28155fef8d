package z.ext.base;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/** <b>简述:</b> 全局对象管理器. <br>
 * <b>功能:</b>实现 全局容器 单例. <br>
 * <b>用法:</b>见函数说明. <br>
 * 规则 在Cnt中添加$global-mgr当作全局容器,
 * * 规则1:调用set/get/去掉Glb系函数时, 先创建（调用setInstance) 并使用此全局容器. 否则 无效.
 * * 提醒：想用就提前用; 想删掉就及时删掉!!!
 */
public class ZGlobalMgr extends ZCnt implements Closeable {
    /** @return 全局容器:单例 */
    public static ZGlobalMgr instance() {
        return s_instance;
    }

    /** 设置全局容器:单例,一般在程序的开始处设置. 返回之前的容器
     * @param m null 关闭它的功能 */
    public static ZGlobalMgr setInstance(ZGlobalMgr m) {
        // Not synchronized, so set the instance before other threads call the static helpers;
        // passing null turns every helper into a no-op returning null.
        ZGlobalMgr prev = s_instance;
        s_instance = m;
        return prev;
    }

    /** 设置全局对象. 未创建全局容器无效
     * @param strKey null 不添加
     * @param obj    null 和添加默认接口一样
     * @return null 添加失败,非null 添加成功, 是原先存在的值 */
    public static <T> T setGlobalObj(String strKey, T obj) {
        // The unchecked cast means a wrong T fails only later at the caller's use site, not here.
        return s_instance != null ? (T)s_instance.addObj(strKey, obj) : null;
    }

    /** 获取全局对象. 未创建全局容器无效
     * @return null 未找到 */
    public static <T> T getGlobalObj(String strKey) {
        return s_instance != null ? (T)s_instance.findObj(strKey) : null;
    }

    /** 删除并返回
     * @return null 未找到成功 */
    public static <T> T unsetGlobalObj(String strKey) {
        return s_instance != null ? (T)s_instance.removeObj(strKey) : null;
    }

    /** 删除,若对象 实现了 Closeable 则调用 close
     * @param strKey null 不删除, 删除key无效*/
    public static void deleteGlobalObj(String strKey) {
        Object obj = unsetGlobalObj(strKey);

        // Objects that are not Closeable are still removed, just not closed.
        if (obj == null || !(obj instanceof Closeable)) {
            return ;
        }
        Closeable cble = (Closeable)obj;

        // A failing close is only printed, so deleteGlobalObj never throws.
        try {
            cble.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** <b>说明:</b> 关闭
     * <b>功能:</b>
     * <b>用法:</b> 关闭全局容器中所有的对象并清空容器.    */
    @Override
    public void close() {
        // A second close returns here because mObjs is set to null below.
        if (mObjs == null) {
            return;
        }

        Iterator<Map.Entry<String, Object>> itr = mObjs.entrySet().iterator();
        Map.Entry<String, Object> en = null;

        while (itr.hasNext()) {
            en = itr.next();

            // Non-closeable values are skipped but still dropped by the clear below.
            if (!(en.getValue() instanceof Closeable)) {
                continue;
            }

            Closeable c = (Closeable)en.getValue();

            // One failing close does not stop the rest from being closed.
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mObjs.clear();
        mObjs = null;
    }

    private static ZGlobalMgr s_instance = null;
}
