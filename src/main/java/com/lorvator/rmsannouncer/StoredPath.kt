package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri

/**
 * Same copy as copyPickedFileToPath, but takes a non-null Uri directly.
 */
suspend fun storedPath(context: Context, selectedUri: Uri): String = copyToAppStorage(context, selectedUri)
