/*
 * Copies the picked audio Uri into app storage, returning copyToAppStorage's string result.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri

private suspend fun copyPickedAudio(
    context: Context,
    source: Uri
): String = copyToAppStorage(context, source)
