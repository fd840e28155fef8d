/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.callback;

import android.content.Context;

import com.gensee.common.ServiceType;
import com.gensee.entity.LiveInfo;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

public interface IRoomCallBack {
    void onInit(boolean ret);

    void onJoin(boolean ret);

    void onRoomJoin(int ret, UserInfo self, boolean reconnect);

    void onRoomLeave(int reason);

    void onRoomReconnecting();

    void onRoomLock(boolean lock);

    void onRoomUserJoin(UserInfo user);

    void onRoomUserUpdate(UserInfo user);

    void onRoomUserLeave(UserInfo user);

    Context onGetContext();

    ServiceType getServiceType();

    void onRoomPublish(State publish);

    void onRoomRecord(State record);

    void onRoomData(String key, long data);

    void onRoomBroadcastMsg(String data);

    void onRoomHandup(long userId, String data);

    void onRoomHanddown(long userId);

    void OnUpgradeNotify(String url);

    void onFreeMode(boolean free);

    void onLiveInfo(LiveInfo info);

    void onNetworkBandwidth(int bandwidth, int type);

    void onNetworkReport(byte level);

    void onRoomPhoneCallingStatus(String name, int duration, int status);

    void onRoomPhoneServiceStatus(boolean available);

    void onRoomRollcall(int timeout);

    void onRoomRollcallAck(long userId);

    void onLottery(byte type, String result);

    int onSettingQuery(String key, int defaultValue);

    String onSettingQuery(String key);

    void onSettingSet(String key, int value);

    void onSettingSet(String key, String value);
}
