package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Body of a custom announcement card: title with its menu, repeat, schedule and play, pause and
 * stop. [showCustomCardMenu] is this card's menu flag.
 */
@Composable
fun SectionItemEditor(
    isActive: Boolean,
    item: CustomAnnouncement,
    showCustomCardMenu: MutableState<Boolean>,
    showCustomEditor: MutableState<Boolean>,
    scope: CoroutineScope,
    storage: AnnouncementStorage,
    customItems: SnapshotStateList<CustomAnnouncement>,
    snackbarHostState: SnackbarHostState,
    editingId: MutableLongState,
    pickedTitle: MutableState<String>,
    pickedScheduleTime: MutableState<String>,
    pickedFile: MutableState<Uri?>,
    schedulePickerInitialTime: MutableState<String>,
    schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    showScheduleTimePicker: MutableState<Boolean>,
    player: AppPlayer,
    settings: AppSettings,
    activeId: MutableState<String>,
) {
    Column(Modifier.padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(item.title, fontWeight = FontWeight.SemiBold)
                if (isActive) PlayingBadge()
            }
            Box {
                IconButton(onClick = ShowCustomCardMenu(showCustomCardMenu)) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Menu")
                }
                DropdownMenu(
                    expanded = showCustomCardMenu.value,
                    onDismissRequest = HideCustomCardMenu(showCustomCardMenu)
                ) {
                    val menu = CustomItemDropdownMenu(
                        showCustomCardMenu, item, showCustomEditor, scope, storage, customItems,
                        snackbarHostState, editingId, pickedTitle, pickedScheduleTime, pickedFile,
                        schedulePickerInitialTime, schedulePickerOnConfirm, showScheduleTimePicker
                    )
                    with(menu) { invoke() }
                }
            }
        }
        Text("Repeat: " + item.repeatCount + "x")
        if (item.customScheduleTime.isNotBlank()) {
            Text("Scheduled: " + item.customScheduleTime)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            IconButton(onClick = PlayAnnouncementAction(item, player, settings, activeId)) {
                Icon(Icons.Default.PlayArrow, contentDescription = "Play")
            }
            IconButton(onClick = PauseAnnouncementAction(player)) {
                Icon(Icons.Default.Pause, contentDescription = "Pause")
            }
            IconButton(onClick = StopAnnouncementAction(player, activeId)) {
                Icon(Icons.Default.Stop, contentDescription = "Stop")
            }
        }
    }
}
