package com.unity3d.services.core.properties

import android.content.Context

/** Where the SDK's classes read the application context; null until the SDK has one. */
interface ApplicationContextProvider {
    val applicationContext: Context?
}

/**
 * Returns a [Lazy] whose value is cached only once this provider has a non-null
 * applicationContext; until then every access calls [initializer] again.
 *
 * Example usage:
 *
 * ```
 * val a by lazyOnceContextSet {
 *  // this value will be cached only when getApplicationContext() != null
 *  calculateValueA()
 * }
 * val b by lazyOnceContextSet {
 *  // this value will be cached only when getApplicationContext() != null
 *  calculateValueB()
 * }
 *
 * fun init() {
 *  synchronized(lock) {
 *   if (!Build.isInitialized) {
 *    Build.applicationContext = context
 *    Build.isInitialized = true
 *
 *    // explicitly access the properties at
 *    // this point they will have non-null value of applicationContext
 *    // either if it was initialized previously or it being initialized
 *    // in this context
 *    a
 *    b
 *   }
 *  }
 * }
 *
 * fun runInAsyncThread() {
 *  // before context is assigned will use initializer
 *  // for fetching the value, but after values will be cached
 *  val a = a
 *  val b = b
 * }
 *
 * ```
 */
fun <T: Any> ApplicationContextProvider.lazyOnceContextSet(
    initializer: () -> T
): Lazy<T> = ContextGatedLazy(
    contextProvider = this,
    initializer = initializer,
)
