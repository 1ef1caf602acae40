/*
 * Opens the card menu by setting the shared flag that HideCustomCardMenu clears.
 */
package com.lorvator.rmsannouncer

import androidx.compose.runtime.MutableState

class ShowCustomCardMenu(
    private val showCustomCardMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCustomCardMenu.value = true
    }
}
