package com.bytedance.sdk.openadsdk.flow.link;

import java.util.Map;

/** An event on the page bus: its protocol ("page"), its name (e.g. page.finish), the page id and its data. */
public final class PageEvents {
    private final String protocol;
    private final String name;
    private final String pageId;
    private final Map<String, Object> data;

    private PageEvents(String protocol, String name, String pageId, Map<String, Object> data) {
        this.protocol = protocol;
        this.name = name;
        this.pageId = pageId;
        this.data = data;
    }

    public static PageEvents create(String protocol, String name, String pageId, Map<String, Object> data) {
        return new PageEvents(protocol, name, pageId, data);
    }

    public String getProtocol() {
        return protocol;
    }

    public String getName() {
        return name;
    }

    public String getPageId() {
        return pageId;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
