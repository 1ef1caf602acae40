package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

/** Sets active voice id and plays its announcement, clearing the id when done. */
class VoiceSelectionAction(
    private val voice: DefaultVoice,
    private val player: AppPlayer,
    private val settings: AppSettings,
    private val activeId: MutableState<String>,
) : () -> Unit {
    /**
     * The id is set before playback so the card shows as active while playing; the completion
     * callback resets it to "", meaning no active voice.
     */
    override fun invoke() {
        activeId.value = voice.id
        player.playAnnouncementSystem(
            voice.repeat,
            settings.prefixMp3Path(),
            settings.suffixMp3Path(),
            settings.endTuneMp3Path(),
            { activeId.value = "" },
        )
    }
}
