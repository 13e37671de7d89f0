package com.bytedance.sdk.openadsdk.landingpage;

/** A landing page's ad. */
public class AdInfo {

    /** Where a landing page's content comes from. */
    public enum SourceType {
        UNKNOWN,
        ENDCARD_DIRECT,
        NO_CREATIVE_DIRECT
    }
}
