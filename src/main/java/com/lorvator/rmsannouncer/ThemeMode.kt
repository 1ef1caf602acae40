/*
 * Maps theme choices to stored strings; fromValue returns SYSTEM for any unrecognised string.
 */
package com.lorvator.rmsannouncer

enum class ThemeMode(val value: String) {
    LIGHT("light"),
    DARK("dark"),
    SYSTEM("system");

    companion object {
        fun fromValue(raw: String): ThemeMode = entries.firstOrNull { it.value == raw } ?: SYSTEM
    }
}
