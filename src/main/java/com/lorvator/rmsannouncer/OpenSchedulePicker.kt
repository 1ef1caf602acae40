package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

/**
 * Opens the shared time picker at [initialTime24] ("HH:mm", blank for none); [onPicked] gets the
 * confirmed time. The callback is set before the picker shows, as OpenCustomSchedulePicker does.
 */
fun openSchedulePicker(
    initial: MutableState<String>,
    onConfirm: MutableState<((String) -> Unit)?>,
    show: MutableState<Boolean>,
    initialTime24: String?,
    onPicked: (String) -> Unit
) {
    initial.value = initialTime24.orEmpty()
    onConfirm.value = onPicked
    show.value = true
}
