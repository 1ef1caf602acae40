/*
 * Removes a custom voice from storage, then its audio file on disk, then the shown list, and
 * confirms with a snackbar.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File

class DeleteCustomVoice(
    private val storage: AnnouncementStorage,
    private val item: CustomAnnouncement,
    private val customItems: SnapshotStateList<CustomAnnouncement>,
    private val snackbarHostState: SnackbarHostState
) {
    /**
     * This is a suspend function, so callers must run it in a coroutine, and it waits while the
     * snackbar is shown.
     */
    suspend fun invoke() {
        storage.delete(item.id)
        File(item.filePath).delete()
        customItems.remove(item)
        snackbarHostState.showSnackbar("Voice deleted")
    }
}
