/*
 * Draws one stateless card for a built-in voice: a title row, a repeat label and three icon
 * buttons that pass clicks straight to the caller's callbacks. All highlighting comes from
 * isActive. The caller decides which card is active and must pass a new value for the look to
 * change.
 */
package com.lorvator.rmsannouncer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A built-in voice's card. Its buttons are play ([onPlay]), pause ([onPause], which halts the sound
 * and keeps the card active) and stop ([onStop], which also clears the active card).
 */
@Composable
fun VoiceCard(
    title: String,
    repeat: Int,
    isActive: Boolean,
    onPlay: () -> Unit,
    onPause: () -> Unit,
    onStop: () -> Unit
) {
    // An active card gets the primary container colour and a 2 dp primary border. An inactive one
    // gets the highest surface container colour and no border.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isActive) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surfaceContainerHighest
        ),
        border = if (isActive) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title, fontWeight = FontWeight.SemiBold)
                // The badge is drawn beside the title only while isActive is true.
                if (isActive) PlayingBadge()
            }
            // Reads, for example, "Repeat: 3x" for a repeat of 3. The value is shown as given,
            // with no check on zero or negative counts.
            Text("Repeat: " + repeat + "x")
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The UI tests find these buttons by their content descriptions Play, Pause and
                // Stop, so changing those strings breaks the lookups.
                IconButton(onClick = onPlay) { Icon(Icons.Default.PlayArrow, contentDescription = "Play") }
                IconButton(onClick = onPause) { Icon(Icons.Default.Pause, contentDescription = "Pause") }
                IconButton(onClick = onStop) { Icon(Icons.Default.Stop, contentDescription = "Stop") }
            }
        }
    }
}
