package com.bytedance.sdk.component.net.core;

import com.bytedance.sdk.component.request.UrlMatcher;

import java.io.IOException;

/** The answer to an enqueued call. */
public interface Callback {
    void onResponse(Call call, UrlMatcher response);

    void onFailure(Call call, IOException e);
}
