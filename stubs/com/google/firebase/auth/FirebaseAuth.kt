// Stand-in for Firebase Authentication (firebase-auth is not served). Signing in with a Google
// credential gives each account a stable uid derived from its ID token, as the server keeps one
// uid per account. Only the members the app calls are here.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val uid = UUID.nameUUIDFromBytes(credential.idToken.toByteArray()).toString().replace("-", "").take(28)
        return Tasks.forResult(AuthResult(FirebaseUser(uid)))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String)

class AuthResult(val user: FirebaseUser?)

class AuthCredential(val idToken: String)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential(requireNotNull(idToken) { "An ID token is required" })
}
