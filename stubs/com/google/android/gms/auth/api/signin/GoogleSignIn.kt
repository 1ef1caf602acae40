// Stand-in for Google Play services sign-in (play-services-auth is not served, and the real one
// needs the device's Google services). With no network it signs in the account that the JVM
// system property "rms.signin.email" names (a plain user address by default); a blank one means no
// account on the device, and sign-in fails. It makes no password or key. Only the members the app
// calls are here.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    internal const val PREFS = "google_sign_in_standin"

    /** The account that signed in last on this install, kept until signOut. */
    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? {
        val email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("email", null)
        return email?.let { GoogleSignInAccount(it) }
    }

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(context, options)
}

class GoogleSignInAccount(val email: String) {
    val displayName: String get() = email.substringBefore('@')
    /** An unsigned token naming the account: it carries no secret. */
    val idToken: String get() = "standin-id-token:${email.lowercase()}"
    val account: Account get() = Account(email, "com.google")
}

class GoogleSignInOptions private constructor(val scopes: List<Scope>) {
    class Builder(@Suppress("UNUSED_PARAMETER") base: GoogleSignInOptions) {
        private val scopes = mutableListOf<Scope>()
        fun requestEmail() = this
        fun requestIdToken(@Suppress("UNUSED_PARAMETER") serverClientId: String) = this
        fun requestScopes(scope: Scope, vararg more: Scope) = apply { scopes += scope; scopes += more }
        fun build() = GoogleSignInOptions(scopes.toList())
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(emptyList())
    }
}

class GoogleSignInClient(private val context: Context, private val options: GoogleSignInOptions) {
    private val prefs get() = context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE)

    /** Signs in the configured account at once, as a device with that account signed in would. */
    fun silentSignIn(): Task<GoogleSignInAccount> {
        val email = System.getProperty("rms.signin.email", "user@mail.example")
        if (email.isBlank()) return Tasks.forException(IllegalStateException("No Google account is signed in on this device"))
        prefs.edit().putString("email", email).commit()
        return Tasks.forResult(GoogleSignInAccount(email))
    }

    fun signOut(): Task<Void> {
        prefs.edit().clear().commit()
        return Tasks.forResult(null)
    }

    /** The consent screen's intent; its result comes back to the caller's launcher. */
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
            .putStringArrayListExtra("scopes", ArrayList(options.scopes.map { it.scopeUri }))
}
