package com.lorvator.rmsannouncer

import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

/** Stops the live mic, lets the screen sleep again and resets the active flag and the level. */
fun stopLiveMic(
    broadcaster: LiveMicBroadcaster,
    activity: ComponentActivity,
    isLiveMicActive: MutableState<Boolean>,
    liveMicLevel: MutableState<Float>,
) {
    broadcaster.stop()
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    isLiveMicActive.value = false
    liveMicLevel.value = 0f
}
