/*
 * Wraps a standard lazy so that its value is cached only once the provider reports an application
 * context. Until then, each read runs the initializer again without caching.
 */
package com.unity3d.services.core.properties

internal class ContextGatedLazy<T>(
    private val contextProvider: ApplicationContextProvider,
    private val initializer: () -> T,
) : Lazy<T> {
    private val cached: Lazy<T> = lazy(initializer)

    override val value: T
        get() = when {
            cached.isInitialized() -> cached.value
            contextProvider.applicationContext != null -> cached.value
            else -> initializer() // context not yet in scope — do not cache
        }

    override fun isInitialized(): Boolean = cached.isInitialized()
}
