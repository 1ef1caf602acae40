/*
 * Runs Google sign-in for the activity and sends the Result to a success or failure callback,
 * clearing the loading flag first on either path.
 */
package com.lorvator.rmsannouncer

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

class GoogleSignInCoroutine(
    private val activity: ComponentActivity,
    private val loading: MutableState<Boolean>,
    private val onSignIn: (GoogleTokenData) -> Unit,
    private val onSignInFailed: (String) -> Unit,
) {
    suspend operator fun invoke() {
        signInWithGoogle(activity)
            .onSuccess { tokenData ->
                loading.value = false
                onSignIn(tokenData)
            }
            .onFailure { error ->
                loading.value = false
                // An exception without a message gets a fixed fallback, so the failure callback
                // still receives text.
                onSignInFailed(error.message ?: "Google sign-in failed. Please try again.")
            }
    }
}
