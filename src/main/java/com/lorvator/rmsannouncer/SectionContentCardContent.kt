/*
 * Renders the body of one announcement card inside a column. It shows a progress bar and badge
 * while the card plays, the title with an overflow menu, the repeat count and schedule time, a row
 * of playback controls, and a label naming the schedule source. All state is hoisted: the caller
 * passes MutableState holders for the menu, the schedule picker and the default-voice editor, and
 * the click handlers built here write into them. Each handler is wrapped in remember, so the same
 * object is reused across recompositions until one of its keys changes. The effective schedule
 * time is worked out once and shared by the menu and the displayed text.
 */
package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.SectionContentCardContent(
    playing: Boolean,
    voice: CustomAnnouncement,
    showCardMenu: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    announcementStorage: AnnouncementStorage,
    defaultExtraItems: SnapshotStateList<CustomAnnouncement>,
    isDeveloper: Boolean,
    firebaseAudioManager: FirebaseAudioManager,
    snackbarHostState: SnackbarHostState,
    schedulePickerInitialTime: MutableState<String>,
    schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    showScheduleTimePicker: MutableState<Boolean>,
    player: AppPlayer,
    settings: AppSettings,
    defaultEditingId: MutableLongState,
    defaultAddTitle: MutableState<String>,
    defaultScheduleTime: MutableState<String>,
    showDefaultEditor: MutableState<Boolean>,
    activeId: MutableState<String>,
    defaultPickedFile: MutableState<Uri?>
) {
    // The one playing flag drives three things: this full-width progress bar, the badge beside the
    // title, and swapping the play button for the waves indicator.
    if (playing) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
    Column(modifier = Modifier.padding(12.dp)) {
        // A locally set schedule time wins over the online default.
        val timeStr = voice.customScheduleTime.ifBlank { voice.defaultScheduleTime }
        // SpaceBetween pushes the title group to the start and the menu box to the end of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(voice.title, fontWeight = FontWeight.SemiBold)
                if (playing) {
                    PlayingBadge()
                }
            }
            // Wrapping the button and DropdownMenu in one Box anchors the menu to the button's
            // position.
            Box {
                // The key is the holder object, not its Boolean value, so toggling the menu does
                // not rebuild the handler; only a different holder from the caller does.
                val toggleMenu = remember(showCardMenu) { ShowCardMenuAction(showCardMenu) }
                IconButton(onClick = toggleMenu) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Menu")
                }
                val dismissMenu = remember(showCardMenu) { HideCardMenuAction(showCardMenu) }
                DropdownMenu(
                    expanded = showCardMenu.value,
                    onDismissRequest = dismissMenu
                ) {
                    // The built value is invoked with the DropdownMenu's ColumnScope receiver, so
                    // its items are emitted inside the dropdown. It gets timeStr, so the menu
                    // works with the same effective time the card shows.
                    CardMenuContent(
                        showCardMenu = showCardMenu,
                        effectiveScheduleTime = timeStr,
                        scope = coroutineScope,
                        voice = voice,
                        storage = announcementStorage,
                        defaultExtraItems = defaultExtraItems,
                        isDeveloper = isDeveloper,
                        firebaseAudioManager = firebaseAudioManager,
                        snackbarHostState = snackbarHostState,
                        schedulePickerInitialTime = schedulePickerInitialTime,
                        schedulePickerOnConfirm = schedulePickerOnConfirm,
                        showScheduleTimePicker = showScheduleTimePicker
                    )(this)
                }
            }
        }
        // Concatenates the count directly, so a repeatCount of 3 reads "Repeat: 3x".
        Text("Repeat: " + voice.repeatCount + "x")
        // Because of ifBlank, this line is hidden only when both the custom and default times are
        // blank. With a custom time of 08:30 and a default of 09:00, it shows 08:30.
        if (!timeStr.isBlank()) {
            Text("Scheduled: " + timeStr)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (playing) {
                // Sized to 48dp, the default IconButton size, so swapping the play button for the
                // indicator does not shift pause and stop; 8dp padding leaves the waves 32dp.
                Box(
                    modifier = Modifier.size(48.dp).padding(8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    PlayingWavesIndicator()
                }
            } else {
                // activeId is passed to the handler but is not a remember key, because the holder
                // is expected to stay the same object.
                val playFunction = remember(voice, player, settings) {
                    PlayVoiceAction(voice, player, settings, activeId)
                }
                IconButton(onClick = playFunction) {
                    Icon(Icons.Default.PlayArrow, contentDescription = "Play")
                }
            }
            // Pause and stop are shown whether or not this card is playing.
            val pauseFunction = remember(player) { PausePlayerAction(player) }
            IconButton(onClick = pauseFunction) {
                Icon(Icons.Default.Pause, contentDescription = "Pause")
            }
            val stopFunction = remember(player) { StopPlayerAction(player, activeId) }
            IconButton(onClick = stopFunction) {
                Icon(Icons.Default.Stop, contentDescription = "Stop")
            }
            // Only developers see Edit. Its handler fills the shared editing id, title, schedule
            // time and picked-file holders and opens the default-voice editor.
            if (isDeveloper) {
                val editFunction = remember(
                    defaultEditingId,
                    voice,
                    defaultAddTitle,
                    defaultScheduleTime,
                    showDefaultEditor
                ) {
                    OpenDefaultVoiceEditor(
                        voice = voice,
                        defaultEditingId = defaultEditingId,
                        defaultAddTitle = defaultAddTitle,
                        defaultScheduleTime = defaultScheduleTime,
                        defaultPickedFile = defaultPickedFile,
                        showDefaultEditor = showDefaultEditor
                    )
                }
                IconButton(onClick = editFunction) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit")
                }
            }
        }
        // Only customScheduleTime is checked, so the label reads Custom exactly when timeStr came
        // from the local value. When both times are blank, the label still says Online Default
        // even though no schedule line is shown.
        Text(
            if (voice.customScheduleTime.isNotBlank()) {
                "[Custom Local Schedule]"
            } else {
                "[Online Default Schedule]"
            },
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp
        )
    }
}
