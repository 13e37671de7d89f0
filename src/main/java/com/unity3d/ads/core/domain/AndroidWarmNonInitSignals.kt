/*
 * Starts a one-time background warm-up of the privacy device-info signals and reports how long it
 * took as a diagnostic event. The first call launches a coroutine in warmUpScope, which runs the
 * warm-up on the IO dispatcher. Later calls return at once.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.extensions.elapsedMillis
import com.unity3d.ads.core.log.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AndroidWarmNonInitSignals(
    private val warmUpScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val privacyDeviceInfoDataSource: PrivacyDeviceInfoDataSource,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val logger: Logger,
) : WarmNonInitSignals {

    private val started = AtomicBoolean(false)

    override operator fun invoke() {
        // compareAndSet lets exactly one caller through, even when several call at once, so at
        // most one warm-up runs per instance.
        if (!started.compareAndSet(false, true)) return
        warmUpScope.launch {
            // The mark is taken before switching dispatchers, so the reported time also includes
            // any wait for the IO dispatcher.
            val startMark = TimeSource.Monotonic.markNow()
            val result = try {
                withContext(ioDispatcher) {
                    privacyDeviceInfoDataSource.warmUp()
                }
                Result.success(Unit)
            } catch (e: CancellationException) {
                // Cancellation is propagated, not reported as a failure
                throw e
            } catch (e: Throwable) {
                // Any other error is kept as a failed result rather than thrown, so that the
                // timing event is still sent.
                Result.failure(e)
            }
            result.exceptionOrNull()?.let { error ->
                logger.error("Failed to warm non-init signals: ${error.message}", error)
            }
            // Each run sends exactly one event, named by its outcome, with the elapsed
            // milliseconds as its value. A failure is logged before the event is sent.
            sendDiagnosticEvent(
                if (result.isSuccess) {
                    "native_warm_non_init_signals_success_time"
                } else {
                    "native_warm_non_init_signals_failure_time"
                },
                startMark.elapsedMillis(),
            )
        }
    }
}
