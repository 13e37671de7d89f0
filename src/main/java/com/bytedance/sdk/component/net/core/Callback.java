package com.bytedance.sdk.component.net.core;

import com.bytedance.sdk.component.request.Response;

import java.io.IOException;

/** The answer to an enqueued call. */
public interface Callback {
    void onResponse(Call call, Response response);

    void onFailure(Call call, IOException e);
}
