/*
 * Holds an announcement's section, title, file path, repeat count, and optional remote key and
 * schedule times.
 */
package com.lorvator.rmsannouncer

data class CustomAnnouncement(
    val id: Long = 0L,
    val section: String,
    val title: String,
    val filePath: String,
    val repeatCount: Int,
    val remoteKey: String = "",
    val defaultScheduleTime: String = "",
    val customScheduleTime: String = ""
)
