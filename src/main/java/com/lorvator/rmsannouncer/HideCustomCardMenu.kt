/*
 * Closes the card menu and can be passed anywhere a plain callback is expected.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

class HideCustomCardMenu(
    private val showCustomCardMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCustomCardMenu.value = false
    }
}
