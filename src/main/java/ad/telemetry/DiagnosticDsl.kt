/*
 * Wraps an Events.DiagnosticEventRequest.Builder given to create; each setter writes one part of
 * the request straight into that builder, and build returns the finished request.
 */
package ad.telemetry

/**
 * The constructor is private, so create is the way to obtain an instance.
 */
class DiagnosticDsl private constructor (private val builder: Events.DiagnosticEventRequest.Builder) {

  companion object Dsl {

    fun create(builder: Events.DiagnosticEventRequest.Builder): ad.telemetry.DiagnosticDsl = DiagnosticDsl(builder)
  }


  fun build(): Events.DiagnosticEventRequest =       builder.build()

  fun setDevice(value: Device) { builder.setDevice(value) }

  fun setSession(value: Session) { builder.setSession(value) }

  fun setApp(value: Mediation) { builder.setApp(value) }

  fun setUser(value: User) { builder.setUser(value) }
  fun setConsent(value: ImpressionEvent) { builder.setConsent(value) }

  fun setDiagnosticRequest(value: DiagnosticRequest) { builder.setDiagnosticRequest(value) }
  /**
   * Reads back from the builder, so it reflects the last setDiagnosticRequest call or whatever the
   * builder already held.
   */
  fun getDiagnosticRequest(): DiagnosticRequest =       builder.getDiagnosticRequest()

  fun setPrivacy(value: Privacy) { builder.setPrivacy(value) }

  fun setNetwork(value: InitializationRequestPayload) { builder.setNetwork(value) }

  fun setStorage(value: Storage) { builder.setStorage(value) }

  fun setSdk(value: Sdk) { builder.setSdk(value) }
  fun setTimer(value: Timer) { builder.setTimer(value) }

  fun setTrace(value: Trace) { builder.setTrace(value) }

}
