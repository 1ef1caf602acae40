/*
 * Builds the dropdown menu items for one announcement card: Set Schedule, Clear Schedule, Schedule
 * Now, and a Delete item shown only to developers. The actions sit in the companion object, so
 * they can be called with explicit arguments and need no instance. Set and Clear build an action
 * object and invoke it at once; Schedule Now and Delete do their work in a coroutine on the given
 * scope. The MutableState fields are owned by the caller: showCardMenu closes the menu, and the
 * three schedulePicker states are passed to EffectiveScheduleTimeAction. After a storage change,
 * defaultExtraItems is edited so the displayed list matches storage.
 */
package com.lorvator.rmsannouncer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

class CardMenuContent(
    private val showCardMenu: MutableState<Boolean>,
    private val effectiveScheduleTime: String,
    private val scope: CoroutineScope,
    private val voice: CustomAnnouncement,
    private val storage: AnnouncementStorage,
    private val defaultExtraItems: SnapshotStateList<CustomAnnouncement>,
    private val isDeveloper: Boolean,
    private val firebaseAudioManager: FirebaseAudioManager,
    private val snackbarHostState: SnackbarHostState,
    private val schedulePickerInitialTime: MutableState<String>,
    private val schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    private val showScheduleTimePicker: MutableState<Boolean>
) {
    companion object {
        /**
         * The three picker states are accepted but not used; only the other five arguments reach
         * ClearScheduleTimeAction.
         */
        fun clearScheduleAction(
            voice: CustomAnnouncement,
            showCardMenu: MutableState<Boolean>,
            scope: CoroutineScope,
            storage: AnnouncementStorage,
            defaultExtraItems: SnapshotStateList<CustomAnnouncement>,
            schedulePickerInitialTime: MutableState<String>,
            schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
            showScheduleTimePicker: MutableState<Boolean>
        ) {
            ClearScheduleTimeAction(showCardMenu, scope, voice, storage, defaultExtraItems)()
        }

        fun scheduleNowAction(
            scope: CoroutineScope,
            showCardMenu: MutableState<Boolean>,
            voice: CustomAnnouncement,
            storage: AnnouncementStorage,
            defaultExtraItems: SnapshotStateList<CustomAnnouncement>
        ) {
            // The menu closes as soon as the coroutine starts, before the storage write.
            scope.launch {
                showCardMenu.value = false
                // Stores the "__NOW__" marker as the schedule time, on a copy that keeps the same
                // id so update targets the existing record.
                storage.update(voice.copy(customScheduleTime = "__NOW__"))
                // Reads the item back from storage instead of reusing the copy, so the list gets
                // exactly what storage now holds; if no item with that id is found, the list is
                // left unchanged.
                val refreshed = storage.allItems().firstOrNull { it.id == voice.id }
                if (refreshed != null) {
                    // Replaces the entry with the same id in place, so the list keeps its order.
                    val index = defaultExtraItems.indexOfFirst { it.id == voice.id }
                    defaultExtraItems[index] = refreshed
                }
            }
        }

        fun setScheduleAction(
            effectiveScheduleTime: String,
            showCardMenu: MutableState<Boolean>,
            scope: CoroutineScope,
            voice: CustomAnnouncement,
            storage: AnnouncementStorage,
            defaultExtraItems: SnapshotStateList<CustomAnnouncement>,
            schedulePickerInitialTime: MutableState<String>,
            schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
            showScheduleTimePicker: MutableState<Boolean>
        ) {
            // The picker states are passed through so this action can set the picker's initial
            // time and confirm callback and show it.
            EffectiveScheduleTimeAction(
                effectiveScheduleTime, showCardMenu, scope, voice, storage, defaultExtraItems,
                schedulePickerInitialTime, schedulePickerOnConfirm, showScheduleTimePicker
            )()
        }
    }

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        DropdownMenuItem(
            text = { Text("Set Schedule") },
            onClick = {
                setScheduleAction(
                    effectiveScheduleTime, showCardMenu, scope, voice,
                    storage, defaultExtraItems, schedulePickerInitialTime,
                    schedulePickerOnConfirm, showScheduleTimePicker
                )
            }
        )
        DropdownMenuItem(
            text = { Text("Clear Schedule") },
            onClick = {
                clearScheduleAction(
                    voice, showCardMenu, scope, storage, defaultExtraItems,
                    schedulePickerInitialTime, schedulePickerOnConfirm, showScheduleTimePicker
                )
            }
        )
        // Enabled only when the card already has a non-blank schedule time.
        DropdownMenuItem(
            text = { Text("Schedule Now") },
            onClick = {
                scheduleNowAction(scope, showCardMenu, voice, storage, defaultExtraItems)
            },
            enabled = voice.customScheduleTime.isNotBlank()
        )
        if (isDeveloper) {
            DropdownMenuItem(
                text = { Text("Delete (Developer)") },
                onClick = {
                    showCardMenu.value = false
                    scope.launch {
                        // A failed remote delete counts as "not deleted" and does not stop the local delete
                        val deletedRemote = if (voice.remoteKey.isNotBlank()) {
                            // runCatching turns any exception from the remote delete into false,
                            // so the local steps below still run.
                            runCatching {
                                firebaseAudioManager.deleteDefaultVoice(voice.remoteKey)
                            }.getOrDefault(false)
                        } else false
                        // Local removal order: storage record first, then the audio file, then the
                        // list entry. java.io.File.delete returns false without throwing when the
                        // file is missing.
                        storage.delete(voice.id)
                        File(voice.filePath).delete()
                        defaultExtraItems.remove(voice)
                        // The message depends only on deletedRemote; both messages report that the
                        // voice was removed from the app.
                        snackbarHostState.showSnackbar(
                            if (deletedRemote) "Default voice deleted from app + Drive"
                            else "Default voice deleted from app. Drive delete failed"
                        )
                    }
                }
            )
        }
    }
}
