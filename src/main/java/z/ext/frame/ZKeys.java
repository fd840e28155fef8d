/*
 * Keys for objects kept in ZGlobalMgr, where kAppContext holds the Application.
 */
package z.ext.frame;

public interface ZKeys {
    public static final String kAppContext = "app";//$NON-NLS-1$
    public static final String kHttp = "http";//$NON-NLS-1$
}
