/*
 * Stands in for the ad server's event endpoint, which operative and diagnostic events are posted
 * to: it parses each body as it arrives and records the event.
 */
package com.unity3d.services.core.network

import ad.telemetry.DiagnosticEvent
import ad.telemetry.OperativeEvent
import java.util.concurrent.CopyOnWriteArrayList

object EventEndpoint {
    val operativeEvents: MutableList<OperativeEvent> = CopyOnWriteArrayList()
    val diagnosticEvents: MutableList<DiagnosticEvent> = CopyOnWriteArrayList()

    fun postOperativeEvent(body: ByteArray) {
        operativeEvents += OperativeEvent.parseFrom(body)
    }

    fun postDiagnosticEvent(body: ByteArray) {
        diagnosticEvents += DiagnosticEvent.parseFrom(body)
    }
}
