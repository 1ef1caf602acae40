package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

class PlayAnnouncementAction(
    private val item: CustomAnnouncement,
    private val player: AppPlayer,
    private val settings: AppSettings,
    private val activeId: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        // The active id is the item id prefixed with "c_", so id 7 becomes "c_7". It is set before
        // playback starts.
        activeId.value = "c_" + item.id
        player.playAnnouncementFile(
            filePath = item.filePath,
            repeatCount = item.repeatCount,
            prefixPath = settings.prefixMp3Path(),
            suffixPath = settings.suffixMp3Path(),
            endTunePath = settings.endTuneMp3Path(),
            onCompletion = PlayCompleteCallback(activeId),
        )
    }
}
