/*
 * Closes the card menu right away. Then, in a coroutine, it stores a copy of the announcement with
 * an empty custom schedule time and puts that copy into the shown list.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ClearCustomSchedule(
    private val scope: CoroutineScope,
    private val showCustomCardMenu: MutableState<Boolean>,
    private val item: CustomAnnouncement,
    private val storage: AnnouncementStorage,
    private val customItems: SnapshotStateList<CustomAnnouncement>
) : () -> Unit {
    override fun invoke() {
        showCustomCardMenu.value = false
        scope.launch {
            val updated = item.copy(customScheduleTime = "")
            storage.update(updated)
            val index = customItems.indexOfFirst { it.id == item.id }
            // A -1 index means the id is no longer in the list, so the list is left unchanged.
            if (index >= 0) customItems[index] = updated
        }
    }
}
