/*
 * Robolectric tests of two ad-player helpers: the one-shot swipe-away flag kept by
 * AdTaskRemovalDetectionService, and the conversion of display cutouts and rounded corners from
 * pixels into dp-valued key/value pairs. The first test starts the service from a stale flag and
 * checks that consumeTaskRemoved reads and clears it. The second uses a density of 2 so that
 * rounding shows in the results.
 */
package com.unity3d.ads.adplayer

import android.content.ComponentName
import android.graphics.Insets
import android.graphics.Rect
import android.view.DisplayCutout
import android.view.RoundedCorner
import android.view.WindowInsets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdPlayerHelpersTest {
    @Test fun taskRemovalServiceRecordsSwipeAwayOnce() {
        val app = RuntimeEnvironment.getApplication()
        // PackageManager.getServiceInfo throws NameNotFoundException for a component the manifest
        // does not declare, so the test fails early if the service entry is missing.
        app.packageManager.getServiceInfo(ComponentName(app, AdTaskRemovalDetectionService::class.java), 0)
        AdTaskRemovalDetectionService.markTaskRemoved() // left from an earlier show
        AdTaskRemovalDetectionService.start(app)
        val started = shadowOf(app).nextStartedService
        // Robolectric does not run a started service on its own, so the intent captured by the
        // shadow application is handed to buildService and the command runs against that same
        // intent.
        val service = Robolectric.buildService(AdTaskRemovalDetectionService::class.java, started).create().startCommand(0, 1).get()
        assertFalse(AdTaskRemovalDetectionService.consumeTaskRemoved())

        service.onTaskRemoved(null)
        assertTrue(AdTaskRemovalDetectionService.consumeTaskRemoved())
        // The second read is false: the flag is reported once per removal.
        assertFalse(AdTaskRemovalDetectionService.consumeTaskRemoved())
    }

    @Test fun cutoutAndCornersInDp() {
        val cutout = DisplayCutout(Insets.of(0, 45, 0, 0), null, Rect(3, 0, 7, 45), null, null)
        // At density 2 the rect spans x 1.5 to 3.5 and y 0 to 22.5; the expected 1, 0, 3, 23 fits
        // flooring the left and top edges and raising the right and bottom ones (4 − 1 = 3 wide,
        // 23 high).
        val rects = cutoutRects(cutout, 2f)
        assertEquals(listOf(listOf(1, 0, 3, 23)), rects)
        // Each rect becomes four pairs named prefix, index, then x, y, width and height, in that
        // order.
        assertEquals(listOf("cutout-0-x" to 1, "cutout-0-y" to 0, "cutout-0-width" to 3, "cutout-0-height" to 23),
            regionRects("cutout", rects))

        val insets = WindowInsets.Builder()
            .setRoundedCorner(RoundedCorner.POSITION_TOP_LEFT, RoundedCorner(RoundedCorner.POSITION_TOP_LEFT, 45, 45, 45))
            .setRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT, RoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT, 10, 10, 990))
            .build()
        // Radii 45 and 10 become 23 and 5 at density 2, corners never set report 0, and the four
        // keys always come in the order top-left, top-right, bottom-left, bottom-right.
        assertEquals(listOf("corner-radius-top-left" to 23, "corner-radius-top-right" to 0,
            "corner-radius-bottom-left" to 5, "corner-radius-bottom-right" to 0), roundedCornerRadii(insets, 2f))
    }
}
