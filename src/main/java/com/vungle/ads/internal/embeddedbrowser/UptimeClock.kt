/*
 * Supplies SystemClock uptime in milliseconds as a () -> Long, excluding deep-sleep time.
 */
package com.vungle.ads.internal.embeddedbrowser

import android.os.SystemClock

/** Monotonic uptime clock: `SystemClock.uptimeMillis()`. */
object UptimeClock : () -> Long {

    override fun invoke(): Long = SystemClock.uptimeMillis()
}
