/*
 * Saves a default voice from the editor state, either adding a new entry built from a picked file
 * or updating the entry whose id is being edited. The picked file is copied on the IO dispatcher,
 * and the item is sent through uploadDefaultVoice. Only after that upload succeeds is the item
 * written to storage and placed in the shared defaultExtras list. A successful save stops the
 * preview and clears the editor, while isSavingDefault is reset on every exit, including early
 * returns and exceptions.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun saveDefaultVoice(
    section: String,
    storage: AnnouncementStorage,
    defaultExtras: SnapshotStateList<CustomAnnouncement>,
    snackbarHostState: SnackbarHostState,
    previewPlayer: AppPlayer,
    defaultEditingId: MutableLongState,
    pendingDefaultPickUri: MutableState<Uri?>,
    context: Context,
    defaultAddTitle: MutableState<String>,
    defaultAddSchedule: MutableState<String>,
    firebaseAudioManager: FirebaseAudioManager,
    isPreviewPlaying: MutableState<Boolean>,
    isPreviewPaused: MutableState<Boolean>,
    hasPreviewSession: MutableState<Boolean>,
    showDefaultEditorSheet: MutableState<Boolean>,
    isSavingDefault: MutableState<Boolean>,
) {

    try {

        val editingId = defaultEditingId.longValue
        // An editing id of 0 means a new default voice is being added
        if (editingId == 0L) {
            val pickUri = pendingDefaultPickUri.value
            // With no picked file there is nothing to add, so the function returns and leaves the
            // editor open; only the finally block runs.
            if (pickUri == null) return
            val copiedPath = withContext(Dispatchers.IO) {
                storedPath(context, pickUri)
            }
            // repeatCount is fixed at 2 for default voices on both add and update, and no id is
            // set here because storage assigns it.
            val newItem = CustomAnnouncement(
                section = section,
                title = defaultAddTitle.value,
                filePath = copiedPath,
                repeatCount = 2,
                defaultScheduleTime = defaultAddSchedule.value,
            )
            val result = runCatching { firebaseAudioManager.uploadDefaultVoice(newItem) }
            // A failed upload shows the exception message, or the fixed permission text when the
            // message is null or blank. It then returns before anything is stored, so the editor
            // keeps its input.
            val savedItem = result.getOrElse { error ->
                snackbarHostState.showSnackbar(
                    error.message?.takeIf { it.isNotBlank() }
                        ?: "Drive permission required. Please re-login with developer account."
                )
                return
            }
            // The id returned by storage is copied onto the item before it goes to the front of
            // the list, so later edits can find it by id.
            val savedId = storage.insertDefaultExtra(savedItem)
            defaultExtras.add(0, savedItem.copy(id = savedId))
            snackbarHostState.showSnackbar("Default voice added")
        } else {
            val index = defaultExtras.indexOfFirst { it.id == editingId }
            // If the edited entry is no longer in the list, nothing is saved.
            if (index < 0) return
            val existing = defaultExtras[index]
            val pickUri = pendingDefaultPickUri.value
            val newPath = if (pickUri != null) {
                withContext(Dispatchers.IO) {
                    copyPickedFileToPath(context, pendingDefaultPickUri)
                }
            } else {
                // Keeping the existing path makes newPath equal to it, so the old file is not
                // deleted below.
                existing.filePath
            }
            val updated = existing.copy(
                title = defaultAddTitle.value,
                filePath = newPath,
                repeatCount = 2,
                defaultScheduleTime = defaultAddSchedule.value,
            )
            val result = runCatching { firebaseAudioManager.uploadDefaultVoice(updated) }
            val savedItem = result.getOrElse { error ->
                snackbarHostState.showSnackbar(
                    error.message?.takeIf { it.isNotBlank() }
                        ?: "Drive permission required. Please re-login with developer account."
                )
                return
            }
            storage.update(savedItem)
            // The earlier file goes only once the upload and the stored row have moved to the new one.
            if (newPath != existing.filePath) File(existing.filePath).delete()
            // The position is looked up again because the list may change while the upload and
            // storage calls are suspended. If the entry is gone, only storage holds the update.
            val listIndex = defaultExtras.indexOfFirst { it.id == updated.id }
            if (listIndex >= 0) {
                defaultExtras[listIndex] = savedItem
            }
            snackbarHostState.showSnackbar("Default voice updated")
        }
        // The reset is reached only after a successful add or update, since every early return
        // skips it.
        previewPlayer.stop()
        isPreviewPlaying.value = false
        isPreviewPaused.value = false
        hasPreviewSession.value = false
        showDefaultEditorSheet.value = false
        pendingDefaultPickUri.value = null
        defaultEditingId.longValue = 0L
        defaultAddTitle.value = ""
        defaultAddSchedule.value = ""
    } finally {
        // Clearing the flag here lets another save start whether this one finished, returned early
        // or threw.
        isSavingDefault.value = false
    }
}
