/*
 * Sends GET, form POST, raw string POST, multipart POST and download requests through OkHttpUtils,
 * attaching the same default headers and the same tag to each. For the signed calls, parameters
 * come from PTPostObject.getResult, so each of those requests carries one JSON text parameter
 * instead of the caller's separate fields. The 10-second timeouts set by initOkHttpUtil apply only
 * to requests sent after it has run. getInstance returns the shared manager whose tag cancel uses.
 */
package com.k12.teacher.utils.PTTools;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PTHttpManager {

    /**
     * One file part: the form field name, the file name reported in the part, and the file to
     * upload.
     */
    public static class PTPostFileModel {
        private String key;
        private File file;
        private String fileName;

        public PTPostFileModel() {

        }

        public PTPostFileModel(String key, String fileName, File file) {
            this.key = key;
            this.fileName = fileName;
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * Every request from this manager carries this single tag, so cancel stops all of them at
     * once, whichever screen started them.
     */
    public Object tag = "1293";

    private static PTHttpManager self;

    /**
     * Public, so callers may replace the map or add to it; getHeaders fills it only when it is
     * null.
     */
    public Map<String,String> headers;

    private Map<String,String> getHeaders() {

        // Created lazily with two fixed entries the first time any request needs headers.
        if (headers == null) {

            headers = new HashMap<>();

            headers.put("isInK12","true");
            headers.put("isInStudent","false");
        }

        return headers;
    }

    public static PTHttpManager getInstance() {
        // Locks on every call, not only the first, so the singleton is created once even when
        // several threads call at the same time.
        synchronized (PTHttpManager.class) {
            if (self == null) {
                self = new PTHttpManager();
            }
        }
        return self;
    }

    public static void initOkHttpUtil() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(client);
    }

    public void cancel() {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    public void getHttpData(String url, PTPostObject postObject, ObjNetData getCallBack) {

        Map<String, String> result = postObject.getResult();

        PTTools.loge(url);

        OkHttpUtils.get().headers(getHeaders()).params(result).tag(tag).url(url).build().execute(getCallBack);
    }

    public void getHttpData(String url, PTPostObject postObject, ObjListNetData getCallBack) {

        Map<String, String> result = postObject.getResult();

        PTTools.loge(url);

        OkHttpUtils.get().headers(getHeaders()).params(result).tag(tag).url(url).build().execute(getCallBack);
    }

    public void postHttpData(String url, PTPostObject postObject, Callback stringCallback) {

        Map<String, String> result = postObject.getResult();

        PTTools.loge(url);

        OkHttpUtils.post().url(url).headers(getHeaders()).params(result).tag(tag).build().execute(stringCallback);
    }

    /**
     * Sends des as the raw request body; no PTPostObject signing or logging happens here.
     */
    public void postHttpData(String url,String des, Callback stringCallback) {

        OkHttpUtils.postString().url(url).headers(getHeaders()).content(des).tag(tag).build().execute(stringCallback);
    }

    public void postHttpData(String url, PTPostObject postObject, List<PTPostFileModel> fileModels, Callback stringCallback) {

        // Without files, this falls back to the plain form post, which sends the same signed
        // params.
        if (fileModels == null || fileModels.size() == 0) {

            postHttpData(url, postObject, stringCallback);

            return;
        }

        PTTools.loge(url);

        // The second headers call passes the same map that getHeaders has just made sure exists.
        PostFormBuilder builder = (PostFormBuilder) OkHttpUtils.post().url(url).headers(getHeaders()).params(postObject.getResult()).headers(headers).tag(tag);

        for (PTPostFileModel model : fileModels) {
            builder.addFile(model.getKey(), model.getFileName(), model.getFile());
        }

        builder.build().execute(stringCallback);
    }

    public void downLoadFile(String url, Map<String, String> maps, FileCallBack callBack) {
        PTTools.loge(url, "" + maps);

        // maps is sent as given, without signing; a null maps shows as "null" in the log line.
        OkHttpUtils.get().url(url).tag(tag).headers(getHeaders()).params(maps).build().execute(callBack);
    }
}
