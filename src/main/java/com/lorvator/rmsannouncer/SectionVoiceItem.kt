/*
 * Renders the voice at index as a VoiceCard, marked active when its id equals activeId. Each
 * button builds a fresh action object on click and invokes it at once.
 */
package com.lorvator.rmsannouncer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.SectionVoiceItem(
    items: List<DefaultVoice>,
    index: Int,
    player: AppPlayer,
    settings: AppSettings,
    activeId: MutableState<String>
) {
    // index must be within items, or this lookup throws.
    items[index].let { voice ->
        VoiceCard(
            title = voice.title,
            repeat = voice.repeat,
            isActive = activeId.value == voice.id,
            onPlay = { VoiceSelectionAction(voice, player, settings, activeId)() },
            onPause = { PauseAction(player)() },
            onStop = { StopAction(player, activeId)() }
        )
    }
}
