package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the content behind [uri] into a new file of the app's private files folder and returns
 * its absolute path. A source that can't be opened throws.
 */
suspend fun copyToAppStorage(context: Context, uri: Uri): String = withContext(Dispatchers.IO) {
    val target = File(context.filesDir, "audio_${UUID.randomUUID()}.mp3")
    val input = context.contentResolver.openInputStream(uri)
        ?: throw IllegalStateException("Cannot open the picked file")
    input.use { source -> target.outputStream().use { source.copyTo(it) } }
    target.absolutePath
}
