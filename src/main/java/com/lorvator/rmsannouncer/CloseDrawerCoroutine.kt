/*
 * Closes the drawer, suspending until the close animation finishes.
 */
package com.lorvator.rmsannouncer

import androidx.compose.material3.DrawerState

class CloseDrawerCoroutine(
    private val drawerState: DrawerState,
) {
    suspend operator fun invoke() {
        drawerState.close()
    }
}
