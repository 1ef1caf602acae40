/*
 * A () -> Unit callback; writing true recomposes every reader of the flag.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

/** Opens the card menu. */
class ShowCardMenuAction(private val showCardMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCardMenu.value = true
    }
}
