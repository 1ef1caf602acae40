/*
 * Releases both players and reports a reset refresh state (false, false, no error) when this
 * leaves composition or when either player instance changes, since both players are the effect's
 * keys.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

@Composable
fun SectionContentDisposeEffect(
    player: AppPlayer,
    previewPlayer: AppPlayer,
    onDefaultRefreshStateChange: (Boolean, Boolean, Throwable?) -> Unit
) {
    DisposableEffect(player, previewPlayer) {
        onDispose {
            player.release(); previewPlayer.release()
            onDefaultRefreshStateChange(false, false, null)
        }
    }
}
