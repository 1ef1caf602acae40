/*
 * Opens the drawer, suspending until the open animation finishes.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.DrawerState

class OpenDrawerCoroutine(
    private val drawerState: DrawerState,
) {
    suspend operator fun invoke() {
        drawerState.open()
    }
}
