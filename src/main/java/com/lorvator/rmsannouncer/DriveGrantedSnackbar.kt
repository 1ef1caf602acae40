package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState

/** Shows a snackbar confirming that Drive permission was granted. */
class DriveGrantedSnackbar(private val snackbarHostState: SnackbarHostState) {
    /**
     * Suspends until dismissed; the text is fixed and not localized.
     */
    suspend fun showDriveGranted() {
        snackbarHostState.showSnackbar("Google Drive permission granted")
    }
}
