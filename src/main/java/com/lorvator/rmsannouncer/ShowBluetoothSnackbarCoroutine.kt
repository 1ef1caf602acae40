/*
 * Shows a snackbar asking the user to connect a Bluetooth device, suspending until it is
 * dismissed.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState

class ShowBluetoothSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState,
) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar(message = "Please connect a Bluetooth speaker/device first.")
    }
}
