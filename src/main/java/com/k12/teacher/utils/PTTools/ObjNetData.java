package com.k12.teacher.utils.PTTools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.k12.teacher.utils.PublicTool;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Callback for the gateway's reply {"errorcode", "errormessage", "result"}: result becomes the
 * model of type T (a String model is result's JSON text). Token and user errors go to
 * PublicTool.dealErrorCode before the screen gets the reply.
 */
public abstract class ObjNetData<T> extends Callback<ObjNetData.NetModel<T>> {
    public static class NetModel<T> {
        private int errorcode;
        private String errormessage;
        private T model;
        private String result;
        private String originjson;

        public int getErrorcode() {
            return errorcode;
        }

        public String getErrormessage() {
            return errormessage;
        }

        public T getModel() {
            return model;
        }

        /** result as JSON text */
        public String getResult() {
            return result;
        }

        /** the whole reply */
        public String getOriginjson() {
            return originjson;
        }
    }

    public abstract void onResponse(NetModel<T> model);

    @Override
    public void onResponse(NetModel<T> model, int id) {
        if (model.errorcode != 0) {
            PublicTool.dealErrorCode(model.errorcode);
        }
        onResponse(model);
    }

    @Override
    public NetModel<T> parseNetworkResponse(Response response, int id) throws Exception {
        NetModel<T> m = new NetModel<T>();
        m.originjson = response.body().string();
        JsonObject o = JsonParser.parseString(m.originjson).getAsJsonObject();
        m.errorcode = o.get("errorcode").getAsInt();
        JsonElement msg = o.get("errormessage");
        m.errormessage = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
        JsonElement res = o.get("result");
        if (res != null && !res.isJsonNull()) {
            m.result = res.isJsonPrimitive() ? res.getAsString() : res.toString();
            Type t = modelType();
            m.model = t == String.class ? (T) m.result : (T) PTTools.getGson().fromJson(res, t);
        }
        return m;
    }

    /** T as the anonymous subclass gives it; Object when it gives none. */
    protected Type modelType() {
        return typeArgument(ObjNetData.class);
    }

    protected Type typeArgument(Class<?> generic) {
        Class<?> c = getClass();
        while (c.getSuperclass() != generic) {
            c = c.getSuperclass();
        }
        Type s = c.getGenericSuperclass();
        return s instanceof ParameterizedType ? ((ParameterizedType) s).getActualTypeArguments()[0] : Object.class;
    }
}
