package z.ext.base;

import java.io.IOException;

/** <b>简述:</b> 异常. <br>
 * <b>功能:</b> 包含异常描述和异常编号，异常编号配合异常文档描述使用. <br>
 * <b>用法:</b> 略. <br>
 */
public class ZException extends IOException {
    /**
     *@param s 异常描述.
     *@param causeId 异常编号	*/
    public ZException(String s, int causeId) {
        // The description goes to IOException as the message; the number is kept apart so callers
        // can look it up in the error list.
        super(s);
        mCauseId = causeId;
    }

    /** 异常编号	*/
    public int mCauseId;
}
