package com.lorvator.rmsannouncer

import android.Manifest
import android.content.pm.PackageManager
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch

/**
 * Live Mic mode: asks for the microphone, then plays it live on the Bluetooth output with a level
 * bar, until Stop or until the screen goes.
 */
@Composable
fun LiveMicPanel(activity: ComponentActivity, settings: AppSettings, snackbarHostState: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val broadcaster = remember { LiveMicBroadcaster(activity) }
    val isLiveMicActive = remember { mutableStateOf(false) }
    val liveMicLevel = remember { mutableStateOf(0f) }
    DisposableEffect(broadcaster) { StopLiveMicOnDispose(broadcaster, activity, isLiveMicActive, liveMicLevel) }
    val startLiveMic = {
        val started = broadcaster.start(
            scope,
            settings.liveMicNoiseCancellationEnabled(),
            onLevel = { liveMicLevel.value = it },
            onStopped = { stopLiveMic(broadcaster, activity, isLiveMicActive, liveMicLevel) }
        )
        if (started) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            isLiveMicActive.value = true
        } else {
            scope.launch { BluetoothSnackbarCoroutine(snackbarHostState)() }
        }
    }
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startLiveMic() else scope.launch { MicPermissionSnackbarCoroutine(snackbarHostState)() }
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (isLiveMicActive.value) {
            LinearProgressIndicator(progress = { liveMicLevel.value }, modifier = Modifier.weight(1f))
            Button(onClick = { stopLiveMic(broadcaster, activity, isLiveMicActive, liveMicLevel) }) { Text("Stop Live Mic") }
        } else {
            OutlinedButton(onClick = {
                val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                if (granted) startLiveMic() else micPermission.launch(Manifest.permission.RECORD_AUDIO)
            }) { Text("Live Mic") }
        }
    }
}
