/*
 * Fetches a JSON manifest by HTTP GET from the rms.manifestUrl system property, or a built-in
 * default, and parses it; a non-2xx status or any failure while requesting or parsing gives null.
 */
package com.lorvator.rmsannouncer

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun fetchManifestJson(): JSONObject? = withContext(Dispatchers.IO) {
        // If the URL does not open an HTTP connection, the safe cast yields null and the function
        // returns null at once.
        val connection = (URL(System.getProperty("rms.manifestUrl", "https://example.com/default_audio_manifest.json")).openConnection() as? HttpURLConnection)
            ?: return@withContext null
        val manifest = runCatching {
            // Timeouts are in milliseconds: 10 s to connect, 15 s per read.
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.requestMethod = "GET"
            val code = connection.responseCode
            // A non-2xx response gives null; disconnect below still runs.
            if (code !in 200..299) {
                return@runCatching null
            }
            val content = connection.inputStream.bufferedReader().use { it.readText() }
            JSONObject(content)
        }.getOrNull()
        connection.disconnect()
        manifest
    }
