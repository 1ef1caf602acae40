/*
 * Runs the Home screen for one of three fixed sections at a time. When the section changes, its
 * custom and default items are reloaded from AnnouncementStorage into state lists. On the very
 * first load, every section is synced from the database once. The list shows the built-in voice,
 * then default voices, then custom announcements, all sharing one player and one activeId. The two
 * editors and the shared schedule picker are opened through state this screen owns and drawn as
 * dialogs at the end. A second, preview player belongs to the default-voice editor.
 */
package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * One section at a time: its built-in voice, default voices and custom announcements in one list,
 * all played by the screen's one player; the editors, the schedule picker, sync and Live Mic.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HomeScreen(
    activity: ComponentActivity,
    settings: AppSettings,
    storage: AnnouncementStorage,
    firebaseAudioManager: FirebaseAudioManager,
    snackbarHostState: SnackbarHostState,
    isDeveloper: Boolean
) {
    // These names are both tab labels and the section keys passed to storage and the database, so
    // renaming one changes where its data is read.
    val sections = listOf("MA - 1", "MA - 2", "NMA")
    val scope = rememberCoroutineScope()
    val section = remember { mutableStateOf(sections[0]) }
    // Only player gets a DisposableEffect here; previewPlayer goes to SectionContentDisposeEffect
    // and to the default-voice editor.
    val player = remember { AppPlayer(activity) }
    val previewPlayer = remember { AppPlayer(activity) }
    DisposableEffect(player) { AppPlayerDisposable(player) }
    // The id of the row being played, shared by all three item groups.
    val activeId = remember { mutableStateOf("") }
    val customItems = remember { mutableStateListOf<CustomAnnouncement>() }
    val defaultExtraItems = remember { mutableStateListOf<CustomAnnouncement>() }
    val isSyncingDefaults = remember { mutableStateOf(false) }

    // One picker serves every editor and row. A caller stores the initial time and a confirm
    // callback, then sets showScheduleTimePicker, and the dialog at the end reads both.
    val schedulePickerInitialTime = remember { mutableStateOf("") }
    val schedulePickerOnConfirm = remember { mutableStateOf<((String) -> Unit)?>(null) }
    val showScheduleTimePicker = remember { mutableStateOf(false) }

    val showCustomEditor = remember { mutableStateOf(false) }
    // 0 means add; otherwise it holds the id of the custom announcement being edited.
    val editingId = remember { mutableLongStateOf(0L) }
    val pickedTitle = remember { mutableStateOf("") }
    val pickedScheduleTime = remember { mutableStateOf("") }
    val pickedFile = remember { mutableStateOf<Uri?>(null) }

    val showDefaultEditor = remember { mutableStateOf(false) }
    // The same add/edit rule applies to the default-voice editor.
    val defaultEditingId = remember { mutableLongStateOf(0L) }
    val defaultAddTitle = remember { mutableStateOf("") }
    val defaultScheduleTime = remember { mutableStateOf("") }
    val defaultPickedFile = remember { mutableStateOf<Uri?>(null) }

    // Loading and the first sync run in one coroutine, so they never fill the list at once.
    LaunchedEffect(section.value) {
        // Keyed on the section, so switching tabs cancels a load or sync in progress and starts
        // over for the new section.
        val custom = storage.getBySection(section.value)
        val defaults = storage.getDefaultExtrasBySection(section.value)
        customItems.clear()
        customItems.addAll(custom)
        defaultExtraItems.clear()
        defaultExtraItems.addAll(defaults)
        // On first run with MA - 1 selected, MA - 1 syncs into defaultExtraItems, so the list
        // updates. MA - 2 and NMA sync into throwaway lists, so only their storage changes. The
        // flag is set after all three, so a tab switch partway through lets the sync run again on
        // the next load.
        if (!settings.initialAutoRefreshDone()) {
            sections.forEach { s ->
                val target = if (s == section.value) defaultExtraItems else mutableStateListOf()
                SectionDefaultVoicesSync(target, storage, s, snackbarHostState, isSyncingDefaults, firebaseAudioManager)()
            }
            settings.setInitialAutoRefreshDone(true)
        }
    }

    Column {
        // indexOf always finds a match, because section only ever takes values from sections.
        TabRow(selectedTabIndex = sections.indexOf(section.value)) {
            sections.forEach { s ->
                Tab(selected = s == section.value, onClick = { section.value = s }, text = { Text(s) })
            }
        }
        FlowRow(
            Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The editors open empty through the same actions that open them on a card, given an
            // unsaved item (id 0 means "add").
            val blank = CustomAnnouncement(section = section.value, title = "", filePath = "", repeatCount = 2)
            Button(onClick = {
                OpenCustomVoiceEditor(
                    blank, mutableStateOf(false), editingId, pickedTitle, pickedScheduleTime, pickedFile, showCustomEditor
                )()
            }) { Text("Add announcement") }
            // Only developers can add default voices; sync is offered to everyone.
            if (isDeveloper) {
                Button(onClick = {
                    OpenDefaultVoiceEditor(
                        blank, defaultEditingId, defaultAddTitle, defaultScheduleTime, defaultPickedFile, showDefaultEditor
                    )()
                }) { Text("Add default voice") }
            }
            // Disabled while any sync runs, including the first automatic one, which uses the same
            // flag.
            OutlinedButton(
                enabled = !isSyncingDefaults.value,
                onClick = {
                    scope.launch {
                        SectionDefaultVoicesSync(
                            defaultExtraItems, storage, section.value, snackbarHostState, isSyncingDefaults,
                            firebaseAudioManager
                        )()
                    }
                }
            ) { Text("Sync default voices") }
            if (isSyncingDefaults.value) CircularProgressIndicator()
        }
        LiveMicPanel(activity, settings, snackbarHostState)

        // key recreates the list, the dispose effect and the remembered built-in voice for each
        // section.
        key(section.value) {
            SectionContentDisposeEffect(player, previewPlayer) { refreshing, _, _ -> isSyncingDefaults.value = refreshing }
            // Built once per section, so its repeat count is read from settings then and does not
            // follow later changes until the section changes.
            val voices = remember { listOf(DefaultVoice("builtin_${section.value}", section.value, "Built-in voice", settings.defaultRepeatCount())) }
            LazyColumn(
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Item keys must be unique across all three groups; the builtin_, d_ and c_
                // prefixes keep ids from different groups apart.
                items(
                    voices.size,
                    key = ItemKeyAt({ (it as DefaultVoice).id }, voices),
                    contentType = ItemContentTypeAt(NoContentType, voices)
                ) { index ->
                    SectionVoiceItem(voices, index, player, settings, activeId)
                }
                items(
                    defaultExtraItems.size,
                    key = DefaultItemsKey({ "d_${it.id}" }, defaultExtraItems),
                    contentType = DefaultItemsContentType(DefaultItemsNoContentType, defaultExtraItems)
                ) { index ->
                    AnnouncementItemContent(
                        defaultExtraItems, activeId, scope, storage, defaultExtraItems, isDeveloper,
                        firebaseAudioManager, snackbarHostState, schedulePickerInitialTime, schedulePickerOnConfirm,
                        showScheduleTimePicker, player, settings, defaultEditingId, defaultAddTitle,
                        defaultScheduleTime, showDefaultEditor, defaultPickedFile
                    ).invoke(this, index)
                }
                items(
                    customItems.size,
                    key = AnnouncementItemsKey({ "c_${it.id}" }, customItems),
                    contentType = AnnouncementItemsContentType(AnnouncementItemsNoContentType, customItems)
                ) { index ->
                    SectionItemContent(
                        customItems, activeId, showCustomEditor, scope, storage, customItems, snackbarHostState,
                        editingId, pickedTitle, pickedScheduleTime, pickedFile, schedulePickerInitialTime,
                        schedulePickerOnConfirm, showScheduleTimePicker, player, settings
                    )(this, index)
                }
            }
        }
    }

    // The dialogs sit outside the Column and are driven only by their show flags, so they appear
    // over the whole screen.
    if (showCustomEditor.value) {
        CustomVoiceEditorDialog(
            section.value, storage, customItems, snackbarHostState, editingId, pickedFile, pickedTitle,
            pickedScheduleTime, showCustomEditor, schedulePickerInitialTime, schedulePickerOnConfirm,
            showScheduleTimePicker
        )
    }
    if (showDefaultEditor.value) {
        DefaultVoiceEditorDialog(
            section.value, storage, defaultExtraItems, snackbarHostState, previewPlayer, defaultEditingId,
            defaultPickedFile, defaultAddTitle, defaultScheduleTime, firebaseAudioManager, showDefaultEditor,
            schedulePickerInitialTime, schedulePickerOnConfirm, showScheduleTimePicker
        )
    }
    // The callback may be null; the dialog receives whatever the last caller stored.
    if (showScheduleTimePicker.value) {
        ScheduleTimePickerDialog(schedulePickerInitialTime.value, schedulePickerOnConfirm.value, showScheduleTimePicker)
    }
}
