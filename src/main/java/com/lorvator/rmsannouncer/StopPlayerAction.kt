package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

/** Stops playback and clears active voice id. */
class StopPlayerAction(
    private val player: AppPlayer,
    private val activeId: MutableState<String>,
) : () -> Unit {
    /**
     * Resets the id to "", the same no-active-voice value that playback completion sets.
     */
    override fun invoke() {
        player.stop()
        activeId.value = ""
    }
}
