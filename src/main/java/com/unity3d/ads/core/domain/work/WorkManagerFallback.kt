package com.unity3d.ads.core.domain.work

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.work.Configuration
import androidx.work.OverwritingInputMerger
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.properties.ApplicationContextProvider
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Decides whether work must bypass WorkManager.
 *
 * When the feature flag is on, three checks are run, stopping at the first failure:
 *   1. The constructors of the reflectively created worker and input merger classes must exist.
 *   2. The `WorkManagerInitializer` meta-data of the startup provider must be `androidx.startup`,
 *      or the application must be a [Configuration.Provider], or WorkManager must be obtainable.
 *   3. The WorkManager classes must link.
 *
 * A detected failure is reported once as a `native_workmanager_fallback` diagnostic event.
 */
class WorkManagerFallback(
    private val contextProvider: ApplicationContextProvider,
    private val sessionRepository: SessionRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val findStrippedConstructor: () -> String? = Companion::findStrippedConstructor,
    private val canGetWorkManager: (Context) -> Boolean = { context ->
        runCatching { WorkManager.getInstance(context) }.isSuccess
    },
) {
    // Ensures the diagnostic event is sent at most once per instance.
    private val reported = AtomicBoolean(false)

    // Guards the one-time failure detection.
    private val failureCheckLock = Any()

    // Volatile so the fast path in detectFailure can read it without the lock.
    @Volatile
    private var failureChecked = false
    private var detectedFailure: Pair<String, String?>? = null

    /**
     * Whether the flag is on and a failure was detected for this process. The detection runs once
     * and its result is cached; a detected failure is reported.
     */
    fun isEnabled(): Boolean {
        val context = contextProvider.applicationContext
        // With the flag off or no context, detection is skipped and nothing is cached, so a later
        // call with the flag on still runs it.
        val failure = if (isFlagOn() && context != null) detectFailure(context) else null
        // Safe to call on every invocation: report sends at most once.
        failure?.let { (reason, reasonDebug) -> report(reason, reasonDebug) }
        return failure != null
    }

    /** The feature flag gating the fallback. */
    fun isFlagOn(): Boolean = sessionRepository.featureFlags.workManagerFallbackEnabled

    /** Reports a failure to enqueue work. */
    fun reportEnqueueFailure(throwable: Throwable) = report(REASON_ENQUEUE_FAILED, debug = describe(throwable))

    private fun detectFailure(context: Context): Pair<String, String?>? = if (failureChecked) {
        detectedFailure
    } else {
        synchronized(failureCheckLock) {
            if (!failureChecked) {
                detectedFailure = findFailure(context)
                // Set only after detectedFailure is written, so a lock-free reader that sees true
                // also sees the result.
                failureChecked = true
            }
            detectedFailure
        }
    }

    // A missing WorkManager library surfaces as a LinkageError.
    private fun findFailure(context: Context): Pair<String, String?>? = try {
        // Class literals and the Configuration.Provider check need the WorkManager classes, so a
        // missing library throws LinkageError here.
        findConfigurationFailure(context)
    } catch (throwable: LinkageError) {
        REASON_WORKMANAGER_MISSING to describe(throwable)
    }

    // A stripped constructor is reported before the meta-data is looked at; a meta-data read error
    // is kept in the Result rather than thrown.
    private fun findConfigurationFailure(context: Context): Pair<String, String?>? = findStrippedConstructor()?.let {
        REASON_CONSTRUCTOR_STRIPPED to it
    } ?: runCatching { readStartupMetaData(context) }.let { metaData: Result<Bundle?> ->
        // A failure only when the initializer is not declared, the application does not provide
        // its own configuration and WorkManager cannot be obtained.
        if (metaData.getOrNull()?.getString(INITIALIZER_META_DATA) != STARTUP_META_DATA_VALUE &&
            context.applicationContext !is Configuration.Provider &&
            !canGetWorkManager(context)
        ) {
            REASON_INITIALIZER_MISSING to describeInitializerProblem(metaData)
        } else {
            null
        }
    }

    // getProviderInfo throws NameNotFoundException when the provider is not declared; metaData is
    // null when it declares none.
    private fun readStartupMetaData(context: Context): Bundle? = context.packageManager
        .getProviderInfo(ComponentName(context.packageName, STARTUP_PROVIDER), PackageManager.GET_META_DATA)
        .metaData

    // Describes why the WorkManager initializer meta-data is not usable.
    private fun describeInitializerProblem(metaData: Result<Bundle?>): String? {
        val error = metaData.exceptionOrNull()
        return when {
            // Other read errors give no debug text.
            error is PackageManager.NameNotFoundException -> DEBUG_PROVIDER_MISSING
            error != null -> null
            else -> {
                val meta = metaData.getOrNull()
                when {
                    meta == null -> DEBUG_INITIALIZER_REMOVED
                    // The key is present but has another value, e.g. "initializer_value:foo".
                    meta.getString(INITIALIZER_META_DATA) != null -> "$DEBUG_INITIALIZER_VALUE${meta.getString(INITIALIZER_META_DATA)}"
                    else -> {
                        // Sorted so the same manifest always yields the same text, e.g.
                        // "initializer_removed:a.B,c.D".
                        val startupInitializers = meta.keySet().filter { meta.getString(it) == STARTUP_META_DATA_VALUE }.sorted()
                        when {
                            startupInitializers.isNotEmpty() -> "$DEBUG_INITIALIZER_REMOVED:${startupInitializers.joinToString(",")}"
                            else -> DEBUG_INITIALIZER_REMOVED
                        }
                    }
                }
            }
        }
    }

    // Gives e.g. "java.lang.NoClassDefFoundError: msg", or just the class name when the message is
    // null.
    private fun describe(throwable: Throwable): String = listOfNotNull(throwable.javaClass.name, throwable.message).joinToString(": ")

    private fun report(reason: String, debug: String?) {
        // Shared by isEnabled and reportEnqueueFailure: whichever reports first wins and later
        // reasons are dropped, even under concurrent calls.
        if (!reported.compareAndSet(false, true)) return
        sendDiagnosticEvent(
            event = "native_workmanager_fallback",
            diagnosticContext = mutableMapOf("reason" to reason).apply {
                debug?.let { this["reason_debug"] = it }
                // game_id is always present, as an empty string when unknown.
                this["game_id"] = sessionRepository.gameId ?: ""
            }.toMap(),
        )
    }

    companion object {
        /**
         * These strings are sent as the event's reason value.
         */
        internal const val REASON_CONSTRUCTOR_STRIPPED = "constructor_stripped"
        internal const val REASON_INITIALIZER_MISSING = "initializer_missing"
        internal const val REASON_WORKMANAGER_MISSING = "workmanager_missing"
        internal const val REASON_ENQUEUE_FAILED = "enqueue_failed"
        private const val STARTUP_PROVIDER = "androidx.startup.InitializationProvider"
        private const val INITIALIZER_META_DATA = "androidx.work.WorkManagerInitializer"
        private const val STARTUP_META_DATA_VALUE = "androidx.startup"
        // reason_debug values describing the startup provider meta-data.
        private const val DEBUG_PROVIDER_MISSING = "provider_missing"
        private const val DEBUG_INITIALIZER_REMOVED = "initializer_removed"
        private const val DEBUG_INITIALIZER_VALUE = "initializer_value:"

        // Classes and the constructor signatures that must be present.
        private fun reflectedConstructors(): List<Pair<Class<*>, Array<Class<*>>>> = listOf(
            OverwritingInputMerger::class.java to emptyArray(),
            OperativeEventJob::class.java to arrayOf(Context::class.java, WorkerParameters::class.java),
            DiagnosticEventJob::class.java to arrayOf(Context::class.java, WorkerParameters::class.java),
        )

        // Name of the first class whose declared constructor cannot be found, or null if all resolve.
        @VisibleForTesting
        internal fun findStrippedConstructor(
            constructors: List<Pair<Class<*>, Array<Class<*>>>> = reflectedConstructors(),
        ): String? = constructors.firstOrNull { (clazz, params) ->
            runCatching { clazz.getDeclaredConstructor(*params) }.isFailure
        }?.first?.name
    }
}
