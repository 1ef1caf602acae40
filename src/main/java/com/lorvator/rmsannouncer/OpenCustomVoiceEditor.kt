/*
 * Opens the custom voice editor for an existing announcement. It closes the card menu, loads the
 * announcement's id, title and custom schedule time into the editor's state, clears any picked
 * file and shows the editor.
 */
package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

class OpenCustomVoiceEditor(
    private val item: CustomAnnouncement,
    private val showCustomCardMenu: MutableState<Boolean>,
    private val editingId: MutableLongState,
    private val pickedTitle: MutableState<String>,
    private val pickedScheduleTime: MutableState<String>,
    private val pickedFile: MutableState<Uri?>,
    private val showCustomEditor: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCustomCardMenu.value = false
        editingId.longValue = item.id
        pickedTitle.value = item.title
        pickedScheduleTime.value = item.customScheduleTime
        // Cleared so that a file picked for an earlier edit does not carry over.
        pickedFile.value = null
        showCustomEditor.value = true
    }
}
