package com.lorvator.rmsannouncer

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalTime

/**
 * The screen's one time picker. It opens at [initialTime24] ("HH:mm", else the current time) and
 * hands the chosen time as "HH:mm" (24 h) to [onConfirm].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleTimePickerDialog(
    initialTime24: String,
    onConfirm: ((String) -> Unit)?,
    show: MutableState<Boolean>
) {
    val initial = runCatching { LocalTime.parse(initialTime24) }.getOrElse { LocalTime.now() }
    val state = rememberTimePickerState(initial.hour, initial.minute, is24Hour = true)
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text("Schedule time") },
        text = { TimePicker(state) },
        confirmButton = {
            TextButton(onClick = {
                show.value = false
                onConfirm?.invoke("%02d:%02d".format(state.hour, state.minute))
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text("Cancel") } }
    )
}
