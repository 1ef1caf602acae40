/*
 * Usable as a plain () -> Unit; delegates straight to the player.
 */
package com.lorvator.rmsannouncer

/** Pauses current playback. */
class PausePlayerAction(private val player: AppPlayer) : () -> Unit {
    override fun invoke() {
        player.pause()
    }
}
