/*
 * Draws one default announcement as a card in a lazy list, and highlights the card when the shared
 * active id points to it. The class holds the shared state holders and services once. Each item
 * calls invoke with its index. invoke looks the item up in items, works out whether it is active,
 * animates the card's scale and elevation, and passes the same state holders on to
 * SectionContentCardContent. Whatever that content writes to those holders is therefore seen by
 * everyone else who holds them.
 */
package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Every field is shared by all default items, so a call only needs the item scope and an index.
 * The MutableState holders are passed on as the same objects, not as copies of their values.
 */
class AnnouncementItemContent(
    private val items: List<CustomAnnouncement>,
    private val activeId: MutableState<String>,
    private val scope: CoroutineScope,
    private val storage: AnnouncementStorage,
    private val defaultExtraItems: SnapshotStateList<CustomAnnouncement>,
    private val isDeveloper: Boolean,
    private val firebaseAudioManager: FirebaseAudioManager,
    private val snackbarHostState: SnackbarHostState,
    private val schedulePickerInitialTime: MutableState<String>,
    private val schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    private val showScheduleTimePicker: MutableState<Boolean>,
    private val player: AppPlayer,
    private val settings: AppSettings,
    private val defaultEditingId: MutableLongState,
    private val defaultAddTitle: MutableState<String>,
    private val defaultScheduleTime: MutableState<String>,
    private val showDefaultEditor: MutableState<Boolean>,
    private val defaultPickedFile: MutableState<Uri?>,
) {

    /**
     * index must be a valid position in items, or the lookup below throws
     * IndexOutOfBoundsException.
     */
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // ann.id also builds the prefixed active id. For example, an item with id 5 is active only
        // while activeId holds "d_5".
        val ann = items[index]
        // Default items are tracked in the shared active id with a "d_" prefix.
        val isActive = activeId.value == "d_${ann.id}"

        // The flag is keyed on ann.id. When this slot starts showing a different announcement, the
        // menu starts closed instead of keeping the old item's open state.
        val showCardMenu = remember(ann.id) { mutableStateOf(false) }

        // The active card grows by 3%, so a 300dp wide card is drawn about 309dp wide. The scale
        // only changes drawing, not layout, so neighbouring items do not move.
        val targetScale by animateFloatAsState(
            targetValue = if (isActive) 1.03f else 1.0f,
            label = "default_extra_scale"
        )

        // Elevation animates from 2dp up to 10dp while the card is active. The animated value
        // feeds cardElevation below.
        val targetElevation by animateDpAsState(
            targetValue = if (isActive) 10.dp else 2.dp,
            label = "default_extra_elevation"
        )

        val shape = RoundedCornerShape(16.dp)
        // The background switches to primaryContainer while active, so the highlight still shows
        // when the elevation is hard to see.
        val colors = CardDefaults.cardColors(
            containerColor = if (isActive) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surfaceContainerHighest
            }
        )
        val elevation = CardDefaults.cardElevation(defaultElevation = targetElevation)

        // Only the active card gets a 2dp primary-colour outline. Passing null to Card draws no
        // border at all.
        val borderStroke = when {
            isActive -> {
                BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
            }
            else -> {
                null
            }
        }

        // The scale is applied to the whole card, so the title row and the card content below it
        // grow together.
        Card(
            modifier = Modifier
                .scale(targetScale),
            shape = shape,
            colors = colors,
            elevation = elevation,
            border = borderStroke
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // weight(1f) gives the title all the width left in the row. A long title stops at
                // two lines and ends in an ellipsis.
                Text(
                    text = ann.title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontFamily = robotoFontFamily,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Start,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // isActive goes in as playing, and the same activeId holder goes in too, so this
            // card's highlight and its content's playback state come from the same value.
            SectionContentCardContent(
                playing = isActive,
                voice = ann,
                showCardMenu = showCardMenu,
                coroutineScope = scope,
                announcementStorage = storage,
                defaultExtraItems = defaultExtraItems,
                isDeveloper = isDeveloper,
                firebaseAudioManager = firebaseAudioManager,
                snackbarHostState = snackbarHostState,
                schedulePickerInitialTime = schedulePickerInitialTime,
                schedulePickerOnConfirm = schedulePickerOnConfirm,
                showScheduleTimePicker = showScheduleTimePicker,
                player = player,
                settings = settings,
                defaultEditingId = defaultEditingId,
                defaultAddTitle = defaultAddTitle,
                defaultScheduleTime = defaultScheduleTime,
                showDefaultEditor = showDefaultEditor,
                activeId = activeId,
                defaultPickedFile = defaultPickedFile
            )
        }
    }
}
