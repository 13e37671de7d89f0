package com.unity3d.ads.core.domain.events

import ad.telemetry.AdFormat
import ad.telemetry.OperativeEvent
import ad.telemetry.OperativeEventType
import com.google.protobuf.ByteString
import com.unity3d.services.core.network.EventEndpoint
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Builds an operative event and sends it to the event endpoint. An event whose send failed stays
 * pending for the next [flush] (the operative event job runs one).
 */
class GetOperativeEventApi {
    private val pending = ConcurrentLinkedQueue<OperativeEvent>()

    suspend operator fun invoke(
        eventType: OperativeEventType,
        sessionToken: ByteString,
        trackingId: ByteString,
        additionalData: ByteString,
        playerServerId: String?,
        adFormat: AdFormat?,
    ) {
        pending.add(
            OperativeEvent.newBuilder().apply {
                setEventType(eventType)
                setSessionToken(sessionToken)
                setTrackingToken(trackingId)
                setAdditionalData(additionalData)
                playerServerId?.let { setPlayerServerId(it) }
                adFormat?.let { setAdFormat(it) }
            }.build()
        )
        flush()
    }

    /** Sends the pending events in order; one that fails to send stays first. */
    fun flush() {
        while (true) {
            val event = pending.peek() ?: return
            EventEndpoint.postOperativeEvent(event.toByteArray())
            pending.poll()
        }
    }
}
