/*
 * Saves a time through the same path as CustomScheduleTimeAction, but the picker starts from the
 * effectiveScheduleTime supplied by the caller instead of the voice's stored time. Confirming
 * writes the pick as this voice's own custom time, so a value that was only effective becomes an
 * explicit per-voice setting.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the schedule picker pre-filled with the effective schedule time and saves the chosen time as
 * [CustomAnnouncement.customScheduleTime] of this voice.
 */
internal class EffectiveScheduleTimeAction(
    private val effectiveScheduleTime: String?,
    private val showCardMenu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val voice: CustomAnnouncement,
    private val storage: AnnouncementStorage,
    private val defaultExtraItems: SnapshotStateList<CustomAnnouncement>,
    private val schedulePickerInitialTime: MutableState<String>,
    private val schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    private val showScheduleTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCardMenu.value = false
        // effectiveScheduleTime may be null, and openSchedulePicker decides how a null start time
        // is handled.
        openSchedulePicker(
            schedulePickerInitialTime,
            schedulePickerOnConfirm,
            showScheduleTimePicker,
            effectiveScheduleTime
        ) { newTime ->
            scope.launch {
                val updated = voice.copy(customScheduleTime = newTime)
                // Storage is written before the list is patched, so if the update throws, the list
                // stays unchanged.
                storage.update(updated)
                val index = defaultExtraItems.indexOfFirst { it.id == voice.id }
                if (index >= 0) defaultExtraItems[index] = updated
            }
        }
    }
}
