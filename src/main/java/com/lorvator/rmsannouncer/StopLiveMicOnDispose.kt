/*
 * Serves as a Compose DisposableEffect result, stopping the live mic and then releasing the
 * broadcaster when the effect leaves composition.
 */
package com.lorvator.rmsannouncer

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class StopLiveMicOnDispose(
    private val liveMicBroadcaster: LiveMicBroadcaster,
    private val activity: ComponentActivity,
    private val isLiveMicActive: MutableState<Boolean>,
    private val liveMicLevel: MutableState<Float>,
) : DisposableEffectResult {
    override fun dispose() {
        stopLiveMic(
            liveMicBroadcaster,
            activity,
            isLiveMicActive,
            liveMicLevel,
        )
        // Release follows stopLiveMic, which has already received the broadcaster, so stopping
        // runs before release.
        liveMicBroadcaster.release()
    }
}
