/*
 * Sends calls from the app into the web page. Each public method names one script function and
 * passes its arguments to call, which encodes each argument with the shared Gson and runs the
 * built "javascript:" text through evaluateJavascript, ignoring the result.
 */
package com.k12.teacher.frag.h5frag;

import android.webkit.WebView;

import com.k12.teacher.utils.PTTools.PTTools;

import java.util.Map;

/** Calls the page's script functions; every argument goes in as a JSON literal. */
public class CallJsTool {
    /** The teacher as getUserData hands it to the page. */
    public static class JsUserModel {
        public String teacher_no;
        public String head_img_url;
        public String name;
        public String grade;
        public String city_id;
        public String city_name;
        public String school;
        public String mobile;
        public String subjectName;
        public String subject;
        /**
         * Sent to the page as a number, while subject is sent as text.
         */
        public int isTeacher;

        public JsUserModel(String teacher_no, String head_img_url, String name, String grade, String city_id, String city_name,
                           String school, String mobile, String subjectName, String subject, int isTeacher) {
            this.teacher_no = teacher_no;
            this.head_img_url = head_img_url;
            this.name = name;
            this.grade = grade;
            this.city_id = city_id;
            this.city_name = city_name;
            this.school = school;
            this.mobile = mobile;
            this.subjectName = subjectName;
            this.subject = subject;
            this.isTeacher = isTeacher;
        }
    }

    private final WebView mWebView;

    public CallJsTool(WebView webView) {
        mWebView = webView;
    }

    /**
     * For example, call("setWxPayResult", 1) builds javascript:setWxPayResult(1); a String
     * argument becomes a quoted, escaped JSON string, and a null argument becomes null.
     */
    private void call(String fn, Object... args) {
        StringBuilder js = new StringBuilder("javascript:").append(fn).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append(PTTools.getGson().toJson(args[i]));
        }
        // evaluateJavascript has to be called on the WebView's thread; the null callback drops the
        // script's return value.
        mWebView.evaluateJavascript(js.append(')').toString(), null);
    }

    public void h5ViewdidLoad(String info, String pauseData) {
        // Both texts reach the page as JSON strings, in the order info then pauseData.
        call("h5ViewdidLoad", info, pauseData);
    }

    public void vcOnResume() {
        call("vcOnResume");
    }

    public void vcOnPause() {
        call("vcOnPause");
    }

    public void vcWantToGoBack() {
        call("vcWantToGoBack");
    }

    public void refreshTop() {
        call("refreshTop");
    }

    public void refreshBtm() {
        call("refreshBtm");
    }

    /** userJson is the JsUserModel as JSON text. */
    public void setUserData(String userJson) {
        // The user text is passed as a JSON string, so the page receives a string it must parse,
        // not an object.
        call("setUserData", userJson);
    }

    public void setImgUrl(String url) {
        call("setImgUrl", url);
    }

    public void setUserSixPw(String pw) {
        call("setUserSixPw", pw);
    }

    /** 0 paid, 1 failed, 2 cancelled */
    public void setWxPayResult(int state) {
        // The state int reaches the script as a bare number.
        call("setWxPayResult", state);
    }

    /** body is the gateway's whole reply. */
    public void setNetConnectSucceed(int connectid, String url, Map<String, String> params, String body) {
        // The arguments go in the order connectid, url, params, body; the params map is encoded as
        // a JSON object and body as a JSON string.
        call("setNetConnectSucceed", connectid, url, params, body);
    }

    public void setNetConnectFaild(int connectid, String url, Map<String, String> params, String msg) {
        // Same shape as the success call, with the error message in the last place.
        call("setNetConnectFaild", connectid, url, params, msg);
    }
}
