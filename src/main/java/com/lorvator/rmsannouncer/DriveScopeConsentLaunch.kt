/*
 * Starts the Drive consent flow from a coroutine; the result goes to the launcher's registered
 * callback, not to this method.
 */
package com.lorvator.rmsannouncer

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

/** Clears sign-in state and launches Drive consent picker. */
class DriveScopeConsentLaunch(
    private val manager: FirebaseAudioManager,
    private val driveScopeLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    suspend fun launchDriveConsent() {
        // Runs before the consent intent is built.
        manager.clearGoogleSignInCache()
        driveScopeLauncher.launch(manager.driveConsentSignInIntent())
    }
}
