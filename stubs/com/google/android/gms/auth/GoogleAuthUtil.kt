// Stand-in for play-services-auth's GoogleAuthUtil and its exceptions, which the real
// google-api-client-android GoogleAccountCredential calls. It hands out an access token that
// only names the account (no secret), which the Drive stand-in server accepts.
package com.google.android.gms.auth

import android.content.Context
import android.content.Intent

object GoogleAuthUtil {
    @JvmStatic
    fun getToken(context: Context, accountName: String?, scope: String): String {
        if (accountName.isNullOrBlank()) throw GoogleAuthException("No Google account selected")
        return "standin-access:$accountName"
    }

    /** The stand-in keeps no token cache, so there is nothing to clear. */
    @JvmStatic
    fun clearToken(context: Context, token: String) = Unit
}

open class GoogleAuthException(message: String) : Exception(message)

open class UserRecoverableAuthException(message: String, val intent: Intent?) : GoogleAuthException(message)

class GooglePlayServicesAvailabilityException(val connectionStatusCode: Int, message: String, intent: Intent?) :
    UserRecoverableAuthException(message, intent)
