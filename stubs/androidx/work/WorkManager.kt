/*
 * Stands in for the androidx.work library (WorkManager), which no registry here serves: only the
 * classes and members the SDK calls. As in the library, getInstance gives WorkManager once it can
 * be initialized, here when the application provides its own Configuration, and fails otherwise;
 * enqueue makes the requested worker and runs it.
 */
package androidx.work

import android.content.Context

class Configuration {
    /** An application that provides WorkManager's configuration itself. */
    interface Provider {
        val workManagerConfiguration: Configuration
    }
}

class WorkManager private constructor(private val context: Context, val configuration: Configuration) {
    /**
     * Runs the requested work: makes its worker as the library does, through the worker's
     * (Context, WorkerParameters) constructor, and runs it here at once (the library runs it later on
     * its own executor).
     */
    fun enqueue(request: OneTimeWorkRequest) {
        request.workerClass.getDeclaredConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters())
            .doWork()
    }

    companion object {
        @JvmStatic fun getInstance(context: Context): WorkManager {
            val provider = context.applicationContext as? Configuration.Provider
                ?: throw IllegalStateException("WorkManager is not initialized properly.")
            return WorkManager(context.applicationContext, provider.workManagerConfiguration)
        }
    }
}

/** A request to run a worker once. */
class OneTimeWorkRequest private constructor(val workerClass: Class<out Worker>) {
    companion object {
        @JvmStatic fun from(workerClass: Class<out Worker>) = OneTimeWorkRequest(workerClass)
    }
}

/** Merges the inputs of several works, later values overwriting earlier ones. */
class OverwritingInputMerger

class WorkerParameters

/** A unit of background work, run by [doWork]. */
abstract class Worker(val applicationContext: Context, val params: WorkerParameters) {
    abstract fun doWork(): Result

    sealed class Result {
        object Success : Result()
        object Retry : Result()

        companion object {
            @JvmStatic fun success(): Result = Success
            @JvmStatic fun retry(): Result = Retry
        }
    }
}
