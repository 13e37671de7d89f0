package com.unity3d.ads.core.data.repository

import ad.telemetry.DiagnosticEvent
import com.unity3d.services.core.network.EventEndpoint
import java.util.concurrent.ConcurrentLinkedQueue

/** Queues diagnostic events until [flush] sends them to the event endpoint. */
class DiagnosticEventRepository {
    private val events = ConcurrentLinkedQueue<DiagnosticEvent>()

    fun addDiagnosticEvent(event: DiagnosticEvent) {
        events.add(event)
    }

    /** Sends the queued events in order; an event stays queued until it was sent. */
    fun flush() {
        while (true) {
            val event = events.peek() ?: return
            EventEndpoint.postDiagnosticEvent(event.toByteArray())
            events.poll()
        }
    }
}
