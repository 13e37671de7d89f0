package com.unity3d.ads.adplayer

import android.os.Build
import android.view.DisplayCutout
import android.view.RoundedCorner
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import kotlin.math.ceil
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** The WebView that holds the ad viewer, with the bridge between its page and the SDK. */
class AndroidWebViewContainer(val webView: WebView) : WebViewContainer {
    override val isRenderProcessGone = MutableStateFlow(false)
    val bridge = AndroidWebViewBridge()

    /** The URL loaded last: the page's script runs on each. */
    val loadedUrls = MutableSharedFlow<String>(replay = 1)

    init {
        webView.webViewClient = object : WebViewClient() {
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                isRenderProcessGone.value = true
                return true
            }
        }
        // The window gives the WebView its insets when it is shown (and again when they change):
        // the page is told the display's cutouts and rounded corners in dp, in one message.
        webView.setOnApplyWindowInsetsListener { view, insets ->
            val density = view.resources.displayMetrics.density
            val cutouts = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cutoutRects(insets.displayCutout, density) else emptyList()
            val corners = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) roundedCornerRadii(insets, density) else emptyList()
            bridge.sendEvent("displayInsets", JSONObject((regionRects("cutout", cutouts) + corners).toMap()))
            view.onApplyWindowInsets(insets)
        }
    }

    override suspend fun loadUrl(url: String) {
        withContext(Dispatchers.Main) { webView.loadUrl(url) }
        loadedUrls.emit(url)
    }

    override suspend fun destroy() = withContext(Dispatchers.Main) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}

/**
 * This order must match the radii list built in roundedCornerRadii.
 */
internal val CORNERS = listOf("top-left", "top-right", "bottom-left", "bottom-right")

internal fun cornerRadii(radii: List<Int>) =
    CORNERS.zip(radii).map { (corner, radius) ->
        "corner-radius-$corner" to radius
    }

// Returns the rects of the screen that are considered a cutout. The coordinates will be output in device independent
// pixels; their top-left position relative to top-left at (0,0) and their size.
@RequiresApi(Build.VERSION_CODES.P)
fun cutoutRects(cutout: DisplayCutout?, density: Float) =
    (cutout?.boundingRects ?: emptyList()).map { r ->
        outwardDpRect(r.left, r.top, r.right, r.bottom, density)
    }

// Converts a pixel rect to dp, rounding outward, as [x, y, width, height].
fun outwardDpRect(left: Int, top: Int, right: Int, bottom: Int, density: Float): List<Int> {
    // Left and top are floored and right and bottom ceiled so the dp rect always covers the pixel
    // rect, e.g. left 3, right 7 at density 2 gives x 1, width 3.
    val px1 = floor(left / density).toInt()
    val py1 = floor(top / density).toInt()
    val px2 = ceil(right / density).toInt()
    val py2 = ceil(bottom / density).toInt()
    // Width and height come from the rounded edges, so they can exceed the scaled pixel size by
    // one.
    return listOf(px1, py1, px2 - px1, py2 - py1)
}

/**
 * Keys look like "cutout-0-x"; zip stops at the shorter list, so a short rect yields fewer keys.
 */
fun regionRects(kind: String, rects: List<List<Int>>): List<Pair<String, Int>> =
    rects.flatMapIndexed { idx, r ->
        listOf("x", "y", "width", "height")
            .zip(r) { name, v -> "$kind-$idx-$name" to v }
    }

// Returns the rounded corner radii in dp as key/value pairs like corner-radius-top-left: radius.
@RequiresApi(Build.VERSION_CODES.S)
fun roundedCornerRadii(insets: WindowInsets?, density: Float) =
    cornerRadii(
        listOf(
            RoundedCorner.POSITION_TOP_LEFT, RoundedCorner.POSITION_TOP_RIGHT,
            RoundedCorner.POSITION_BOTTOM_LEFT, RoundedCorner.POSITION_BOTTOM_RIGHT,
        ).map { pos ->
            val px = insets?.getRoundedCorner(pos)?.radius ?: 0
            // Rounded up so the radius is never smaller than the screen's, e.g. 45 px at density 2
            // gives 23.
            ceil(px / density).toInt()
        }
    )
