/* Part of the okhttp-utils stand-in (see OkHttpUtils): a POST of one text body. */
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content = "";

    public PostStringBuilder content(String content) {
        this.content = content == null ? "" : content;
        return this;
    }

    @Override
    protected Request request() {
        return base().url(url).post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content)).build();
    }
}
