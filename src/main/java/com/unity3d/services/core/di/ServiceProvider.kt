package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import java.util.concurrent.ConcurrentHashMap

/** A registered service: its type and, where several share a type, its name. */
data class ServiceKey(val type: Class<*>, val named: String = "")

/** The SDK's services, one instance per key, made on first use. */
object ServiceProvider {
    private val services = ConcurrentHashMap<ServiceKey, Lazy<Any>>()

    init {
        register { SessionRepository() }
        register { DiagnosticEventRepository() }
        register { GetOperativeEventApi() }
        register { SendDiagnosticEvent(GetDiagnosticEventRequest(), get()) }
    }

    inline fun <reified T : Any> register(named: String = "", noinline factory: () -> T) =
        register(T::class.java, named, factory)

    fun <T : Any> register(type: Class<T>, named: String, factory: () -> T) {
        services[ServiceKey(type, named)] = lazy(factory)
    }

    inline fun <reified T : Any> get(named: String = ""): T = get(T::class.java, named)

    fun <T : Any> get(type: Class<T>, named: String): T =
        type.cast(checkNotNull(services[ServiceKey(type, named)]) { "No service ${type.name} named '$named'" }.value)
}
