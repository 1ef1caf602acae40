/*
 * Two roles, each paired with a human-readable display label.
 */
package com.lorvator.rmsannouncer

enum class UserRole(val label: String) {
    DEVELOPER("Developer"),
    NORMAL("Normal User")
}
