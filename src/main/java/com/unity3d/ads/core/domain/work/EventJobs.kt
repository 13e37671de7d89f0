package com.unity3d.ads.core.domain.work

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.properties.ApplicationContextProvider

/** Background work that sends the operative events still pending; retried when a send fails. */
class OperativeEventJob(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = sendAll { ServiceProvider.get<GetOperativeEventApi>().flush() }
}

/** Background work that sends the queued diagnostic events; retried when a send fails. */
class DiagnosticEventJob(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = sendAll { ServiceProvider.get<DiagnosticEventRepository>().flush() }
}

private fun sendAll(flush: () -> Unit) = runCatching(flush).fold({ Worker.Result.success() }, { Worker.Result.retry() })

/**
 * Has the queued diagnostic events sent by [DiagnosticEventJob]: WorkManager runs it, or it runs here
 * when work must bypass WorkManager or WorkManager refuses the request. Without an application
 * context the events wait.
 */
class EnqueueDiagnosticEventJob(
    private val contextProvider: ApplicationContextProvider,
    private val workManagerFallback: WorkManagerFallback,
) {
    operator fun invoke() {
        val context = contextProvider.applicationContext ?: return
        if (!workManagerFallback.isEnabled()) {
            try {
                return WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(DiagnosticEventJob::class.java))
            } catch (e: Exception) {
                workManagerFallback.reportEnqueueFailure(e)
            }
        }
        DiagnosticEventJob(context, WorkerParameters()).doWork()
    }
}
