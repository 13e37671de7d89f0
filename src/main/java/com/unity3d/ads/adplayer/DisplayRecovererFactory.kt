/*
 * A single-method factory that makes one show's DisplayRecoverer, or null when none should run.
 */
package com.unity3d.ads.adplayer

import com.unity3d.ads.core.data.model.AdObject
import kotlinx.coroutines.CoroutineScope

fun interface DisplayRecovererFactory {
    /**
     * The factory in displayRecovererFactory also starts the recoverer in coroutineScope before
     * returning it.
     */
    fun create(opportunityId: String, adObject: AdObject?, showOptions: AndroidShowOptions, coroutineScope: CoroutineScope): DisplayRecoverer?
}
