/*
 * Shows the add/edit dialog for a custom announcement. Every field lives in state the caller owns,
 * so the dialog only reads and writes it: the title, a schedule time chosen through the shared
 * schedule picker, and an audio Uri from the system content picker. The dialog title reads the
 * editing id, with 0 meaning a new item. Save marks the dialog busy and hands everything to
 * saveCustomAnnouncement in a coroutine. Cancel and outside dismissal only hide the dialog and
 * leave the picked values in place.
 */
package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Adds a custom announcement (editingId 0) or edits the one with editingId. */
@Composable
fun CustomVoiceEditorDialog(
    section: String,
    storage: AnnouncementStorage,
    customItems: SnapshotStateList<CustomAnnouncement>,
    snackbarHostState: SnackbarHostState,
    editingId: MutableLongState,
    pickedFile: MutableState<Uri?>,
    pickedTitle: MutableState<String>,
    pickedScheduleTime: MutableState<String>,
    showCustomEditor: MutableState<Boolean>,
    schedulePickerInitialTime: MutableState<String>,
    schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    showScheduleTimePicker: MutableState<Boolean>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Local to the dialog. It disables Save while a save is running, so a second tap cannot start
    // a second save; it is passed to saveCustomAnnouncement together with the other state.
    val isSavingCustom = remember { mutableStateOf(false) }
    // A cancelled pick delivers null and keeps any file picked earlier.
    val audioPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) pickedFile.value = uri
    }
    AlertDialog(
        onDismissRequest = { showCustomEditor.value = false },
        title = { Text(if (editingId.longValue == 0L) "Add announcement" else "Edit announcement") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = pickedTitle.value,
                    onValueChange = { pickedTitle.value = it },
                    label = { Text("Title") }
                )
                // A blank time is shown as None.
                Text("Schedule: " + pickedScheduleTime.value.ifBlank { "None" })
                // The picker dialog is shared with the other editors, so it is primed with this
                // item's current time and a callback that writes the chosen time back into
                // pickedScheduleTime.
                OutlinedButton(onClick = {
                    openSchedulePicker(
                        schedulePickerInitialTime, schedulePickerOnConfirm, showScheduleTimePicker,
                        pickedScheduleTime.value
                    ) { pickedScheduleTime.value = it }
                }) { Text("Set time") }
                // Shows only whether a Uri is held, not which file.
                Text(if (pickedFile.value == null) "No file picked" else "File picked")
                OutlinedButton(onClick = { audioPicker.launch("audio/*") }) { Text("Pick audio file") }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isSavingCustom.value,
                onClick = {
                    isSavingCustom.value = true
                    scope.launch {
                        // Runs in the dialog's remembered scope; the editing id tells it whether
                        // to add or update.
                        saveCustomAnnouncement(
                            section, storage, customItems, snackbarHostState, editingId, pickedFile, context,
                            pickedTitle, pickedScheduleTime, showCustomEditor, isSavingCustom
                        )
                    }
                }
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = { showCustomEditor.value = false }) { Text("Cancel") } }
    )
}
