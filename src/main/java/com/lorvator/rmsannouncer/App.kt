/*
 * Builds the app's root: the settings, auth, storage and Drive managers are created once and
 * remembered, and a loggedIn flag chooses between sign-in and a drawer shell. Signing in saves the
 * session, sets the flag and shows the Firebase uid in a snackbar. Signing out clears the session
 * and resets the flag, so the whole signed-in branch leaves the composition, and the scheduler and
 * its player go with it. The theme mode is kept in local state so that a change made in Settings
 * recomposes at once. An update dialog sits above either branch whenever the startup check
 * returned a payload.
 */
package com.lorvator.rmsannouncer

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/**
 * The whole app: the sign-in screen until a session exists, then the drawer with Home, About and
 * Settings. The theme follows the saved theme mode; the update check runs once on start, and the
 * scheduler plays due announcements while signed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun app() {
    // The cast throws ClassCastException if this is hosted by a context that is not a
    // ComponentActivity; the activity is handed on to the screens and players.
    val activity = LocalContext.current as ComponentActivity
    val settings = remember { AppSettings(activity) }
    val auth = remember { AuthSessionManager(activity) }
    val storage = remember { AnnouncementStorage(activity) }
    // It gets the same storage instance the screens read, so voices it syncs land where HomeScreen
    // loads them.
    val firebaseAudioManager = remember { FirebaseAudioManager(activity, storage) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Seeded from the saved setting only on first composition; after that only onThemeChange
    // changes it, and onThemeChange writes both the setting and this state.
    var themeMode by remember { mutableStateOf(settings.themeMode()) }
    // Read from the stored session only once; later only the sign-in callback and signOut change
    // it.
    var loggedIn by remember { mutableStateOf(auth.isLoggedIn()) }
    val update = remember { mutableStateOf<UpdatePayload?>(null) }
    // Keyed on Unit, so the check runs once when app enters the composition, not on every
    // recomposition; a null result shows no dialog.
    LaunchedEffect(Unit) { update.value = VersionUpdateChecker.checkForUpdate(activity) }

    val dark = when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        // SYSTEM re-reads the device's dark setting on each recomposition.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        if (!loggedIn) {
            // The session is saved before loggedIn flips, so the signed-in branch, which asks auth
            // for the user role, sees the new session. The snackbar is launched in the remembered
            // scope because showing it suspends.
            SignInScreen(activity, snackbarHostState) { tokenData ->
                auth.saveSession(tokenData)
                loggedIn = true
                scope.launch { FirebaseUidSnackbar(snackbarHostState, tokenData).showFirebaseUid() }
            }
        } else {
            // Created only inside the signed-in branch, so each sign-in gets a fresh player. The
            // DisposableEffect below gives it to SchedulerPlayerDisposable, whose dispose runs
            // when the branch leaves.
            val schedulerPlayer = remember { AppPlayer(activity) }
            DisposableEffect(schedulerPlayer) { SchedulerPlayerDisposable(schedulerPlayer) }
            // The scheduler runs in this effect's coroutine, which is cancelled when the signed-in
            // branch leaves the composition, as it does on sign-out.
            LaunchedEffect(Unit) { runScheduler(storage, settings, schedulerPlayer) }

            // Shared by the drawer's Sign out item and by the Settings screen.
            val signOut = {
                auth.clearSession()
                loggedIn = false
            }
            val drawerState = rememberDrawerState(DrawerValue.Closed)
            // Remembered inside the signed-in branch, so every new sign-in starts at HOME.
            var screen by remember { mutableStateOf(Screen.HOME) }
            ModalNavigationDrawer(
                drawerState = drawerState,
                drawerContent = {
                    ModalDrawerSheet {
                        Text("RMS Announcer", Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
                        // One drawer item per Screen entry, in enum order. Choosing one switches
                        // screen at once and closes the drawer in the background.
                        Screen.entries.forEach { entry ->
                            NavigationDrawerItem(
                                label = { Text(entry.title) },
                                selected = screen == entry,
                                onClick = {
                                    screen = entry
                                    scope.launch { CloseDrawerCoroutine(drawerState)() }
                                }
                            )
                        }
                        NavigationDrawerItem(
                            label = { Text("Sign out") },
                            selected = false,
                            onClick = {
                                scope.launch {
                                    // The close is awaited first. signOut then removes the whole
                                    // drawer branch, and it does so only after the close animation
                                    // has finished.
                                    CloseDrawerCoroutine(drawerState)()
                                    signOut()
                                }
                            }
                        )
                    }
                }
            ) {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = { Text(screen.title) },
                            navigationIcon = {
                                IconButton(onClick = { scope.launch { OpenDrawerCoroutine(drawerState)() } }) {
                                    Icon(Icons.Default.Menu, contentDescription = "Open menu")
                                }
                            }
                        )
                    },
                    snackbarHost = { SnackbarHost(snackbarHostState) }
                ) { padding ->
                    Box(Modifier.padding(padding)) {
                        when (screen) {
                            Screen.HOME -> HomeScreen(
                                activity, settings, storage, firebaseAudioManager, snackbarHostState,
                                isDeveloper = auth.currentUserRole() == UserRole.DEVELOPER
                            )
                            Screen.ABOUT -> AboutScreen()
                            Screen.SETTINGS -> SettingsScreen(
                                settings, auth, firebaseAudioManager, snackbarHostState,
                                onThemeChange = { mode ->
                                    settings.setThemeMode(mode)
                                    themeMode = mode
                                },
                                onSignOut = signOut
                            )
                        }
                    }
                }
            }
        }

        // forced is worked out from the current clock on each recomposition. While it is true,
        // back, outside taps and onDismissRequest do nothing and no Later button is shown. Update
        // opens the download link but leaves update set, so the dialog is still there when the
        // user comes back.
        update.value?.let { payload ->
            val forced = payload.isForceUpdateActive(System.currentTimeMillis())
            AlertDialog(
                onDismissRequest = { if (!forced) update.value = null },
                title = { Text("Update available") },
                text = { Text(payload.updateMessage) },
                confirmButton = {
                    TextButton(onClick = {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payload.apkDownloadUrl)))
                    }) { Text("Update") }
                },
                dismissButton = if (forced) null else {
                    { TextButton(onClick = { update.value = null }) { Text("Later") } }
                },
                properties = DialogProperties(dismissOnBackPress = !forced, dismissOnClickOutside = !forced)
            )
        }
    }
}
