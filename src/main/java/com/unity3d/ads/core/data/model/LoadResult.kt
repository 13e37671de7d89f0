/*
 * Describes how an ad load ends; Failure, the only case, carries a required reason and optional
 * detail.
 */
package com.unity3d.ads.core.data.model

import com.google.protobuf.ByteString

/** The outcome of an ad load. */
sealed class LoadResult {
    data class Failure(
        val reason: String,
        val message: String? = null,
        val reasonDebug: String? = null,
        val throwable: Throwable? = null,
        val errorToken: ByteString? = null,
    ) : LoadResult()
}
