package com.unity3d.ads.adplayer

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Detects task removal (e.g. swipe-away from recents) while an ad is shown.
 */
internal class AdTaskRemovalDetectionService : Service() {

    /**
     * Binding is not supported; the service only runs through start and stop.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start clears the flag so a removal left from an earlier show is not reported for
        // this one.
        arm()
        // The system does not recreate the service after killing it, so no stale start runs
        // without a show.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        markTaskRemoved()
        // One removal is enough; the flag stays set until consumeTaskRemoved reads it.
        stopSelf()
    }

    companion object {
        private val taskRemovedDuringShow = AtomicBoolean(false)

        /** Start the service; failures are ignored. */
        fun start(context: Context) {
            runCatching {
                context.startService(Intent(context, AdTaskRemovalDetectionService::class.java))
            }
        }

        /** Stop the service; failures are ignored. Note that this does not disarm. */
        fun stop(context: Context) {
            runCatching {
                context.stopService(Intent(context, AdTaskRemovalDetectionService::class.java))
            }
        }

        /** Arm the service for detection. */
        fun arm() = taskRemovedDuringShow.set(false)

        /** Consume the removed state, returning whether the task was removed */
        fun consumeTaskRemoved(): Boolean = taskRemovedDuringShow.getAndSet(false)

        fun markTaskRemoved() = taskRemovedDuringShow.set(true)
    }
}
