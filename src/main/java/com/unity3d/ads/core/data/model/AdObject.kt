package com.unity3d.ads.core.data.model

import android.app.Activity
import com.google.protobuf.ByteString
import com.unity3d.ads.ShowConfiguration
import com.unity3d.ads.adplayer.AdPlayer
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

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
    @Volatile var showConfiguration: ShowConfiguration? = null
    @Volatile var activity: WeakReference<Activity>? = null
    val state = MutableStateFlow(AdObjectState.LOADING)
}

/** Where an ad is in its life: loading, ready to show, showing, shown, or expired unshown. */
enum class AdObjectState { LOADING, LOADED, SHOWING, SHOWN, EXPIRED }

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
