/*
 * Mirrors the end-tune deletion for the suffix: the manager delete comes first, then the local
 * file, the stored path and the state are cleared, and a snackbar reports the Drive result.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.io.File

suspend fun deleteSuffixAndReport(
    settings: AppSettings,
    snackbarHostState: SnackbarHostState,
    manager: FirebaseAudioManager,
    suffixPath: MutableState<String>
) {
    // A thrown exception becomes false, which shows the failure message but never skips the local
    // cleanup.
    val driveDeleted = runCatching {
        manager.deleteSuffix()
    }.getOrDefault(false)

    File(suffixPath.value).delete()
    settings.clearSuffixMp3Path()
    suffixPath.value = ""

    snackbarHostState.showSnackbar(
        if (driveDeleted) "Suffix deleted from app + Drive"
        else "Suffix deleted from app. Drive delete failed"
    )
}
