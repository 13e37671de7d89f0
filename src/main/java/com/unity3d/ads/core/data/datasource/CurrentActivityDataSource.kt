package com.unity3d.ads.core.data.datasource

import android.app.Activity
import com.unity3d.ads.core.data.repository.FocusRepository

/** The app's activity in front: the one resumed last, while it lives. */
class CurrentActivityDataSource(private val focusRepository: FocusRepository) {
    fun getCurrentActivity(): Activity? = focusRepository.focusedActivity?.get()
}
