/*
 * Receives calls from the web page's script. Each @JavascriptInterface method captures its
 * arguments and, through run, hands them to the screen's listener on the main thread; where the
 * page sends JSON text, that text is first parsed with the shared Gson into ShareModel,
 * VcJumpModel or a string map. The listener interface is what the hosting screen must supply.
 */
package com.k12.teacher.frag.h5frag;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.k12.teacher.utils.PTTools.PTTools;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's "WTK" object: each call from the page's script is handed, on the main thread, to the
 * screen's listener. Objects come in as JSON text.
 */
public class JsCallTool {
    /** Where a page asks to go: a URL and title, data for the next screen, share text. */
    public static class VcJumpModel {
        /**
         * Fields are set only when the page's jump JSON is parsed in openVc; the accessors let the
         * listener read them.
         */
        private String url;
        private String nvTitle;
        private String data;
        private ShareModel shareModel;
        private int vcType;
        private int needNewNv;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getNvTitle() {
            return nvTitle;
        }

        public void setNvTitle(String nvTitle) {
            this.nvTitle = nvTitle;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public ShareModel getShareModel() {
            return shareModel;
        }

        public void setShareModel(ShareModel shareModel) {
            this.shareModel = shareModel;
        }

        public int getVcType() {
            return vcType;
        }

        public void setVcType(int vcType) {
            this.vcType = vcType;
        }

        public int getNeedNewNv() {
            return needNewNv;
        }

        public void setNeedNewNv(int needNewNv) {
            this.needNewNv = needNewNv;
        }
    }

    /**
     * Share text and links as parsed from the page's share JSON for setShareInfor and jsShare.
     */
    public static class ShareModel {
        public String shareLinkUrl;
        public String shareImgUrl;
        public String shareContent;
        public String shareTitle;
    }

    /**
     * Implemented by the screen that hosts the page; this class calls each of these methods on the
     * main thread.
     */
    public interface JsCallToolListener {
        void setWebViewModel(int pullModel);

        void setShareInfor(ShareModel shareModel);

        void jsShare(ShareModel shareModel);

        void getUserData();

        void goToChargeVc();

        void getImg(boolean isCrop);

        void savePauseData(String info);

        void setRrefreshEnd();

        void pop(boolean animated);

        void setVcCanGoBack(boolean b);

        void openVc(VcJumpModel vcJumpModel);

        void appPay(String orderInfor);

        void httpConnect(int connectid, String url, Map<String, String> prams, boolean isType, boolean isShowProgress, int savaTime);

        void showSixPwView();

        void broadcast(int name, String strInfo);
    }

    private final JsCallToolListener mListener;
    /**
     * Bound to the main looper, so posted calls run on the UI thread no matter which thread built
     * this object.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public JsCallTool(JsCallToolListener listener, WebView webView) {
        mListener = listener;
    }

    /**
     * Script calls arrive on a WebView background thread and are posted; a call already on the
     * main thread runs at once.
     */
    private void run(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMain.post(r);
        }
    }

    /**
     * Gson returns null for null or empty text, and malformed text throws; since parse runs inside
     * the Runnable, that happens on the main thread.
     */
    private static <T> T parse(String json, Class<T> cls) {
        return PTTools.getGson().fromJson(json, cls);
    }

    @JavascriptInterface
    public void setWebViewModel(final int pullModel) {
        run(new Runnable() {
            public void run() {
                // The pull mode number is handed over as the page sent it.
                mListener.setWebViewModel(pullModel);
            }
        });
    }

    @JavascriptInterface
    public void setShareInfor(final String shareJson) {
        run(new Runnable() {
            public void run() {
                // The listener gets null when the page passes null or empty text.
                mListener.setShareInfor(parse(shareJson, ShareModel.class));
            }
        });
    }

    @JavascriptInterface
    public void jsShare(final String shareJson) {
        run(new Runnable() {
            public void run() {
                mListener.jsShare(parse(shareJson, ShareModel.class));
            }
        });
    }

    @JavascriptInterface
    public void getUserData() {
        run(new Runnable() {
            public void run() {
                // Returns nothing to the script; any answer has to go back through a separate call
                // into the page, such as CallJsTool.setUserData.
                mListener.getUserData();
            }
        });
    }

    @JavascriptInterface
    public void goToChargeVc() {
        run(new Runnable() {
            public void run() {
                mListener.goToChargeVc();
            }
        });
    }

    @JavascriptInterface
    public void getImg(final boolean isCrop) {
        run(new Runnable() {
            public void run() {
                // The crop flag is passed through unchanged.
                mListener.getImg(isCrop);
            }
        });
    }

    @JavascriptInterface
    public void savePauseData(final String info) {
        run(new Runnable() {
            public void run() {
                // The text goes unchanged to the listener; CallJsTool.h5ViewdidLoad has a
                // pauseData argument through which such text can reach the page again.
                mListener.savePauseData(info);
            }
        });
    }

    @JavascriptInterface
    public void setRrefreshEnd() {
        run(new Runnable() {
            public void run() {
                mListener.setRrefreshEnd();
            }
        });
    }

    @JavascriptInterface
    public void pop(final boolean animated) {
        run(new Runnable() {
            public void run() {
                // The animated flag from the script is passed on as is.
                mListener.pop(animated);
            }
        });
    }

    @JavascriptInterface
    public void setVcCanGoBack(final boolean b) {
        run(new Runnable() {
            public void run() {
                mListener.setVcCanGoBack(b);
            }
        });
    }

    @JavascriptInterface
    public void openVc(final String jumpJson) {
        run(new Runnable() {
            public void run() {
                // A null jump model reaches the listener when jumpJson is null or empty.
                mListener.openVc(parse(jumpJson, VcJumpModel.class));
            }
        });
    }

    @JavascriptInterface
    public void appPay(final String orderInfor) {
        run(new Runnable() {
            public void run() {
                // The order text is passed through as is, with no parsing here.
                mListener.appPay(orderInfor);
            }
        });
    }

    /** params is a JSON object of text values. */
    @JavascriptInterface
    public void httpConnect(final int connectid, final String url, final String params, final boolean isPost, final boolean isShowProgress, final int saveTime) {
        // The params text is parsed here, on the calling thread before posting, so malformed text
        // throws on that thread and not in the Runnable. Null or empty text gives an empty map,
        // and {"page":"2"} gives the key page mapped to "2".
        final Map<String, String> map = params == null || params.length() == 0 ? new HashMap<String, String>()
                : PTTools.getGson().<Map<String, String>>fromJson(params, new TypeToken<Map<String, String>>() {
                }.getType());
        run(new Runnable() {
            public void run() {
                // isPost is passed as the listener's isType argument.
                mListener.httpConnect(connectid, url, map, isPost, isShowProgress, saveTime);
            }
        });
    }

    @JavascriptInterface
    public void showSixPwView() {
        run(new Runnable() {
            public void run() {
                mListener.showSixPwView();
            }
        });
    }

    @JavascriptInterface
    public void broadcast(final int name, final String strInfo) {
        run(new Runnable() {
            public void run() {
                // The int action id and the text go to the listener unchanged.
                mListener.broadcast(name, strInfo);
            }
        });
    }
}
