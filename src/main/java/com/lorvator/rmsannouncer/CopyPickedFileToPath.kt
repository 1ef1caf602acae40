package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * pickedFile must hold a Uri; a null value throws NullPointerException.
 */
suspend fun copyPickedFileToPath(context: Context, pickedFile: MutableState<Uri?>): String =
    copyToAppStorage(context, pickedFile.value!!)
