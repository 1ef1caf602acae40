/*
 * Decides whether a newer build is published. checkForUpdate runs on the IO dispatcher, reads the
 * installed versionName, downloads and validates the remote JSON descriptor, then compares the two
 * versions part by part. Any exception on that path (network, HTTP status, JSON or validation)
 * becomes null, so callers see only an update or nothing. The object keeps no state between calls.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.content.pm.PackageManager
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object VersionUpdateChecker {
    const val VERSION_JSON_URL = "https://updates.example/rms-announcer/version.json"

    // Returns the remote payload only when it is newer than the installed version; any failure yields null.
    suspend fun checkForUpdate(context: Context): UpdatePayload? = withContext(Dispatchers.IO) {
        runCatching {
            val current = installedVersion(context)
            // Setting the system property rms.versionUrl replaces the built-in endpoint.
            val remote = fetchRemotePayload(System.getProperty("rms.versionUrl", VERSION_JSON_URL))
            if (isRemoteNewer(current, remote.latestVersion)) remote else null
        }.getOrNull()
    }

    internal fun fetchRemotePayload(urlText: String): UpdatePayload {
        val url = URL(urlText)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 6000
            readTimeout = 6000
            connect()
        }

        try {
            // A status outside 2xx, such as 304 or 404, aborts before the body is read.
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("Version config unavailable")
            }

            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            // Missing keys come back from optString as blank strings, which the check below
            // rejects.
            val latest = json.optString("latest_version").trim()
            val apkUrl = json.optString("apk_download_url").trim()
            val message = json.optString("update_message").trim().ifBlank {
                "A new version is available."
            }
            // A missing or unparsable deadline becomes null, so the update is never forced.
            val forceAfterRaw = json.optString("force_update_after").trim()

            if (latest.isBlank() || apkUrl.isBlank()) {
                throw IllegalArgumentException("Invalid version payload")
            }

            return UpdatePayload(
                latestVersion = latest,
                apkDownloadUrl = apkUrl,
                updateMessage = message,
                forceUpdateAfterMillis = parseIsoUtc(forceAfterRaw)
            )
        } finally {
            // Runs both on return and on any throw inside the try.
            connection.disconnect()
        }
    }

    internal fun installedVersion(context: Context): String {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName or an unknown package falls back to 0.0.0, so any nonzero remote
            // version counts as newer.
            info.versionName ?: "0.0.0"
        } catch (_: PackageManager.NameNotFoundException) {
            "0.0.0"
        }
    }

    // Compares dotted versions part by part; missing parts count as 0.
    internal fun isRemoteNewer(local: String, remote: String): Boolean {
        val localParts = parseVersion(local)
        val remoteParts = parseVersion(remote)
        // For example, local 1.2 against remote 1.2.1 pads local to 1,2,0; the first two parts
        // tie, then 1 > 0 returns true. Equal versions such as 1.0 and 1.0.0 return false.
        val max = maxOf(localParts.size, remoteParts.size)
        for (i in 0 until max) {
            val localValue = localParts.getOrElse(i) { 0 }
            val remoteValue = remoteParts.getOrElse(i) { 0 }
            if (remoteValue > localValue) return true
            if (remoteValue < localValue) return false
        }
        return false
    }

    // Keeps only the leading digits of each part, e.g. "2-beta" becomes 2.
    private fun parseVersion(raw: String): List<Int> {
        // Pieces without leading digits become 0, so v2 parses as 0.
        return raw.split('.').map { piece ->
            piece.takeWhile { ch -> ch.isDigit() }.toIntOrNull() ?: 0
        }
    }

    private fun parseIsoUtc(raw: String): Long? {
        if (raw.isBlank()) return null
        return runCatching {
            // The pattern needs a literal trailing Z and no fractional seconds. A fresh formatter
            // is built on each call, so no instance is shared between threads.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // The result is epoch milliseconds; a parse exception yields null.
            formatter.parse(raw)?.time
        }.getOrNull()
    }
}
