/*
 * Lets the user pick a custom schedule time for one voice. Invoking closes the card menu, then
 * hands openSchedulePicker the picker states, the voice's current time and a confirm callback.
 * When the callback runs, it saves the chosen time in a coroutine, writing storage first and then
 * the matching list entry.
 */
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
        openSchedulePicker(
            schedulePickerInitialTime,
            schedulePickerOnConfirm,
            showScheduleTimePicker,
            initialTime24 = voice.customScheduleTime
        ) { newTime ->
            scope.launch {
                // Only this voice's copy changes, and its other fields and all other announcements
                // are kept.
                val updated = voice.copy(customScheduleTime = newTime)
                storage.update(updated)
                val index = defaultExtraItems.indexOfFirst { it.id == voice.id }
                // If the index is -1, the list is left untouched.
                if (index >= 0) defaultExtraItems[index] = updated
            }
        }
    }
}
