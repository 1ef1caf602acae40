package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

class StopAnnouncementAction(
    private val player: AppPlayer,
    private val activeId: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        player.stop()
        // Reset to empty after stopping, so no card stays marked active.
        activeId.value = ""
    }
}
