package com.vungle.ads.internal.protos

/** The SDK's metric and error kinds, in the nesting of the SDK's metrics schema. */
class Sdk private constructor() {

    class SDKMetric private constructor() {
        enum class SDKMetricType {
            EMBEDDED_BROWSER_REQUEST,
            EMBEDDED_BROWSER_FALLBACK,
            EMBEDDED_BROWSER_APP_OPENED,
            EMBEDDED_BROWSER_DOWNLOAD_BLOCKED,
            EMBEDDED_BROWSER_SESSION_DURATION,
        }
    }

    class SDKError private constructor() {
        enum class Reason {
            EMBEDDED_BROWSER_INVALID_INDEX,
            EMBEDDED_BROWSER_INVALID_STORE_RULE,
        }
    }
}
