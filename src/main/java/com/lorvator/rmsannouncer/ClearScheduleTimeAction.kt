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
        // There is no picker: the time is cleared at once, in the same storage-then-list order.
        scope.launch {
            val u = voice.copy(customScheduleTime = "")
            storage.update(u)
            val idx = defaultExtraItems.indexOfFirst { a -> a.id == voice.id }
            // Replacing at the found index keeps the entry's position in the list.
            if (idx >= 0) defaultExtraItems[idx] = u
        }
    }
}
