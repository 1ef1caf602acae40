/*
 * Edits or adds a default voice for the developer. The title, default schedule time and picked
 * file live in state the caller owns, and a separate preview player is driven through three local
 * flags. Preview plays the newly picked file if there is one, otherwise the stored file of the
 * voice being edited. Pause, Resume and Stop are enabled from the flags, and endPreview stops the
 * player and clears all three. Save sets a busy flag and passes the fields, the flags and
 * FirebaseAudioManager to saveDefaultVoice in a coroutine. Cancel ends any preview before it hides
 * the dialog.
 */
package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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

/**
 * The developer's editor of a default voice (defaultEditingId 0 adds one): title, default schedule
 * time, the audio file with its preview, and Save, which publishes it.
 */
@Composable
fun DefaultVoiceEditorDialog(
    section: String,
    storage: AnnouncementStorage,
    defaultExtras: SnapshotStateList<CustomAnnouncement>,
    snackbarHostState: SnackbarHostState,
    previewPlayer: AppPlayer,
    defaultEditingId: MutableLongState,
    defaultPickedFile: MutableState<Uri?>,
    defaultAddTitle: MutableState<String>,
    defaultScheduleTime: MutableState<String>,
    firebaseAudioManager: FirebaseAudioManager,
    showDefaultEditor: MutableState<Boolean>,
    schedulePickerInitialTime: MutableState<String>,
    schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    showScheduleTimePicker: MutableState<Boolean>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Disables Save while saveDefaultVoice runs, so repeated taps cannot start overlapping
    // publishes.
    val isSavingDefault = remember { mutableStateOf(false) }
    // isPreviewPlaying enables Pause and isPreviewPaused enables Resume. hasPreviewSession enables
    // Stop from Preview until endPreview. For example, Preview then Pause leaves them at false,
    // true, true.
    val isPreviewPlaying = remember { mutableStateOf(false) }
    val isPreviewPaused = remember { mutableStateOf(false) }
    val hasPreviewSession = remember { mutableStateOf(false) }
    // A cancelled pick delivers null and keeps the earlier file.
    val audioPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) defaultPickedFile.value = uri
    }
    // Also given to playFile as its trailing lambda, and it is the Stop button's handler, so every
    // way of ending the preview resets the same three flags.
    val endPreview = {
        previewPlayer.stop()
        isPreviewPlaying.value = false
        isPreviewPaused.value = false
        hasPreviewSession.value = false
    }
    // A fresh pick wins over the stored file. When nothing is picked and no item's id matches
    // defaultEditingId, this is null and Preview stays disabled.
    val previewSource = defaultPickedFile.value?.toString()
        ?: defaultExtras.firstOrNull { it.id == defaultEditingId.longValue }?.filePath
    AlertDialog(
        onDismissRequest = {},
        title = { Text(if (defaultEditingId.longValue == 0L) "Add default voice" else "Edit default voice") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = defaultAddTitle.value,
                    onValueChange = { defaultAddTitle.value = it },
                    label = { Text("Title") }
                )
                Text("Default schedule: " + defaultScheduleTime.value.ifBlank { "None" })
                OutlinedButton(onClick = {
                    openSchedulePicker(
                        schedulePickerInitialTime, schedulePickerOnConfirm, showScheduleTimePicker,
                        defaultScheduleTime.value
                    ) { defaultScheduleTime.value = it }
                }) { Text("Set default time") }
                Text(if (defaultPickedFile.value == null) "No new file picked" else "File picked")
                OutlinedButton(onClick = { audioPicker.launch("audio/*") }) { Text("Pick audio file") }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The button is enabled only when previewSource is non-null, so orEmpty does
                    // not come into play on a click. Each Preview restarts playback from the
                    // current source.
                    TextButton(enabled = previewSource != null, onClick = {
                        isPreviewPlaying.value = true
                        isPreviewPaused.value = false
                        hasPreviewSession.value = true
                        previewPlayer.playFile(previewSource.orEmpty(), 1) { endPreview() }
                    }) { Text("Preview") }
                    // Pause moves from playing to paused but keeps the session, so Stop stays
                    // enabled.
                    TextButton(enabled = isPreviewPlaying.value, onClick = {
                        previewPlayer.pause()
                        isPreviewPlaying.value = false
                        isPreviewPaused.value = true
                    }) { Text("Pause") }
                    // Resume is the mirror of Pause; the session flag is left as it is.
                    TextButton(enabled = isPreviewPaused.value, onClick = {
                        previewPlayer.resume()
                        isPreviewPlaying.value = true
                        isPreviewPaused.value = false
                    }) { Text("Resume") }
                    TextButton(enabled = hasPreviewSession.value, onClick = endPreview) { Text("Stop") }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isSavingDefault.value,
                onClick = {
                    isSavingDefault.value = true
                    scope.launch {
                        // The preview player and its flags go along so that saving can stop the
                        // preview and reset them; the busy flag is passed as well.
                        saveDefaultVoice(
                            section, storage, defaultExtras, snackbarHostState, previewPlayer, defaultEditingId,
                            defaultPickedFile, context, defaultAddTitle, defaultScheduleTime, firebaseAudioManager,
                            isPreviewPlaying, isPreviewPaused, hasPreviewSession, showDefaultEditor, isSavingDefault
                        )
                    }
                }
            ) { Text("Save") }
        },
        dismissButton = {
            TextButton(onClick = {
                endPreview()
                showDefaultEditor.value = false
            }) { Text("Cancel") }
        }
    )
}
