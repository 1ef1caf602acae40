package com.lorvator.rmsannouncer

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Shown while no session exists; a failed sign-in shows its message. */
@Composable
fun SignInScreen(
    activity: ComponentActivity,
    snackbarHostState: SnackbarHostState,
    onSignIn: (GoogleTokenData) -> Unit
) {
    val loading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("RMS Announcer", style = MaterialTheme.typography.headlineMedium)
            Text("Sign in to play and schedule your announcements.")
            Button(
                enabled = !loading.value,
                onClick = {
                    loading.value = true
                    scope.launch {
                        GoogleSignInCoroutine(activity, loading, onSignIn) { message ->
                            scope.launch { MessageSnackbar(snackbarHostState, message).showMessage() }
                        }()
                    }
                }
            ) { Text("Sign in with Google") }
            if (loading.value) CircularProgressIndicator()
        }
    }
}
