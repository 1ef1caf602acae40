/*
 * Holds a Google ID token with display name, email and Firebase UID.
 */
package com.lorvator.rmsannouncer

data class GoogleTokenData(
        val idToken: String,
        val displayName: String,
        val email: String,
        val firebaseUid: String
    )
