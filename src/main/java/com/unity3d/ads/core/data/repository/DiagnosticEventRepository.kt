package com.unity3d.ads.core.data.repository

import ad.telemetry.DiagnosticEvent
import com.unity3d.services.core.network.EventEndpoint
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Queues diagnostic events until [flush] sends them to the event endpoint; each event added asks
 * [sendQueued] to have the queue sent.
 */
class DiagnosticEventRepository(private val sendQueued: () -> Unit = {}) {
    private val events = ConcurrentLinkedQueue<DiagnosticEvent>()

    fun addDiagnosticEvent(event: DiagnosticEvent) {
        events.add(event)
        sendQueued()
    }

    /** Sends the queued events in order; an event stays queued until it was sent. One flush runs at a time. */
    @Synchronized fun flush() {
        while (true) {
            val event = events.peek() ?: return
            EventEndpoint.postDiagnosticEvent(event.toByteArray())
            events.poll()
        }
    }
}
