/*
 * Stops the player, then empties the shared active id, as a function value.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

class StopAction(
    private val player: AppPlayer,
    private val activeId: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        player.stop()
        activeId.value = ""
    }
}
