/*
 * Marks this card as active, then plays its file with its repeat count and the prefix, suffix and
 * end-tune paths from settings. The completion callback clears the active id again.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

class PlayVoiceAction(
    private val voice: CustomAnnouncement,
    private val player: AppPlayer,
    private val settings: AppSettings,
    private val activeId: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        activeId.value = "d_${voice.id}"
        player.playAnnouncementFile(
            voice.filePath,
            voice.repeatCount,
            settings.prefixMp3Path(),
            settings.suffixMp3Path(),
            settings.endTuneMp3Path()
        ) {
            activeId.value = ""
        }
    }
}
