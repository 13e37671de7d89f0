/*
 * Gives an initialization payload: latest() may return null, while the suspending build() returns
 * one.
 */
package com.unity3d.ads.core.domain

import ad.telemetry.InitializationRequestPayload

interface SharedInitializationRequestPayload {
    fun latest(): InitializationRequestPayload?

    suspend fun build(): InitializationRequestPayload
}
