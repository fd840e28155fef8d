/*
 * Collects request parameters and turns them into the single signed, JSON-wrapped form that the
 * HTTP layer sends. Callers add fields with addParams. getResult then copies them, adds fixed and
 * per-device fields, encrypts any password fields with ThreeDes keyed by the tranid value, and
 * adds the user's token. It signs everything with an uppercase MD5 over the sorted pairs plus
 * AppKey, then replaces the whole map with one "text" entry holding the JSON. The collected fields
 * themselves are never changed, so getResult can be called more than once.
 */
package com.k12.teacher.utils.PTTools;

import android.text.TextUtils;

import com.k12.teacher.bean.UserBean;
import com.k12.teacher.db.dao.IUser;
import com.k12.teacher.utils.Base64Util;
import com.k12.teacher.utils.ThreeDes;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import z.db.ShareDB;
import z.frame.JsonTree;
import z.util.MD5;

public class PTPostObject implements Serializable {

    /**
     * getPublicParams encrypts only these three keys; every other key is sent as it is.
     */
    private static final String KPwd = "password";
    private static final String KOldPwd = "old_password";
    private static final String KNewPwd = "new_password";


    private Map<String, String> postDict;

    private Map<String, String> getPostDict() {
        if (postDict == null) {
            postDict = new HashMap<>();
        }
        return postDict;
    }

    /**
     * Skips empty keys, null values and empty strings. Any non-string value is stored as its Gson
     * JSON; for example, a list of 1 and 2 becomes "[1,2]". Returns this for chaining, unlike the
     * map overload.
     */
    public PTPostObject addParams(String key, Object str) {
        if (!TextUtils.isEmpty(key) && str != null) {

            if (str instanceof String) {
                String strs = (String) str;
                if (!TextUtils.isEmpty(strs)) {
                    getPostDict().put(key, strs);
                }
            } else {
                String text = PTTools.getGson().toJson(str);
                getPostDict().put(key, text);
            }

        }
        return this;
    }

    /**
     * Copies entries without the emptiness checks of the single-key version; a key already present
     * is overwritten.
     */
    public void addParams(Map<String, String> maps) {
        if (maps != null) {
            getPostDict().putAll(maps);
        }
    }

    public Map<String, String> getResult() {

        return getPublicParams(getPostDict());
    }

    public Map<String, String> getResult(Map<String, String> params) {

        return getPublicParams(params);
    }


    /**
     * The order of steps matters. Password fields are encrypted and the token added before
     * signing, so auth covers them. auth is added after the sorted string is built, so it is not
     * part of that string.
     */
    private Map<String, String> getPublicParams(Map<String, String> params) {
        // 公用参数添加
        Map<String, String> postParams = new HashMap<String, String>();


        for (String key : params.keySet()) {
            postParams.put(key, params.get(key));
        }

        ShareDB.Sec sec = new ShareDB.Sec("autoparams");
        String pushStr = sec.getString("push");
        // Falls back to "0" when no push id is stored.
        String umengid = TextUtils.isEmpty(pushStr) ? "0" : pushStr;

        String uuid = Base64Util.getTranid();

        postParams.put("os", "0");
        postParams.put("umeng_id", umengid);
        postParams.put("tranid", uuid);

        String pwd = postParams.get(KPwd);
        String oldpwd = postParams.get(KOldPwd);
        String newPwd = postParams.get(KNewPwd);


        // The same uuid is sent as tranid and used as the encryption key, so each encrypted
        // password pairs with the tranid sent beside it.
        isDes(postParams, pwd, KPwd, uuid);
        isDes(postParams, oldpwd, KOldPwd, uuid);
        isDes(postParams, newPwd, KNewPwd, uuid);


        UserBean ubean = IUser.Dao.getUser();
        if (ubean != null && !PTTools.isEmptyStr(ubean.token)) {
            postParams.put("token", ubean.token);
        }


        // 生成签名
        String strSign = MD5.md5Upper(toOrderString(postParams).append(AppKey).toString());
        postParams.put("auth", strSign);

        Map<String, Object> mapString = new HashMap<>();

        for (String st : postParams.keySet()) {

            // These three keys hold JSON array text. Their value is replaced by the result of
            // JsonTree.getJSONArray, so they are not serialized as plain strings.
            if (st.equals("img_list") || st.equals("intro_img_json_array") || st.equals("schedule_id_list")) {

                mapString.put(st, JsonTree.getJSONArray(postParams.get(st)));

            } else {

                mapString.put(st, postParams.get(st));
            }

        }

        String jsn = PTTools.getGson().toJson(mapString);


        // The returned map has exactly one entry, "text", whose value is the JSON of all fields,
        // including auth.
        postParams.clear();
        postParams.put("text", jsn);
        return postParams;
    }

    /**
     * Keys come out in natural String order and null values are skipped; for example, {b=2, a=1}
     * gives "a=1&b=2". getPublicParams appends AppKey straight after the last pair, with no
     * separator.
     */
    public StringBuilder toOrderString(Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        // 按照key做排序
        TreeSet<String> set = new TreeSet<String>();
        set.addAll(params.keySet());


        Iterator<String> keys = set.iterator();
        List<String> sortkey = new ArrayList<String>();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = params.get(key);
            if (value != null) {
                if (content.length() > 0) {
                    content.append("&");
                }
                sortkey.add(key);
                content.append(key).append("=").append(value);
            }
        }

        return content;
    }

    // 签名用的密钥
    private static final String AppKey = "YOUR_APP_SIGN_KEY";

    /**
     * An empty or null pwd leaves the map unchanged. Otherwise the ThreeDes result is
     * Base64-encoded and overwrites the plain value under the same key.
     */
    public void isDes(Map<String, String> postParams, String pwd, String key, String uuid) {
        if (!TextUtils.isEmpty(pwd)) {
            pwd = ThreeDes.encode(pwd, uuid);
            pwd = Base64Util.getBase64(pwd);
            postParams.put(key, pwd);
        }
    }

    /**
     * Uses the same hex conversion as PTDESUtils.getMD5, then uppercases it: 32 characters, two
     * per digest byte, with single-digit bytes zero-padded.
     */
    public static String getUperMD5(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }

        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString().toUpperCase();
    }
}
