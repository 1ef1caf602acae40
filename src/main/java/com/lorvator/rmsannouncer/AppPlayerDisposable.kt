/*
 * Lets a Compose DisposableEffect release its AppPlayer when the effect is disposed.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.DisposableEffectResult

class AppPlayerDisposable(
    private val player: AppPlayer
) : DisposableEffectResult {

    override fun dispose() {
        player.release()
    }
}
