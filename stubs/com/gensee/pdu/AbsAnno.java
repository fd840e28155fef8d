/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.pdu;

public class AbsAnno {
}
