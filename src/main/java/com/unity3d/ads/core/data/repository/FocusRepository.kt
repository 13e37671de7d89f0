/*
 * Tracks the app's activities through lifecycle callbacks registered when the repository is made.
 * Each resume or pause is published on focusChanges, and a resume also records the activity as
 * focused. That record is cleared only when that same activity is destroyed.
 */
package com.unity3d.ads.core.data.repository

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Which of the app's activities has the focus: one gains it when resumed and loses it when paused. */
class FocusRepository(application: Application) : Application.ActivityLifecycleCallbacks {
    data class FocusChange(val activity: Activity, val hasFocus: Boolean)

    /**
     * With no subscriber, tryEmit drops the change. With a subscriber and all 64 buffer slots
     * full, it returns false and the change is lost.
     */
    private val changes = MutableSharedFlow<FocusChange>(extraBufferCapacity = 64)
    val focusChanges: SharedFlow<FocusChange> = changes

    /** The activity that was resumed last and is not destroyed. */
    @Volatile var focusedActivity: WeakReference<Activity>? = null
        /**
         * Only the lifecycle callbacks write this. It is a weak reference, so holding it never
         * keeps an activity alive.
         */
        private set

    init {
        // Activities resumed before this runs stay unknown until their next resume.
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        focusedActivity = WeakReference(activity)
        changes.tryEmit(FocusChange(activity, true))
    }

    override fun onActivityPaused(activity: Activity) {
        // A pause publishes the loss but keeps focusedActivity, so the paused activity stays
        // current until another resumes or it is destroyed.
        changes.tryEmit(FocusChange(activity, false))
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check matters: destroying an older activity after a newer one resumed
        // leaves the newer one in place.
        if (focusedActivity?.get() === activity) focusedActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
