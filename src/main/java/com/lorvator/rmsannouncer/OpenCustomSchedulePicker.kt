/*
 * Opens the shared time picker for one custom announcement. It closes the card menu, seeds the
 * picker with the current custom time, stores a confirm callback and then shows the picker.
 * Whoever invokes that callback passes the chosen time, which is saved on a copy and swapped into
 * the shown list.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenCustomSchedulePicker(
    private val item: CustomAnnouncement,
    private val showCustomCardMenu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val storage: AnnouncementStorage,
    private val customItems: SnapshotStateList<CustomAnnouncement>,
    private val schedulePickerInitialTime: MutableState<String>,
    private val schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    private val showScheduleTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCustomCardMenu.value = false
        // Opens the shared time picker; the chosen time is stored on this announcement.
        schedulePickerInitialTime.value = item.customScheduleTime
        // The copy is built from item as captured here, not from the list's current entry.
        schedulePickerOnConfirm.value = { newTime ->
            scope.launch {
                val updated = item.copy(customScheduleTime = newTime)
                storage.update(updated)
                val index = customItems.indexOfFirst { it.id == item.id }
                if (index >= 0) customItems[index] = updated
            }
        }
        showScheduleTimePicker.value = true
    }
}
