/*
 * Wraps the player's pause call as a no-argument function value.
 */
package com.lorvator.rmsannouncer

class PauseAction(
    private val player: AppPlayer
) : () -> Unit {
    override fun invoke() {
        player.pause()
    }
}
