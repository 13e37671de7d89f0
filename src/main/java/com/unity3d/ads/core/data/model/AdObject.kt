package com.unity3d.ads.core.data.model

import com.google.protobuf.ByteString
import com.unity3d.ads.adplayer.AdPlayer
import kotlinx.coroutines.CoroutineScope

/** A loaded (or loading) ad: its ids, the scope its work runs in, and what the load has produced. */
class AdObject(
    val opportunityId: ByteString,
    val placementId: String,
    val trackingToken: ByteString,
    val adScope: CoroutineScope,
    val assetCacheTracker: AssetCacheTracker? = AssetCacheTracker(),
) {
    @Volatile var adPlayer: AdPlayer? = null
    @Volatile var playerServerId: String? = null
    @Volatile var adViewerLoadData: AdViewerLoadData? = null
}

/** What the ad viewer was loaded with, kept so that it can be loaded again. */
data class AdViewerLoadData(
    val url: String,
    val adData: String,
    val sessionToken: String,
    val adDataRefreshToken: String,
    val impressionConfiguration: String? = null,
)

/** The kind of operation a diagnostic event reports on. */
enum class OperationType { INITIALIZATION }
