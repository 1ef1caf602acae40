package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Menu of actions for one custom announcement card. It keeps no state of its own: every state
 * passed in is owned by the caller and handed on to the actions.
 */
class CustomItemDropdownMenu(
    private val showCustomCardMenu: MutableState<Boolean>,
    private val item: CustomAnnouncement,
    private val showCustomEditor: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val storage: AnnouncementStorage,
    private val customItems: SnapshotStateList<CustomAnnouncement>,
    private val snackbarHostState: SnackbarHostState,
    private val editingId: MutableLongState,
    private val pickedTitle: MutableState<String>,
    private val pickedScheduleTime: MutableState<String>,
    private val pickedFile: MutableState<Uri?>,
    private val schedulePickerInitialTime: MutableState<String>,
    private val schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    private val showScheduleTimePicker: MutableState<Boolean>,
) {
    /**
     * An extension on ColumnScope, so it must be called inside a DropdownMenu's content block.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        DropdownMenuItem(
            text = { Text("Edit") },
            onClick = OpenCustomVoiceEditor(
                item = item,
                showCustomCardMenu = showCustomCardMenu,
                editingId = editingId,
                pickedTitle = pickedTitle,
                pickedScheduleTime = pickedScheduleTime,
                pickedFile = pickedFile,
                showCustomEditor = showCustomEditor,
            ),
        )
        DropdownMenuItem(
            text = { Text("Schedule") },
            onClick = OpenCustomSchedulePicker(
                item = item,
                showCustomCardMenu = showCustomCardMenu,
                scope = scope,
                storage = storage,
                customItems = customItems,
                schedulePickerInitialTime = schedulePickerInitialTime,
                schedulePickerOnConfirm = schedulePickerOnConfirm,
                showScheduleTimePicker = showScheduleTimePicker,
            ),
        )
        // Disabled when the item has no schedule time; a blank string counts as unscheduled.
        DropdownMenuItem(
            text = { Text("Remove schedule") },
            onClick = ClearCustomSchedule(
                scope = scope,
                showCustomCardMenu = showCustomCardMenu,
                item = item,
                storage = storage,
                customItems = customItems,
            ),
            enabled = item.customScheduleTime.isNotBlank(),
        )
        // Closes the menu before launching, so it does not stay open while the deletion runs in
        // scope.
        DropdownMenuItem(
            text = { Text("Delete") },
            onClick = {
                showCustomCardMenu.value = false
                scope.launch {
                    DeleteCustomVoice(storage, item, customItems, snackbarHostState).invoke()
                }
            },
        )
    }
}
