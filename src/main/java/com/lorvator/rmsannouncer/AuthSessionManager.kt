/*
 * Keeps the signed-in session in the private "auth_session" preferences. saveSession stores the
 * token fields, a logged-in flag and a role derived from the email, and the getters read them back
 * with fallbacks. clearSession removes every key, so afterwards isLoggedIn is false, the role
 * reads as NORMAL and email and uid read as empty.
 */
package com.lorvator.rmsannouncer

import android.content.Context

internal class AuthSessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("auth_session", Context.MODE_PRIVATE)

    fun isLoggedIn(): Boolean {
        return prefs.getBoolean(KEY_LOGGED_IN, false)
    }

    fun saveSession(tokenData: GoogleTokenData) {
        // The role is fixed at save time, so a stored session keeps its role until saveSession
        // runs again.
        val role = resolveUserRole(tokenData.email)
        prefs.edit()
                .putBoolean(KEY_LOGGED_IN, true)
                .putString(KEY_ID_TOKEN, tokenData.idToken)
                .putString(KEY_DISPLAY_NAME, tokenData.displayName)
                .putString(KEY_EMAIL, tokenData.email)
                .putString(KEY_FIREBASE_UID, tokenData.firebaseUid)
                .putString(KEY_ROLE, role.name)
                .apply()
    }

    fun currentUserRole(): UserRole {
        val roleName = prefs.getString(KEY_ROLE, null)
        // A missing or unrecognised stored name falls back to NORMAL.
        return UserRole.entries.firstOrNull { it.name == roleName } ?: UserRole.NORMAL
    }

    fun currentUserEmail(): String = prefs.getString(KEY_EMAIL, "").orEmpty()

    fun currentFirebaseUid(): String = prefs.getString(KEY_FIREBASE_UID, "").orEmpty()

    fun clearSession() {
        prefs.edit().clear().apply()
    }

    private fun resolveUserRole(email: String?): UserRole {
        // A null email compared with a non-null constant is false, so it resolves to NORMAL.
        return if (email.equals(DEVELOPER_EMAIL, ignoreCase = true)) {
            UserRole.DEVELOPER
        } else {
            UserRole.NORMAL
        }
    }

    companion object {
        private const val KEY_LOGGED_IN = "logged_in"
        private const val KEY_ID_TOKEN = "id_token"
        private const val KEY_DISPLAY_NAME = "display_name"
        private const val KEY_EMAIL = "email"
        private const val KEY_FIREBASE_UID = "firebase_uid"
        private const val KEY_ROLE = "role"
        private const val DEVELOPER_EMAIL = "developer@mail.example"
    }
}
