/*
 * Shows a static About page: the app name as a headline, the installed version looked up through
 * VersionUpdateChecker, and a one-paragraph description, stacked in a padded column with 8 dp
 * between lines.
 */
package com.lorvator.rmsannouncer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@Composable
fun AboutScreen() {
    // The context is used only to look up the installed version shown below.
    val context = LocalContext.current
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("RMS Announcer", style = MaterialTheme.typography.headlineSmall)
        Text("Version " + VersionUpdateChecker.installedVersion(context))
        Text(
            "Plays stored voice announcements per section with a prefix, suffix, end tune and " +
                "repeats, on a schedule or at once, and puts a live microphone on a Bluetooth speaker."
        )
    }
}
