package com.bytedance.sdk.openadsdk.dynamiclink.resolver;

/**
 * The resolver the host hands to the dynamic-link runtime (LinkRequest.getResolver) and on to the
 * validator and the page controller. No caller in the tree calls a member of it yet.
 */
public interface LinkResolver {
}
