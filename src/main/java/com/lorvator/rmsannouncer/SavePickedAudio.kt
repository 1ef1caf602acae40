/*
 * Resolves a picked audio URI to a stored path off the main thread, then assigns it to the slot
 * (prefix, suffix or end tune) named by pickerTarget. Each branch deletes the slot's old file,
 * uploads the new one, saves the path to settings and UI state, and confirms with a snackbar. The
 * target is cleared afterwards, even when it is unrecognized.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun savePickedAudio(
    uri: Uri,
    context: Context,
    pickerTarget: MutableState<String>,
    settings: AppSettings,
    prefixPath: MutableState<String>,
    suffixPath: MutableState<String>,
    endTunePath: MutableState<String>,
    firebase: FirebaseAudioManager,
    snackbarHostState: SnackbarHostState
) {
    // storedPath runs on the IO dispatcher, so the file work stays off the UI thread.
    val path = withContext(Dispatchers.IO) { storedPath(context, uri) }
    when (pickerTarget.value) {
        "prefix" -> {
            // A blank stored path means the slot is empty, so there is nothing to delete.
            prefixPath.value.takeIf { it.isNotBlank() }?.let { File(it).delete() }
            // runCatching swallows upload failures, so the local save still goes ahead without
            // network access.
            runCatching { firebase.uploadPrefix(path) }
            settings.setPrefixMp3Path(path)
            prefixPath.value = path
            // showSnackbar suspends until the snackbar is dismissed, so pickerTarget is cleared
            // only after that.
            snackbarHostState.showSnackbar("Prefix MP3 saved")
            pickerTarget.value = ""
        }
        "suffix" -> {
            suffixPath.value.takeIf { it.isNotBlank() }?.let { File(it).delete() }
            runCatching { firebase.uploadSuffix(path) }
            settings.setSuffixMp3Path(path)
            suffixPath.value = path
            snackbarHostState.showSnackbar("Suffix MP3 saved")
            pickerTarget.value = ""
        }
        "end_tune" -> {
            endTunePath.value.takeIf { it.isNotBlank() }?.let { File(it).delete() }
            runCatching { firebase.uploadEndTune(path) }
            settings.setEndTuneMp3Path(path)
            endTunePath.value = path
            snackbarHostState.showSnackbar("End Tune MP3 saved")
            pickerTarget.value = ""
        }
        else -> pickerTarget.value = ""
    }
}
