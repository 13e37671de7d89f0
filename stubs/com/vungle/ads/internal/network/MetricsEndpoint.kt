// Stand-in for the SDK's metrics server endpoint: it keeps what is sent, in order, instead of
// uploading it.
package com.vungle.ads.internal.network

import com.vungle.ads.internal.AnalyticsClient

object MetricsEndpoint {

    /** Everything sent so far, oldest first. */
    val received: MutableList<AnalyticsClient.Entry> = java.util.Collections.synchronizedList(mutableListOf())

    fun send(entry: AnalyticsClient.Entry) {
        received.add(entry)
    }
}
