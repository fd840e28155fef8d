/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.callback;

import com.gensee.entity.ChatMsg;

public interface IChatCallBack {
    void onChatMode(int type);

    void onChatEnable(boolean enable);

    void onChatJoinConfirm(boolean ok);

    void onChatCensor(long userId, String content);

    void onChatMessage(ChatMsg chat);
}
