/*
 * Holds app-wide settings: BaseURL is chosen once at class load, from the k12.gateway property or
 * else PTTools.isDebugTest, and URL copies it at that point; the rest are fixed values.
 */
package com.k12.teacher.common;

import com.k12.teacher.utils.PTTools.PTTools;

public class GlobaleParms {


    /**
     * Must stay above URL: static fields initialize in text order, so if it were moved below, URL
     * would become the string null.
     */
    public static  String BaseURL = getBaseURL();// 基本地址

    private static String getBaseURL() {
        // A gateway of this machine (its stand-in) when the setting k12.gateway names one.
        String setting = System.getProperty("k12.gateway");
        // An empty value counts as unset, so the debug flag then picks http or https.
        if (setting != null && setting.length() > 0) {
            return setting;
        }
        String url="";
        if (PTTools.isDebugTest) {
            url = "http://gateway.school-app.example";
        } else {
            url = "https://gateway.school-app.example";
        }

        return url;

    }

    public static final String URL = "" + GlobaleParms.BaseURL;

	public static final String keFuNum = "010-55501234";
	public static final String notifyChannelId = "111111";
	public static final String notifyChannelName = "课12";
	public static int QueryNum = 20;//pageNum

    public static  String TABLE_MSG = "msg";
    public static  String TABLE_XT = "xt";
    public static  String TABLE_USERINFO = "userInfo";

    /**
     * Ignores BaseURL and k12.gateway; a null url yields text ending in null.
     */
    public static String getWebUrl(String url) {
        return "http://www.school-app.example/k12App/" + url;
    }

	public static String[] CourseType = {
			"即时问", "1对1预约问", "拼课预约问", "微课堂", "学堂"
	};
}
