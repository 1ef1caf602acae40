package com.lorvator.rmsannouncer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * isActive compares activeId with this voice's id. Each callback builds its action when the event
 * fires and runs it at once.
 */
@Composable
fun LazyItemScope.SectionVoiceItem(
    items: List<DefaultVoice>,
    index: Int,
    player: AppPlayer,
    settings: AppSettings,
    activeId: MutableState<String>
) {
    items[index].let { v ->
        VoiceCard(
            title = v.title,
            repeat = (v.repeat),
            isActive = activeId.value == v.id,
            onPlay = { VoiceSelectionAction(v, player, settings, activeId)() },
            onStop = { PauseAction(player)() },
            onSelect = { StopAction(player, activeId)() }
        )
    }
}
