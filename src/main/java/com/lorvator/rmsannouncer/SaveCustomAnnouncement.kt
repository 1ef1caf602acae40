/*
 * Persists the custom announcement in the editor: when editingId is 0 it copies the picked file
 * into storage on the IO dispatcher, inserts a new record and puts it at the top of the list;
 * otherwise it updates the matching item in storage and in the list. Editor fields are reset only
 * after a successful save, while isSavingCustom is cleared on every exit.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveCustomAnnouncement(
    section: String,
    storage: AnnouncementStorage,
    customItems: SnapshotStateList<CustomAnnouncement>,
    snackbarHostState: SnackbarHostState,
    editingId: MutableLongState,
    pickedFile: MutableState<Uri?>,
    context: Context,
    pickedTitle: MutableState<String>,
    pickedScheduleTime: MutableState<String>,
    showCustomEditor: MutableState<Boolean>,
    isSavingCustom: MutableState<Boolean>
) {
    try {
        if (editingId.value == 0L) {
            // With no picked file there is nothing to insert, so it returns and the editor stays
            // open.
            val uri = pickedFile.value ?: return
            val path = withContext(Dispatchers.IO) { storedPath(context, uri) }
            val item = CustomAnnouncement(
                section = section,
                title = pickedTitle.value,
                filePath = path,
                repeatCount = 2,
                customScheduleTime = pickedScheduleTime.value
            )
            val newId = storage.insert(item)
            // The new item is shown first and carries the id that storage returned.
            customItems.add(0, item.copy(id = newId))
            snackbarHostState.showSnackbar("Voice added")
        } else {
            // Returns without saving if the edited item is no longer in the list.
            val existing = customItems.firstOrNull { it.id == editingId.value } ?: return
            val finalPath = if (pickedFile.value != null) {
                // The old file is deleted only after the new copy returns, so a failed copy keeps
                // it.
                withContext(Dispatchers.IO) { storedPath(context, pickedFile.value!!) }
                    .also { File(existing.filePath).delete() }
            } else {
                existing.filePath
            }
            val updated = existing.copy(
                title = pickedTitle.value,
                filePath = finalPath,
                repeatCount = 2,
                customScheduleTime = pickedScheduleTime.value
            )
            storage.update(updated)
            val index = customItems.indexOfFirst { it.id == existing.id }
            if (index >= 0) customItems[index] = updated
            snackbarHostState.showSnackbar("Voice updated")
        }
        showCustomEditor.value = false
        pickedFile.value = null
        pickedTitle.value = ""
        pickedScheduleTime.value = ""
        editingId.longValue = 0L
    } finally {
        // This also runs on early returns and on exceptions.
        isSavingCustom.value = false
    }
}
