/*
 * Reports an SDK initialization that failed because no application context is set. It first tells
 * the caller's listener, if there is one, and then logs the error and records a diagnostic event.
 * Both invoke overloads share reportFailure. They differ only in which listener callback they use
 * and in the new_api tag value. A null listener skips only the notification.
 */
package com.unity3d.ads.core.domain

import ad.telemetry.DiagnosticEventType
import ad.telemetry.PublicErrorCode
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.InitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError
import com.unity3d.ads.core.data.datasource.LifecycleDataSource
import com.unity3d.ads.core.data.model.OperationType
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.services.core.log.DeviceLog
import com.unity3d.services.core.misc.Utilities

class AndroidMissingContextInitFailure(
    private val diagnosticEventRepository: DiagnosticEventRepository,
    private val getDiagnosticEventRequest: GetDiagnosticEventRequest,
    private val lifecycleDataSource: LifecycleDataSource,
) {
    /**
     * On this listener path the failure arrives through onInitializationFailed with
     * INVALID_ARGUMENT, and the new_api tag is recorded as false.
     */
    operator fun invoke(listener: IUnityAdsInitializationListener?) {
        listener?.let {
            Utilities.wrapCustomerListener {
                it.onInitializationFailed(
                    UnityAds.UnityAdsInitializationError.INVALID_ARGUMENT,
                    MISSING_CONTEXT_MESSAGE,
                )
            }
        }
        reportFailure(newApi = false)
    }

    /**
     * Here the failure arrives through onInitializationComplete, carrying a UnityAdsError whose
     * code is the numeric value of the missing-context public error code, and new_api is recorded
     * as true.
     */
    operator fun invoke(listener: InitializationListener?) {
        listener?.let {
            Utilities.wrapCustomerListener {
                it.onInitializationComplete(
                    UnityAdsError(
                        PublicErrorCode.PUBLIC_ERROR_CODE_INIT_MISSING_CONTEXT.number,
                        MISSING_CONTEXT_MESSAGE,
                    )
                )
            }
        }
        reportFailure(newApi = true)
    }

    private fun reportFailure(newApi: Boolean) {
        DeviceLog.error(MISSING_CONTEXT_MESSAGE)

        // The event carries only tags and a 0.0 value, with every other argument null. app_active
        // is read at the moment of failure, and is_retry is always false here.
        diagnosticEventRepository.addDiagnosticEvent(
            getDiagnosticEventRequest(
                DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_INITIALIZATION_FAILURE_TIME,
                null,
                mapOf(
                    TAG_OPERATION to OperationType.INITIALIZATION.toString(),
                    TAG_REASON to REASON_CONTEXT_NULL,
                    TAG_SOURCE to SOURCE_API,
                    TAG_IS_RETRY to "false",
                    TAG_NEW_API to newApi.toString(),
                    TAG_APP_ACTIVE to lifecycleDataSource.appIsForeground().toString()
                ),
                null,
                0.0,
                null,
                null,
                null,
                null,
                null,
            )
        )
    }

    private companion object {
        /**
         * One message is shared by the listener callbacks and the device log.
         */
        const val MISSING_CONTEXT_MESSAGE =
            "Unity Ads SDK initialization failed: Application context is not set."

        const val TAG_OPERATION = "operation"
        const val TAG_REASON = "reason"
        const val TAG_SOURCE = "source"
        const val TAG_IS_RETRY = "is_retry"
        const val TAG_NEW_API = "new_api"
        const val TAG_APP_ACTIVE = "app_active"

        const val REASON_CONTEXT_NULL = "context_null"

        const val SOURCE_API = "api"
    }
}
