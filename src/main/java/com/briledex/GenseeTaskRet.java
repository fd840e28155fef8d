/*
 * Records a request's id and object, then on completion stores the status, id and description it
 * receives and hands itself to an optional listener, so one object carries both the request and
 * its response.
 */
package com.briledex;

import com.gensee.taskret.OnTaskRet;

public class GenseeTaskRet implements OnTaskRet {
    public int reqId;
    public Object reqObj;
    public boolean rspStatus;
    public int rspId;
    public String rspDesc;
    public ILis mLis;

    public GenseeTaskRet(int reqId, Object reqObj, ILis lis) {
        this.reqId = reqId;
        this.reqObj = reqObj;
        this.mLis = lis;
    }

    @Override
    public void onTaskRet(boolean status, int id, String desc) {
        this.rspStatus = status;
        this.rspId = id;
        this.rspDesc = desc;
        // The response fields are set first, so the listener can read them from the object it is
        // given.
        if (mLis != null) {
            mLis.onTaskRet(GenseeTaskRet.this);
        }
    }


    @Override
    public String toString() {
        return "reqId=" + reqId + ",reqObj=" + reqObj + ",rspStatus=" + rspStatus
                + ",rspId=" + rspId + ",rspDesc=" + rspDesc;
    }

   public interface ILis {
        void onTaskRet(GenseeTaskRet task);
    }
}
