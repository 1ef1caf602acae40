/*
 * Reads the UID from the token data on each call and suspends until the snackbar is dismissed.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState

/** Shows current Firebase UID in a snackbar. */
class FirebaseUidSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val tokenData: GoogleTokenData,
) {
    suspend fun showFirebaseUid() {
        snackbarHostState.showSnackbar("Firebase UID: ${tokenData.firebaseUid}")
    }
}
