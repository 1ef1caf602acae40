/*
 * Usable as a plain () -> Unit; the state write recomposes its readers.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

/** Closes the card menu. */
class HideCardMenuAction(private val showCardMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCardMenu.value = false
    }
}
