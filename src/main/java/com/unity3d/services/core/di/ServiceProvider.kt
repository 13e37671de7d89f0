/*
 * The init block registers one lazy factory per ServiceKey. get looks the key up and resolves the
 * Lazy, so a service, and through nested get calls what it depends on, is built the first time it
 * is asked for. Keys pair a class with an optional name, which lets three CoroutineScopes sit side
 * by side as load_scope, show_scope and init_scope.
 */
package com.unity3d.services.core.di

import android.app.Application
import com.unity3d.ads.adplayer.AndroidGetAdPlayer
import com.unity3d.ads.adplayer.AndroidGetWebViewBridge
import com.unity3d.ads.adplayer.AndroidGetWebViewContainer
import com.unity3d.ads.adplayer.DisplayRecovererFactory
import com.unity3d.ads.adplayer.displayRecovererFactory
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.datasource.LifecycleDataSource
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidMissingContextInitFailure
import com.unity3d.ads.core.domain.AndroidOpenUrlWithFlags
import com.unity3d.ads.core.domain.AndroidWarmNonInitSignals
import com.unity3d.ads.core.domain.CacheAssets
import com.unity3d.ads.core.domain.CacheFile
import com.unity3d.ads.core.domain.CommonSharedInitializationRequestPayload
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer
import com.unity3d.ads.core.domain.InitializeSDK
import com.unity3d.ads.core.domain.IntentCreation
import com.unity3d.ads.core.domain.LoadAdViewer
import com.unity3d.ads.core.domain.OpenUrlWithFlags
import com.unity3d.ads.core.domain.SafeCallbackInvoke
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.capability.AndroidGatherQuickCapabilities
import com.unity3d.ads.core.domain.capability.ClassPresenceCapabilitiesChecker
import com.unity3d.ads.core.domain.capability.WorkManagerCapabilitiesChecker
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.core.domain.events.SendLoadErrorEvent
import com.unity3d.ads.core.domain.work.EnqueueDiagnosticEventJob
import com.unity3d.ads.core.domain.work.WorkManagerFallback
import com.unity3d.ads.core.log.Logger
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.core.properties.ClientProperties
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** A registered service: its type and, where several share a type, its name. */
data class ServiceKey(val type: Class<*>, val named: String = "")

/** The SDK's services, one instance per key, made on first use. */
object ServiceProvider {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first gets of one key build a single
     * instance.
     */
    private val services = ConcurrentHashMap<ServiceKey, Lazy<Any>>()

    /**
     * Registration order does not matter: no factory runs here, and by the first get every key
     * below is registered.
     */
    init {
        register { SessionRepository() }
        // The repository gets a callback, not the job; each call of the callback resolves the
        // EnqueueDiagnosticEventJob from the registry.
        register { DiagnosticEventRepository { get<EnqueueDiagnosticEventJob>()() } }
        register { GetOperativeEventApi() }
        // The bare get() resolves the inferred parameter type, here the DiagnosticEventRepository
        // registered above.
        register { SendDiagnosticEvent(GetDiagnosticEventRequest(), get()) }
        // The load and the show: they run once the app has given the SDK its application context.
        register<CoroutineScope>("load_scope") { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
        register<CoroutineScope>("show_scope") { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
        register { SafeCallbackInvoke() }
        register { AdRepository() }
        register { DeviceInfoRepository() }
        // This and the next registration build with application(), so asking for either before the
        // app has set its context throws.
        register { FocusRepository(application()) }
        register { OrientationRepository(application()) }
        register { CurrentActivityDataSource(get()) }
        // The explicit type argument makes the key the DisplayRecovererFactory type that
        // UnityAdsSDK's default parameter asks for, not whatever type the function returns.
        register<DisplayRecovererFactory> {
            displayRecovererFactory(get(), get(), get(), ClientProperties.applicationContextProvider, get())
        }
        register<OpenUrlWithFlags> {
            AndroidOpenUrlWithFlags(ClientProperties.applicationContextProvider, IntentCreation.Default, Logger())
        }
        register {
            LoadAdViewer(
                AndroidGetWebViewContainer(ClientProperties.applicationContextProvider), AndroidGetWebViewBridge(),
                AndroidGetAdPlayer(), HandleInvocationsFromAdViewer(get()), get(), get(),
            )
        }
        // Building it runs its init block, which in turn builds CurrentActivityDataSource.
        register {
            UnityAdsImplementation(
                get(), CacheAssets(CacheFile(ClientProperties.applicationContextProvider), get()), get(),
                SendLoadErrorEvent(get(), Logger()),
            )
        }
        // The initialization, and the event job that sends the queued diagnostic events.
        register { WorkManagerFallback(ClientProperties.applicationContextProvider, get(), get()) }
        register { EnqueueDiagnosticEventJob(ClientProperties.applicationContextProvider, get()) }
        register { AndroidMissingContextInitFailure(get(), GetDiagnosticEventRequest(), LifecycleDataSource()) }
        // Named, so the unnamed get() calls below never match it; both get("init_scope") calls
        // return this one scope.
        register<CoroutineScope>("init_scope") { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
        register {
            val capabilities = AndroidGatherQuickCapabilities(
                listOf(ClassPresenceCapabilitiesChecker(), WorkManagerCapabilitiesChecker(ClientProperties.applicationContextProvider)),
            )
            InitializeSDK(
                get("init_scope"), get(),
                CommonSharedInitializationRequestPayload(
                    GetInitializationRequestPayload(ClientProperties.applicationContextProvider, get(), capabilities),
                ),
                get(),
                AndroidWarmNonInitSignals(
                    get("init_scope"), Dispatchers.IO, PrivacyDeviceInfoDataSource(ClientProperties.applicationContextProvider),
                    get(), Logger(),
                ),
            )
        }
    }

    /**
     * Reads the context at the moment of the call. checkNotNull throws IllegalStateException while
     * none is set, and the cast throws when the held context is not an Application.
     */
    private fun application() = checkNotNull(ClientProperties.getApplicationContext()) as Application

    /**
     * The reified T, not the factory's runtime class, becomes the key's class.
     */
    inline fun <reified T : Any> register(named: String = "", noinline factory: () -> T) =
        register(T::class.java, named, factory)

    fun <T : Any> register(type: Class<T>, named: String, factory: () -> T) {
        // Registering a key again replaces its factory; an instance already built under the old
        // one is no longer returned.
        services[ServiceKey(type, named)] = lazy(factory)
    }

    inline fun <reified T : Any> get(named: String = ""): T = get(T::class.java, named)

    /**
     * An unregistered pair throws IllegalStateException naming the class and the name, such as "No
     * service java.lang.String named ''". type.cast checks the built value against the class asked
     * for.
     */
    fun <T : Any> get(type: Class<T>, named: String): T =
        type.cast(checkNotNull(services[ServiceKey(type, named)]) { "No service ${type.name} named '$named'" }.value)
}
