package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState

/** Shows a simple message in a snackbar host. */
class MessageSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
) {
    /**
     * The message is fixed at construction; this suspends until the snackbar is dismissed.
     */
    suspend fun showMessage() {
        snackbarHostState.showSnackbar(message)
    }
}
