package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

/** Copies the picked [Uri] to app-private storage and returns the file path. */
class CopyPickedFileToAppStorage(
    private val context: Context,
    private val pickedFile: MutableState<Uri?>,
) {
    /**
     * The picked URI is read now, not at construction; this throws NullPointerException if nothing
     * was picked.
     */
    suspend fun copyPickedFile(): String {
        val uri = pickedFile.value!!
        return copyToAppStorage(context, uri)
    }
}
