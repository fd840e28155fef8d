package z.frame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON over fastjson: static helpers (malformed text gives null instead of an exception), and an
 * instance that holds one JSON object to read and fill.
 */
public class JsonTree {
    /**
     * Never null: a bad setData leaves an empty object.
     */
    private JSONObject mObj = new JSONObject();

    /** Holds the object in json; malformed or empty text leaves it empty. */
    public JsonTree setData(String json) {
        JSONObject o = null;
        try {
            // A null result or any runtime exception from parsing both leave an empty object.
            o = JSON.parseObject(json);
        } catch (RuntimeException e) {
            // stays empty
        }
        mObj = o != null ? o : new JSONObject();
        return this;
    }

    public String getString(String key) {
        // Null when the key is missing.
        return mObj.getString(key);
    }

    /** The value as an int, or def when it is missing or not a number. */
    public int getInt(int def, String key) {
        try {
            // A value that cannot be made an int makes getInteger throw, and then def is returned.
            Integer v = mObj.getInteger(key);
            return v != null ? v : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public JsonTree put(String key, Object value) {
        mObj.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mObj.toJSONString();
    }

    public static String toJSONString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T getObject(String json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> ArrayList<T> getArray(String json, Class<T> cls) {
        try {
            List<T> list = JSON.parseArray(json, cls);
            // Copied into an ArrayList for callers that need that type.
            return list == null ? null : new ArrayList<T>(list);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(String json) {
        try {
            return JSON.parseArray(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The value under key as JSON text (objects and arrays) or plain text. */
    public static String getOneString(String json, String key) {
        try {
            JSONObject o = JSON.parseObject(json);
            // Nested objects and arrays come back as JSON text.
            return o == null ? null : o.getString(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
