package com.lorvator.rmsannouncer

import androidx.compose.runtime.DisposableEffectResult

/** Releases the scheduler player when the effect is disposed. */
class SchedulerPlayerDisposable(private val player: AppPlayer) : DisposableEffectResult {
    /**
     * Compose runs this when the effect leaves composition or its keys change; the player is
     * released then.
     */
    override fun dispose() {
        player.release()
    }
}
