/*
 * Deletes the prefix audio remotely and locally, clears the saved path in settings and in state,
 * then reports whether the remote delete worked.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.io.File

internal class SettingsPrefixDelete(
    private val settings: AppSettings,
    private val snackbarHostState: SnackbarHostState,
    private val firebaseAudioManager: FirebaseAudioManager,
    private val prefixPath: MutableState<String>,
) {
    suspend operator fun invoke() {
        // A thrown exception counts the same as a false result, and local cleanup still runs.
        val driveDeleted = runCatching { firebaseAudioManager.deletePrefix() }.getOrDefault(false)
        File(prefixPath.value).delete()
        settings.clearPrefixMp3Path()
        prefixPath.value = ""
        snackbarHostState.showSnackbar(
            if (driveDeleted) "Prefix deleted from app + Drive"
            else "Prefix deleted from app. Drive delete failed",
        )
    }
}
