/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.doc;

import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.taskret.OnTaskRet;

import java.util.List;

public interface IDocModule {
    List<PduDoc> getDocs();

    PduDoc getCurrentDoc();

    void gotoPage(PduPage page, boolean sync, OnTaskRet ret);
}
