/*
 * Each build() call makes a fresh initialization payload and stores it in an atomic reference.
 * latest() then returns the most recent one without rebuilding, and it returns null until a build
 * completes.
 */
package com.unity3d.ads.core.domain

import ad.telemetry.InitializationRequestPayload
import java.util.concurrent.atomic.AtomicReference

internal class CommonSharedInitializationRequestPayload(
    private val getInitializationRequestPayload: GetInitializationRequestPayload,
) : SharedInitializationRequestPayload {

    private val latestPayload = AtomicReference<InitializationRequestPayload?>(null)

    override suspend fun build(): InitializationRequestPayload {
        val payload = getInitializationRequestPayload()
        latestPayload.set(payload)
        return payload
    }

    override fun latest(): InitializationRequestPayload? = latestPayload.get()
}
