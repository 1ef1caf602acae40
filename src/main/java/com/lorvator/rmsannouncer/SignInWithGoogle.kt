package com.lorvator.rmsannouncer

import androidx.activity.ComponentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.tasks.await

/**
 * Signs in with Google, then with Firebase Auth using the Google ID token. Any failure is
 * returned as a failed Result.
 */
suspend fun signInWithGoogle(activity: ComponentActivity): Result<GoogleTokenData> = runCatching {
    val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(activity.packageName)
        .requestEmail()
        .build()
    val account = GoogleSignIn.getClient(activity, options).silentSignIn().await()
    val idToken = account.idToken
    val user = FirebaseAuth.getInstance()
        .signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await().user
        ?: throw IllegalStateException("Firebase sign-in failed")
    GoogleTokenData(idToken = idToken, displayName = account.displayName, email = account.email, firebaseUid = user.uid)
}
