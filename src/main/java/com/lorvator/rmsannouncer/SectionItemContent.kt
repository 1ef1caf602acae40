/*
 * Renders one custom announcement as a card inside a LazyColumn item, highlighting it when it is
 * the active one, and hands the card body to SectionItemEditor. The class holds the shared screen
 * state (lists, picker and editor flags, player, settings) and passes all of it through unchanged;
 * only the per-item menu flag is created here. Highlighting animates between two targets, so
 * switching the active item scales and lifts cards gradually.
 */
package com.lorvator.rmsannouncer

import android.net.Uri
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** Body block for each custom announcement LazyColumn item. */
internal class SectionItemContent(
    private val items: List<CustomAnnouncement>,
    private val activeId: MutableState<String>,
    private val showCustomEditor: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val storage: AnnouncementStorage,
    private val customItems: SnapshotStateList<CustomAnnouncement>,
    private val snackbarHostState: SnackbarHostState,
    private val editingId: MutableLongState,
    private val pickedTitle: MutableState<String>,
    private val pickedScheduleTime: MutableState<String>,
    private val pickedFile: MutableState<Uri?>,
    private val schedulePickerInitialTime: MutableState<String>,
    private val schedulePickerOnConfirm: MutableState<((String) -> Unit)?>,
    private val showScheduleTimePicker: MutableState<Boolean>,
    private val player: AppPlayer,
    private val settings: AppSettings,
) {
    /**
     * Called once per LazyColumn item; index must lie within items, or items[index] throws.
     */
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Active ids carry a "c_" prefix, so an item with id 42 is active only when activeId holds
        // "c_42".
        val isActive = activeId.value == "c_${item.id}"
        // Keyed on item.id so the menu flag resets when this index shows a different
        // announcement.
        val showCustomCardMenu = remember(item.id) { mutableStateOf(false) }

        // Scale animates toward 1.03 for the active card and back to 1 otherwise; the label only
        // names the animation for tooling.
        val scale by animateFloatAsState(
            targetValue = if (isActive) 1.03f else 1f,
            label = "custom_scale",
        )
        // Elevation animates between 10 dp when active and 2 dp otherwise, and is fed into
        // cardElevation below, so the shadow changes gradually.
        val elevation by animateDpAsState(
            targetValue = if (isActive) 10.dp else 2.dp,
            label = "custom_elevation",
        )

        // Modifier.scale affects drawing only, so the active card's 3% growth does not change the
        // item's measured size or push neighbouring rows.
        Card(
            modifier = Modifier.scale(scale),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor =
                    if (isActive)
                        MaterialTheme.colorScheme.primaryContainer
                    else
                        MaterialTheme.colorScheme.surfaceContainerHighest,
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = elevation),
            border = if (isActive) {
                // Only the active card gets a 2 dp primary-colour border; other cards pass null
                // and draw none.
                BorderStroke(
                    width = 2.dp,
                    color = MaterialTheme.colorScheme.primary,
                )
            } else {
                null
            },
        ) {
            // The editor gets the shared screen state plus this item's own menu flag.
            SectionItemEditor(
                isActive = isActive,
                item = item,
                showCustomCardMenu = showCustomCardMenu,
                showCustomEditor = showCustomEditor,
                scope = scope,
                storage = storage,
                customItems = customItems,
                snackbarHostState = snackbarHostState,
                editingId = editingId,
                pickedTitle = pickedTitle,
                pickedScheduleTime = pickedScheduleTime,
                pickedFile = pickedFile,
                schedulePickerInitialTime = schedulePickerInitialTime,
                schedulePickerOnConfirm = schedulePickerOnConfirm,
                showScheduleTimePicker = showScheduleTimePicker,
                player = player,
                settings = settings,
                activeId = activeId,
            )
        }
    }
}
