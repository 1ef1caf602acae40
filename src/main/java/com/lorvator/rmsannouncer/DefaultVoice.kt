/*
 * Holds one voice entry's id, section, title and repeat count.
 */
package com.lorvator.rmsannouncer

data class DefaultVoice(
    val id: String,
    val section: String,
    val title: String,
    val repeat: Int
)
