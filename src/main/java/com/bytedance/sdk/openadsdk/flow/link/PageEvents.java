package com.bytedance.sdk.openadsdk.flow.link;

import java.util.Map;

/** An event on the page bus: its name (e.g. page.finish), the page id and its data; nothing reads its protocol ("page"). */
public final class PageEvents {
    private final String name;
    private final String pageId;
    private final Map<String, Object> data;

    private PageEvents(String name, String pageId, Map<String, Object> data) {
        this.name = name;
        this.pageId = pageId;
        this.data = data;
    }

    public static PageEvents create(String protocol, String name, String pageId, Map<String, Object> data) {
        return new PageEvents(name, pageId, data);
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
