/* Part of the okhttp-utils stand-in (see OkHttpUtils): a form POST, multipart when files are added. */
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private static class FilePart {
        final String key;
        final String name;
        final File file;

        FilePart(String key, String name, File file) {
            this.key = key;
            this.name = name;
            this.file = file;
        }
    }

    private final List<FilePart> files = new ArrayList<FilePart>();

    public PostFormBuilder addFile(String key, String fileName, File file) {
        files.add(new FilePart(key, fileName, file));
        return this;
    }

    @Override
    protected Request request() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder f = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                f.add(e.getKey(), e.getValue());
            }
            body = f.build();
        } else {
            MultipartBody.Builder m = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                m.addFormDataPart(e.getKey(), e.getValue());
            }
            for (FilePart p : files) {
                // Every file part is sent as application/octet-stream, where okhttp-utils guesses
                // the type from the file name and reports upload progress.
                m.addFormDataPart(p.key, p.name, RequestBody.create(MediaType.parse("application/octet-stream"), p.file));
            }
            body = m.build();
        }
        return base().url(url).post(body).build();
    }
}
