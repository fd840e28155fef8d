/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.pdu;

import java.util.ArrayList;
import java.util.List;

/** A courseware document: its pages and the page shown. */
public class PduDoc {
    private final int docId;
    private final String docName;
    private final List<PduPage> pages = new ArrayList<PduPage>();
    private int current;

    public PduDoc(int docId, String docName, int pageCount) {
        this.docId = docId;
        this.docName = docName;
        for (int i = 1; i <= pageCount; i++) {
            pages.add(new PduPage(docId, i));
        }
    }

    public int getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public List<PduPage> getPages() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    public PduPage getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(current);
    }

    public void setCurrentPage(PduPage page) {
        int i = pages.indexOf(page);
        if (i >= 0) {
            current = i;
        }
    }

    public PduPage getPrePage() {
        return current > 0 ? pages.get(current - 1) : null;
    }

    public PduPage getNextPage() {
        return current + 1 < pages.size() ? pages.get(current + 1) : null;
    }
}
