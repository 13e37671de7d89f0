/*
 * Stands in for the ad server's load endpoint. It answers a load request for a placement with an ad
 * built from the request: it writes the ad's video and its ad viewer page into a folder on this
 * machine and answers with the page's file:// URL, the video as the asset to cache, and the ad data
 * (placement, opportunity, the load's extras, the video and how long it plays, the click URL and the
 * launch flags a click opens it with). A blank placement is refused as the gateway refuses an
 * unknown one.
 * It answers an initialization with the game's configuration from the settings file beside it
 * (game-settings.json).
 */
package com.unity3d.services.core.network

import ad.telemetry.AdDataBundle
import ad.telemetry.AdResponse
import ad.telemetry.AssetRequest
import ad.telemetry.InitializationRequestPayload
import ad.telemetry.InitializationResponse
import ad.telemetry.JsConfig
import ad.telemetry.LoadRequest
import ad.telemetry.NativeConfiguration
import ad.telemetry.SignalsConfig
import ad.telemetry.TokenConfig
import ad.telemetry.TokenTimeoutSignal
import android.content.Intent
import com.google.protobuf.ByteString
import com.unity3d.ads.core.data.model.exception.GatewayException
import java.io.File
import java.net.URLEncoder
import java.nio.file.Files
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object AdServer {
    /** The folder the pages and videos are served from. */
    val root: File by lazy { Files.createTempDirectory("ad-server").toFile() }

    /** How long an ad may wait for its show, and how long its video plays. */
    @Volatile var adLifetimeMillis = 3_600_000L
    @Volatile var videoMillis = 300L

    /** The launch flags a click opens the ad's click URL with: its value and the lowest SDK level that has it. */
    private val clickFlags = listOf(Intent.FLAG_ACTIVITY_NO_HISTORY to 1, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS to 1)

    private val sessionToken = ByteString.copyFromUtf8(UUID.randomUUID().toString())

    fun load(body: ByteArray): ByteArray {
        val request = LoadRequest.parseFrom(body)
        if (request.placementId.isBlank()) throw GatewayException("No placement named '${request.placementId}'")
        val id = request.opportunityId.toByteArray().joinToString("") { "%02x".format(it) }
        val dir = File(root, id).apply { mkdirs() }
        val video = File(dir, "video.mp4").apply { writeText("video for ${request.placementId}") }
        val page = File(dir, "index.html").apply {
            writeText("<html><body><video src=\"${video.name}\" autoplay></video></body></html>")
        }
        val adData = JSONObject()
            .put("placementId", request.placementId)
            .put("opportunityId", id)
            .put("extras", JSONObject(request.extrasMap.toMap()))
            .put("video", video.toURI().toString())
            .put("durationMillis", videoMillis)
            .put("clickUrl", "https://ads.example.com/click/${URLEncoder.encode(request.placementId, "UTF-8")}?opportunity=$id")
            .put("clickFlags", JSONArray(clickFlags.map { (value, minSdk) -> JSONObject().put("value", value).put("minSdk", minSdk) }))
        return AdResponse.newBuilder()
            .setAdViewerUrl(page.toURI().toString())
            .setAdDataBundle(
                AdDataBundle.newBuilder()
                    .setAdData(ByteString.copyFromUtf8(adData.toString()))
                    .setSessionToken(sessionToken)
                    .setAdDataRefreshToken(ByteString.copyFromUtf8("refresh-$id")),
            )
            .addAssets(AssetRequest.newBuilder().setUrl(video.toURI().toString()).setCacheTtl(3600).setRequired(true))
            .setTrackingToken(ByteString.copyFromUtf8("track-$id"))
            .setTtlMillis(adLifetimeMillis)
            .build()
            .toByteArray()
    }

    /** The games' settings by game id: feature flags and token timeouts. */
    private val gameSettings: JSONObject by lazy {
        JSONObject(checkNotNull(AdServer::class.java.getResource("game-settings.json")).readText())
    }

    /**
     * Answers an initialization with the configuration of the request's game: the token timeout the
     * server sets, the ad viewer's token timeout and the feature flags, as its settings give them; a
     * game without settings gets the plain defaults.
     */
    fun initialize(body: ByteArray): ByteArray {
        val request = InitializationRequestPayload.parseFrom(body)
        val settings = gameSettings.optJSONObject(request.platformInfo.gameId) ?: JSONObject()
        val tokenTimeoutSignal = TokenTimeoutSignal.newBuilder(TokenTimeoutSignal.getDefaultInstance())
            .apply { if (settings.has("tokenTimeoutMs")) setTokenTimeoutMs(settings.getInt("tokenTimeoutMs")) }
        val flags = settings.optJSONObject("featureFlags") ?: JSONObject()
        return InitializationResponse.newBuilder()
            .setNativeConfiguration(
                NativeConfiguration.newBuilder()
                    .setSignalsConfig(SignalsConfig.newBuilder().setTokenConfig(TokenConfig.newBuilder().setTokenTimeoutSignal(tokenTimeoutSignal)))
                    .setJsConfig(JsConfig.newBuilder().setTokenTimeoutMs(settings.optInt("jsTokenTimeoutMs"))),
            )
            .putAllFeatureFlags(flags.keys().asSequence().associateWith { flags.getBoolean(it) })
            .build()
            .toByteArray()
    }
}
