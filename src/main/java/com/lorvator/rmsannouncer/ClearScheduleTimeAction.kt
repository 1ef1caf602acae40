/*
 * Clears this voice's custom schedule time by closing the card menu, then saving a copy with an
 * empty time to storage in a coroutine and swapping that copy into the shared list.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Clears the custom schedule time of this voice. */
internal class ClearScheduleTimeAction(
    private val showCardMenu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val voice: CustomAnnouncement,
    private val storage: AnnouncementStorage,
    private val defaultExtraItems: SnapshotStateList<CustomAnnouncement>
) : () -> Unit {
    override fun invoke() {
        showCardMenu.value = false
        scope.launch {
            val updated = voice.copy(customScheduleTime = "")
            storage.update(updated)
            // A value of -1 means the voice is not in the list, so only storage changes.
            val index = defaultExtraItems.indexOfFirst { it.id == voice.id }
            if (index >= 0) defaultExtraItems[index] = updated
        }
    }
}
