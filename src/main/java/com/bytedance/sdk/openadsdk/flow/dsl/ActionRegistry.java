package com.bytedance.sdk.openadsdk.flow.dsl;

import java.util.LinkedHashSet;
import java.util.Set;

/** The action types a flow uses: the defaults plus each type its rules name. */
public class ActionRegistry {
    private final Set<String> types = new LinkedHashSet<>();

    public void register(String type) {
        types.add(type);
    }
}
