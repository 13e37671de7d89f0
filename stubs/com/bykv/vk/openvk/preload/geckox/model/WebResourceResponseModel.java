// Stand-in for the offline-package ("gecko") library's answer to a resource request, which is not
// rebuilt here: the response when the package holds the resource, and a code (0 served, 1 not in
// the package, 2 could not be read).
package com.bykv.vk.openvk.preload.geckox.model;

import android.webkit.WebResourceResponse;

public final class WebResourceResponseModel {
    private final WebResourceResponse response;
    private final int msg;

    public WebResourceResponseModel(WebResourceResponse response, int msg) {
        this.response = response;
        this.msg = msg;
    }

    public WebResourceResponse getWebResourceResponse() {
        return response;
    }

    public int getMsg() {
        return msg;
    }
}
