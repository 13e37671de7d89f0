package com.bytedance.sdk.component.request.callback;

import com.bytedance.sdk.component.request.UrlMatcher;
import com.bytedance.sdk.component.request.base.BaseRequest;

import java.io.IOException;

/** The answer to an enqueued request: a response (of any status) or a transport failure. */
public interface RequestCallback {
    void onResponse(BaseRequest request, UrlMatcher response);

    void onFailure(BaseRequest request, IOException e);
}
