package com.lorvator.rmsannouncer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * isActive compares activeId with this voice's id. Each callback builds its action when the event
 * fires and runs it at once.
 */
@Composable
private fun LazyItemScope.SectionVoiceItem(
    items: List<DefaultVoice>,
    index: Int,
    player: AppPlayer,
    settings: AppSettings,
    activeId: MutableState<Any?>
) {
    items[index].let { v ->
        VoiceCard(
            title = v.title,
            repeat = (v.repeat),
            isActive = activeId.value == v.id,
            onPlay = { voicePlayAction(v, player, settings, activeId)() },
            onStop = { voiceStopAction(player)() },
            onSelect = { voiceSelectAction(player, activeId)() }
        )
    }
}
