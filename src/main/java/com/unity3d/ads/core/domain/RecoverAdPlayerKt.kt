/*
 * Reports whether an ad player's render process is gone; a DeferredAdPlayer whose web view
 * container is not created yet yields false.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.adplayer.AdPlayer
import com.unity3d.ads.adplayer.DeferredAdPlayer

fun AdPlayer.isRenderProcessGone(): Boolean =
    when (this) {
        is DeferredAdPlayer ->
            createdWebViewContainer
                ?.isRenderProcessGone
                ?.value == true
        else -> webViewContainer.isRenderProcessGone.value
    }
