package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

/** Clears the active id once playback completes, so no card stays highlighted. */
class PlayCompleteCallback(private val activeId: MutableState<String>) : () -> Unit {
    override fun invoke() {
        activeId.value = ""
    }
}
