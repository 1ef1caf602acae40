package com.lorvator.rmsannouncer

import java.time.LocalDateTime
import kotlinx.coroutines.delay

/**
 * Checks the stored announcements every few seconds for as long as it runs. While auto-play is on,
 * one whose effective time (its custom time, else its default time) is the current "HH:mm", or
 * "__NOW__", and that has not played for that time today, is played with the prefix, suffix and
 * end tune, then marked played. A "__NOW__" mark is cleared once it has played.
 */
suspend fun runScheduler(storage: AnnouncementStorage, settings: AppSettings, player: AppPlayer) {
    var playing = false
    while (true) {
        if (settings.autoPlayScheduledEnabled() && !playing) {
            val now = LocalDateTime.now()
            val today = now.toLocalDate().toString()
            val time = "%02d:%02d".format(now.hour, now.minute)
            val due = storage.allItems().firstNotNullOfOrNull { item ->
                val effective = item.customScheduleTime.ifBlank { item.defaultScheduleTime }
                val key = "${item.id}@$effective"
                if ((effective == time || effective == "__NOW__") && !settings.wasPlayedToday(key, today)) item to key
                else null
            }
            if (due != null) {
                val (item, key) = due
                playing = true
                player.playAnnouncementFile(
                    item.filePath,
                    item.repeatCount,
                    settings.prefixMp3Path(),
                    settings.suffixMp3Path(),
                    settings.endTuneMp3Path()
                ) { playing = false }
                settings.markPlayedToday(key, today)
                if (item.customScheduleTime == "__NOW__") storage.update(item.copy(customScheduleTime = ""))
            }
        }
        delay(5_000)
    }
}
