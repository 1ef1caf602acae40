/*
 * Lists the app's three screens, each with its display title.
 */
package com.lorvator.rmsannouncer

enum class Screen(val title: String) {
    HOME("Home"),
    ABOUT("About"),
    SETTINGS("Settings")
}
