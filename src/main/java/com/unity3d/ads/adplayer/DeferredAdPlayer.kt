package com.unity3d.ads.adplayer

import ad.telemetry.AdResponse
import com.unity3d.ads.adplayer.model.LoadEvent
import com.unity3d.ads.core.data.model.OfferwallShowEvent
import com.unity3d.ads.core.data.model.ShowEvent
import com.unity3d.services.ads.offerwall.OfferwallEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.launch

/**
 * [AdPlayer] that defers building the underlying player until [prepare] is called.
 *
 * A [stage] state machine (`Selected -> Loading -> Ready | Failed`, and `Destroyed` from any
 * stage) tracks the preparation. Its transitions are compare-and-set loops, so concurrent
 * callers never overwrite each other. Calls are forwarded to the created player once it exists.
 */
internal class DeferredAdPlayer(
    override val scope: CoroutineScope,
    initialResponse: AdResponse,
    private val loadAdViewer: suspend (AdResponse, (AdPlayer) -> Unit) -> AdPlayer,
) : AdPlayer {

    private val stage = MutableStateFlow<Stage>(Stage.Selected(initialResponse))

    /**
     * The flow is cold, so the Ready check runs at each collection. Collecting before preparation
     * finishes throws.
     */
    override val onShowEvent: Flow<ShowEvent> = flow {
        emitAll(requireAdPlayer().onShowEvent)
    }

    override val onOfferwallEvent: Flow<OfferwallShowEvent> = flow {
        emitAll(requireAdPlayer().onOfferwallEvent)
    }

    override val onLoadEvent: Flow<LoadEvent> = flow {
        emitAll(requireAdPlayer().onLoadEvent)
    }

    /**
     * Written in prepare and read in destroy, possibly on different threads.
     */
    @Volatile
    private var loading: Job? = null

    /**
     * Suspends until the in-flight preparation settles, returning the ready [AdPlayer] or
     * throwing on failure, so exceptions propagate to the caller's coroutine scope. Any stage
     * other than [Stage.Selected] / [Stage.Loading] completes the wait.
     */
    private suspend fun awaitAdPlayer(): AdPlayer =
        when (
            val stage = stage.first { it !is Stage.Selected && it !is Stage.Loading }
        ) {
            is Stage.Ready -> stage.player
            is Stage.Failed -> throw stage.cause
            else -> error("AdPlayer was destroyed")
        }

    /**
     * Completes the preparation: publishes either [Stage.Ready] (the built [AdPlayer]) or
     * [Stage.Failed] (the build error). Any stage other than `Loading` (a destroy, or a repeat
     * completion) is rejected; returns whether the preparation was published.
     */
    private fun finishLoading(stage: Stage): Boolean {
        while (true) {
            val previous = this.stage.value
            // Outside Loading the value is written back unchanged, so the CAS succeeds and the
            // loop ends without a transition.
            val next = (previous as? Stage.Loading)?.let { stage } ?: previous
            if (this.stage.compareAndSet(previous, next)) {
                // True only when this call replaced Loading. A destroy or an earlier completion
                // makes it false.
                return previous is Stage.Loading
            }
        }
    }

    private val createdAdPlayer: AdPlayer?
        get() = stage.value.player

    private val readyToShowAdPlayer: AdPlayer?
        get() = (stage.value as? Stage.Ready)?.player

    /**
     * Builds the [AdPlayer] and publishes the outcome. A player built after loading was abandoned
     * is destroyed; a cancellation marks the preparation as failed and is rethrown.
     */
    suspend internal fun load(ad: AdResponse) {
        val stage = try {
            val outcome = try {
                Result.success(loadAdViewer.invoke(ad, ::onWebViewCreated))
            } catch (e: CancellationException) {
                // Cancellation is rethrown, not wrapped in Result.failure, so the outer catch sees
                // it and it still cancels the coroutine.
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            outcome.fold(
                onFailure = Stage::Failed,
                onSuccess = Stage::Ready,
            )
        } catch (e: CancellationException) {
            // Publishing Failed before rethrowing ends the wait in awaitAdPlayer. Otherwise
            // waiters could hang on Loading forever.
            finishLoading(Stage.Failed(e))
            throw e
        }

        // False means the stage left Loading first (a destroy), so no one else holds the new
        // player and it is destroyed here.
        if (!finishLoading(stage)) {
            (stage as? Stage.Ready)?.player?.destroy()
        }
    }

    /**
     * Records the freshly created [player] on the current [Stage.Loading] so it is reachable
     * before loading finishes. A no-op once the stage is no longer `Loading`.
     */
    internal fun onWebViewCreated(player: AdPlayer) {
        while (true) {
            val previous = stage.value
            // Each update builds a new Loading, so the CAS sees a change.
            val next = (previous as? Stage.Loading)?.let { Stage.Loading(it.ad, player) } ?: previous
            if (stage.compareAndSet(previous, next)) {
                return
            }
        }
    }

    private fun requireAdPlayer(): AdPlayer {
        // A player that exists but is still loading is not enough; the stage must be Ready.
        return checkNotNull(readyToShowAdPlayer) {
            "AdPlayer was not prepared before use"
        }
    }

    override fun dispatchShowCompleted() = requireAdPlayer().dispatchShowCompleted()

    /** The created WebView container, or null when no player has been created yet. */
    val createdWebViewContainer: WebViewContainer?
        get() = createdAdPlayer?.webViewContainer

    /**
     * The selected [AdResponse] until the preparation starts, then null.
     */
    val currentAd: AdResponse?
        get() = (stage.value as? Stage.Selected)?.ad

    /**
     * This reads the created player, so it works during Loading once onWebViewCreated has run.
     */
    override val webViewContainer: WebViewContainer
        get() = checkNotNull(createdAdPlayer) {
            "AdPlayer was not prepared before use"
        }.webViewContainer

    /** Whether the preparation has started, i.e. the stage has left [Stage.Selected]. */
    val isCommittedToShow: Boolean
        get() = stage.value !is Stage.Selected

    /**
     * These forwarders drop the call when no player exists yet. Nothing is queued for replay.
     */
    override suspend fun onAllowedPiiChange(bytes: ByteArray) {
        createdAdPlayer?.onAllowedPiiChange(bytes)
    }

    override suspend fun onBroadcastEvent(broadcastEvent: String) {
        createdAdPlayer?.onBroadcastEvent(broadcastEvent)
    }

    override suspend fun prepare() {
        // Only the caller that sees Selected moves the stage to Loading and launches the load;
        // concurrent callers find Loading and go straight to waiting.
        stage.getAndUpdate { previous ->
            (previous as? Stage.Selected)?.let { Stage.Loading(it.ad) } ?: previous
        }.let { previous ->
            if (previous is Stage.Selected) {
                // This suspends until the launched load finishes, so the first caller returns only
                // after the outcome is published.
                coroutineScope {
                    loading = launch {
                        load(previous.ad)
                    }

                    // A destroy that lands after the Loading switch but before `loading` is
                    // assigned finds no job to cancel, so this recheck cancels the new load
                    // instead.
                    if (stage.value is Stage.Destroyed) {
                        loading?.cancel()
                    }
                }
            }
        }

        // Every caller waits for the outcome. It throws on Failed and on Destroyed.
        awaitAdPlayer()
    }

    override suspend fun requestShow(showOptions: Map<String, Any>) {
        prepare()
        requireAdPlayer().requestShow(showOptions)
    }

    override suspend fun sendActivityDestroyed() {
        createdAdPlayer?.sendActivityDestroyed()
    }

    override suspend fun sendFocusChange(hasFocus: Boolean) {
        createdAdPlayer?.sendFocusChange(hasFocus)
    }

    override suspend fun sendMuteChange(isMuted: Boolean) {
        createdAdPlayer?.sendMuteChange(isMuted)
    }

    override suspend fun sendOfferwallEvent(offerwallEvent: OfferwallEvent) {
        createdAdPlayer?.sendOfferwallEvent(offerwallEvent)
    }

    override suspend fun sendPrivacyFsmChange(bytes: ByteArray) {
        createdAdPlayer?.sendPrivacyFsmChange(bytes)
    }

    override suspend fun sendUserConsentChange(bytes: ByteArray) {
        createdAdPlayer?.sendUserConsentChange(bytes)
    }

    override suspend fun sendVisibilityChange(isVisible: Boolean) {
        createdAdPlayer?.sendVisibilityChange(isVisible)
    }

    override suspend fun sendVolumeChange(volume: Double) {
        createdAdPlayer?.sendVolumeChange(volume)
    }

    override fun show(showOptions: ShowOptions) = requireAdPlayer().show(showOptions)

    /**
     * Replaces the selected [AdResponse] with the result of [transform].
     *
     * Before the preparation starts, this atomically republishes [Stage.Selected].
     * If loading has already started or the player was destroyed, the call leaves the
     * current stage untouched.
     *
     * @return `true` when the stage was still selected; `false` when loading or destruction
     *   made replacement impossible.
     */
    fun tryRefresh(transform: (AdResponse) -> AdResponse): Boolean =
        stage.getAndUpdate { previous ->
            (previous as? Stage.Selected)
                ?.let { selected -> Stage.Selected(ad = transform(selected.ad)) }
                ?: previous
        } is Stage.Selected

    override suspend fun destroy() {
        // Destroyed replaces any stage. The previous stage still gives the player that was
        // created, whether Loading or Ready.
        val previous = stage.getAndUpdate {
            Stage.Destroyed
        }

        // The cancelled load records Failed, but finishLoading rejects it because the stage is
        // already Destroyed.
        loading?.cancel()
        previous.player?.destroy()
        super.destroy()
    }

    /**
     * States of the deferred preparation:
     * `Selected -> Loading -> Ready | Failed`, and `Destroyed` from any stage.
     * [Selected] holds the current [AdResponse]; [Loading] holds the selected ad and the
     * [player] once it is created; [Ready] holds the built [AdPlayer]; [Failed] holds the [cause].
     */
    private sealed interface Stage {

        /**
         * Only Loading and Ready override this; all other stages report no player.
         */
        val player: AdPlayer?
            get() = null

        /** Holds the current [AdResponse]; the preparation has not started. */
        class Selected(val ad: AdResponse) : Stage

        /**
         * The preparation is in flight. The fields hold the selected ad and the created
         * [player] once it exists.
         */
        class Loading(
            val ad: AdResponse,
            override val player: AdPlayer? = null,
        ) : Stage

        /** The preparation finished. The field holds the built [player]. */
        class Ready(override val player: AdPlayer) : Stage

        /** The preparation failed. The field holds the [cause]. */
        class Failed(val cause: Throwable) : Stage

        /** Terminal: the player was destroyed. */
        object Destroyed : Stage
    }
}
