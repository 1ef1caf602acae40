/*
 * Fills the default voice editor's state from one voice, using its default schedule time rather
 * than the custom one. It then clears the picked file and shows the editor, and unlike the custom
 * editor it does not touch the card menu.
 */
package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

class OpenDefaultVoiceEditor(
    private val voice: CustomAnnouncement,
    private val defaultEditingId: MutableLongState,
    private val defaultAddTitle: MutableState<String>,
    private val defaultScheduleTime: MutableState<String>,
    private val defaultPickedFile: MutableState<Uri?>,
    private val showDefaultEditor: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        defaultEditingId.longValue = voice.id
        defaultAddTitle.value = voice.title
        defaultScheduleTime.value = voice.defaultScheduleTime
        defaultPickedFile.value = null
        showDefaultEditor.value = true
    }
}
