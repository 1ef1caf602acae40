/*
 * Syncs one section's default voices, then always reloads that section's default extras from
 * storage into the observed list and reports the outcome in a snackbar. The isSyncingDefaults flag
 * is raised before the sync starts and lowered only after the snackbar call returns.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SectionDefaultVoicesSync(
    private val defaultExtraItems: SnapshotStateList<CustomAnnouncement>,
    private val storage: AnnouncementStorage,
    private val section: String,
    private val snackbarHostState: SnackbarHostState,
    private val isSyncingDefaults: MutableState<Boolean>,
    private val firebaseAudioManager: FirebaseAudioManager,
) {
    suspend operator fun invoke() {
        isSyncingDefaults.value = true
        // runCatching turns a thrown sync error into a failed result, so the list reload and flag
        // reset still run.
        val result = runCatching { firebaseAudioManager.syncDefaultVoices(section) }
        defaultExtraItems.clear()
        defaultExtraItems.addAll(storage.getDefaultExtrasBySection(section))
        if (result.isSuccess) {
            snackbarHostState.showSnackbar("Default voices sync completed")
        } else {
            // A blank or missing exception message falls back to the generic failure text.
            snackbarHostState.showSnackbar(
                result.exceptionOrNull()?.message
                    ?.takeIf { it.isNotBlank() }
                    ?: "Failed to sync default voices",
            )
        }
        isSyncingDefaults.value = false
    }
}
