/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.callback;

import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;

public interface IDocCallBack {
    void onDocClosed(int docId);

    void onDocGotoAnimation(int type, int x, int y);

    void onDocGotoPage(int docId, int pageId, int step);

    void onDocJoinConfirm(boolean supported);

    void onDocOpened(PduDoc doc);

    void onDocPageReady(int docId, PduPage page, byte[] isShow);

    void onDocPageSize(int docId, int pageId);

    void onDocReceiveAnno(int docId, int pageId, AbsAnno anno);

    void onDocRemoveAnno(int docId, int pageId, long annoId);

    void onDocRename(int docId, String newName);

    void onDocSavedOnServer(int docId, boolean isPdf, boolean success);

    void onDocUploadStatus(int status, int progress);
}
