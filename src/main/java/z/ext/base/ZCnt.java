package z.ext.base;

import java.util.HashMap;
import java.util.Map;

/** <b>简述:</b> 以字符串为键的对象容器. <br>
 * <b>用法:</b> addObj/findObj/removeObj. <br>
 */
public class ZCnt {
    /** 添加对象, key 为 null 不添加
     * @return 原先的值; 首次添加返回 obj 本身, 添加失败返回 null */
    public Object addObj(String strKey, Object obj) {
        if (strKey == null) {
            return null;
        }
        // The map is only created on the first add; find and remove return null before that.
        if (mObjs == null) {
            mObjs = new HashMap<String, Object>();
        }
        Object prev = mObjs.put(strKey, obj);
        // A replaced null value and a first add both return obj, so the result cannot tell them
        // apart.
        return prev != null ? prev : obj;
    }

    /** @return null 未找到 */
    public Object findObj(String strKey) {
        return (mObjs == null || strKey == null) ? null : mObjs.get(strKey);
    }

    /** 删除并返回, null 未找到 */
    public Object removeObj(String strKey) {
        return (mObjs == null || strKey == null) ? null : mObjs.remove(strKey);
    }

    protected Map<String, Object> mObjs = null;
}
