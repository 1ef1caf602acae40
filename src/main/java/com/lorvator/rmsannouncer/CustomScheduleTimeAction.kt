package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Sets per-voice custom schedule time for **this** voice only (does not touch other announcements). */
internal class CustomScheduleTimeAction(
    private val showCardMenu: MutableState<Boolean>,
    private val voice: CustomAnnouncement,
    private val scope: CoroutineScope,
    private val storage: AnnouncementStorage,
    private val defaultExtraItems: SnapshotStateList<CustomAnnouncement>,
    private val schedulePickerInitialTime: MutableState<String>,
    private val schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    private val showScheduleTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCardMenu.value = false
        // The picker starts from this voice's own custom time, not the effective one.
        openSchedulePicker(
            schedulePickerInitialTime,
            schedulePickerOnConfirm,
            showScheduleTimePicker,
            initialTime24 = voice.customScheduleTime
        ) { t ->
            scope.launch {
                val u = voice.copy(customScheduleTime = t)
                // Storage is written first, and the list entry is replaced only after update
                // returns, so a failing update leaves the list unchanged.
                storage.update(u)
                val idx = defaultExtraItems.indexOfFirst { a -> a.id == voice.id }
                if (idx >= 0) defaultExtraItems[idx] = u
            }
        }
    }
}
