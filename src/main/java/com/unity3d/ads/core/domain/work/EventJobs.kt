package com.unity3d.ads.core.domain.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.services.core.di.ServiceProvider

/** Background work that sends the operative events still pending; retried when a send fails. */
class OperativeEventJob(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = sendAll { ServiceProvider.get<GetOperativeEventApi>().flush() }
}

/** Background work that sends the queued diagnostic events; retried when a send fails. */
class DiagnosticEventJob(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = sendAll { ServiceProvider.get<DiagnosticEventRepository>().flush() }
}

private fun sendAll(flush: () -> Unit) = runCatching(flush).fold({ Worker.Result.success() }, { Worker.Result.retry() })
