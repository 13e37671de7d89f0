/*
 * Both public overloads funnel into send, which fills exactly one of the known type and the custom
 * name and leaves the other null. It then builds the event with GetDiagnosticEventRequest and
 * hands it to DiagnosticEventRepository.
 */
package com.unity3d.ads.core.domain

import ad.telemetry.DiagnosticEventType
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

/** Queues a diagnostic event, named by a known type or by a custom name, with the ad's ids as tags. */
class SendDiagnosticEvent(
    private val getDiagnosticEventRequest: GetDiagnosticEventRequest,
    private val diagnosticEventRepository: DiagnosticEventRepository,
) {
    /**
     * The show path calls this with "native_show_task_removed" and only an adObject, so the event
     * has no value and no diagnostic context.
     */
    operator fun invoke(
        event: String,
        value: Double? = null,
        diagnosticContext: Map<String, String>? = null,
        adObject: AdObject? = null,
    ) = send(null, event, value, diagnosticContext, adObject)

    operator fun invoke(
        event: DiagnosticEventType,
        value: Double? = null,
        diagnosticContext: Map<String, String>? = null,
        adObject: AdObject? = null,
    ) = send(event, null, value, diagnosticContext, adObject)

    /**
     * The context becomes the string tags. With a null adObject all four ids are null, so no id
     * tags are added.
     */
    private fun send(
        type: DiagnosticEventType?, name: String?, value: Double?, tags: Map<String, String>?, adObject: AdObject?,
    ) = diagnosticEventRepository.addDiagnosticEvent(
        getDiagnosticEventRequest(
            type, name, tags, null, value,
            adObject?.placementId, adObject?.opportunityId, adObject?.trackingToken, adObject?.playerServerId, null,
        )
    )
}
