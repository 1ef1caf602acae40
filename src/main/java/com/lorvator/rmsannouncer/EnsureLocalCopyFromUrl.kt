package com.lorvator.rmsannouncer

import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ensureLocalCopyFromUrl(
    manager: FirebaseAudioManager,
    cacheKey: String,
    versionHint: String,
    sourceUrl: String
): String = withContext(Dispatchers.IO) {
    // Slashes and colons become underscores so each key yields flat preference names like
    // "a_b_ver" and "a_b_path".
    val safeCacheKey = cacheKey.replace("/", "_").replace(":", "_")
    val currentVersion = manager.cachePrefs.getString("${safeCacheKey}_ver", "").orEmpty()
    val currentPath = manager.cachePrefs.getString("${safeCacheKey}_path", "").orEmpty()

    if (currentVersion == versionHint && currentPath.isNotBlank() && File(currentPath).exists()) {
        return@withContext currentPath
    }
    // A blank hint with no stored copy falls through to a download.
    if (currentPath.isNotBlank() && File(currentPath).exists() && versionHint.isBlank()) {
        // Without a version hint, keep the existing local copy.
        return@withContext currentPath
    }

    // A random name means a new download never overwrites the previous copy, which stays available
    // as a fallback until the new one is recorded.
    val localFile = File(manager.context.filesDir, "url_default_${UUID.randomUUID()}.mp3")
    val downloaded = manager.downloadToFile(sourceUrl, localFile)
    if (!downloaded) {
        // Stale copy beats none; an empty string means no usable file.
        if (currentPath.isNotBlank() && File(currentPath).exists()) return@withContext currentPath
        return@withContext ""
    }

    manager.cachePrefs.edit()
        .putString("${safeCacheKey}_ver", versionHint)
        .putString("${safeCacheKey}_path", localFile.absolutePath)
        .apply()
    if (currentPath.isNotBlank()) File(currentPath).delete()
    localFile.absolutePath
}
