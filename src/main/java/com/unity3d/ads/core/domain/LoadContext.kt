package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.AdObject
import kotlin.time.TimeMark

/** Context of a load in progress. */
class LoadContext(
    /** Time when this load was started */
    val startTime: TimeMark,
) {
    /** The ad object being loaded */
    @Volatile
    var adObject: AdObject? = null
}
