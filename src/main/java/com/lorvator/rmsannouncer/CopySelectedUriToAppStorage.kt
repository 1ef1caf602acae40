package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri

/** Copies [selectedUri] to app-private storage and returns the file path. */
class CopySelectedUriToAppStorage(
    private val context: Context,
    private val selectedUri: Uri,
) {
    /**
     * Unlike the picked-file copy, the URI is fixed at construction and never null.
     */
    suspend fun copySelectedUri(): String {
        return copyToAppStorage(context, selectedUri)
    }
}
