/*
 * Deletes the end tune through the manager, then deletes the local file, clears the stored setting
 * and empties the shared state whatever the remote outcome, and ends with a snackbar that says
 * whether the Drive delete succeeded.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.io.File

suspend fun deleteEndTuneAndReport(
    settings: AppSettings,
    snackbarHostState: SnackbarHostState,
    manager: FirebaseAudioManager,
    endTunePath: MutableState<String>
) {
    // An exception thrown by the manager counts as false, so the local cleanup below still runs.
    val driveDeleted = runCatching {
        manager.deleteEndTune()
    }.getOrDefault(false)

    File(endTunePath.value).delete()
    settings.clearEndTuneMp3Path()
    endTunePath.value = ""

    snackbarHostState.showSnackbar(
        if (driveDeleted) "End tune deleted from app + Drive"
        else "End tune deleted from app. Drive delete failed"
    )
}
