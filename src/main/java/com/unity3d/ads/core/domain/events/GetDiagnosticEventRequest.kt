package com.unity3d.ads.core.domain.events

import ad.telemetry.AdFormat
import ad.telemetry.DiagnosticEvent
import ad.telemetry.DiagnosticEventType
import com.google.protobuf.ByteString
import com.unity3d.ads.core.extensions.toBase64

/**
 * Builds a diagnostic event: a known type or a custom name, its tags and its value. Integer tags
 * and the ad's ids, when given, go in as string tags.
 */
class GetDiagnosticEventRequest {
    operator fun invoke(
        eventType: DiagnosticEventType?,
        customEventType: String?,
        stringTags: Map<String, String>?,
        intTags: Map<String, Int>?,
        value: Double?,
        placementId: String?,
        opportunityId: ByteString?,
        trackingToken: ByteString?,
        playerServerId: String?,
        adFormat: AdFormat?,
    ): DiagnosticEvent = DiagnosticEvent.newBuilder().apply {
        eventType?.let { setEventType(it) }
        customEventType?.let { setCustomEventType(it) }
        stringTags?.let { putAllStringTags(it) }
        intTags?.forEach { (key, tag) -> putStringTags(key, tag.toString()) }
        value?.let { setValue(it) }
        placementId?.let { putStringTags("placement_id", it) }
        opportunityId?.let { putStringTags("opportunity_id", it.toBase64()) }
        trackingToken?.let { putStringTags("tracking_token", it.toBase64()) }
        playerServerId?.let { putStringTags("player_server_id", it) }
        adFormat?.let { putStringTags("ad_format", it.name) }
    }.build()
}
