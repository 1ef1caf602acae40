/*
 * Shows a snackbar saying Live Mic Mode needs microphone permission, suspending until the snackbar
 * is dismissed.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState

class MicPermissionSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState,
) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar(
            message = "Microphone permission is required for Live Mic Mode."
        )
    }
}
