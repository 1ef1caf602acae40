/*
 * Checks on Robolectric how AnnouncementStorage keeps default voices that carry a remote key. A
 * repeated upsert refreshes the server-side fields of the same row, and pruning removes only the
 * unlisted remote defaults of one section.
 */
package com.lorvator.rmsannouncer

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnnouncementStorageTest {
    private val storage = AnnouncementStorage(ApplicationProvider.getApplicationContext())

    /**
     * Builds an item whose remoteKey is key, with a file path derived from the key and a 09:00
     * default time. An empty key gives an item without a remote key.
     */
    private fun remote(key: String, section: String = "MA - 1", title: String = key) =
        CustomAnnouncement(section = section, title = title, filePath = "/f/$key", repeatCount = 1, remoteKey = key, defaultScheduleTime = "09:00")

    @Test
    fun upsertRefreshesTheRemoteDefaultButKeepsItsLocalScheduleTime() = runBlocking {
        storage.upsertRemoteDefault(remote("k1"))
        val stored = storage.getDefaultExtrasBySection("MA - 1").single()
        storage.update(stored.copy(customScheduleTime = "07:15"))
        // This upsert matches on key k1, so the row keeps its id and the locally set 07:15 while
        // it takes the new title and the 10:00 default.
        storage.upsertRemoteDefault(remote("k1", title = "Renamed").copy(defaultScheduleTime = "10:00"))

        val refreshed = storage.getDefaultExtrasBySection("MA - 1").single()
        assertEquals(listOf(stored.id, "Renamed", "10:00", "07:15"),
            listOf(refreshed.id, refreshed.title, refreshed.defaultScheduleTime, refreshed.customScheduleTime))
    }

    @Test
    fun pruneRemovesUnlistedRemoteDefaultsOfTheSectionOnly() = runBlocking {
        listOf(remote("a"), remote("b"), remote("c", section = "NMA")).forEach { storage.upsertRemoteDefault(it) }
        // Items without a remote key must survive every prune: the local default extra here and
        // the custom item below.
        storage.insertDefaultExtra(remote("").copy(title = "local"))
        storage.insert(remote("").copy(title = "custom"))

        storage.pruneMissingRemoteDefaults("MA - 1", setOf("a"))
        assertEquals(listOf("local", "a"), storage.getDefaultExtrasBySection("MA - 1").map { it.title })

        // An empty set removes every remote default of MA - 1. Item c in NMA stays because pruning
        // is limited to the named section.
        storage.pruneMissingRemoteDefaults("MA - 1", emptySet())
        assertEquals(listOf("local"), storage.getDefaultExtrasBySection("MA - 1").map { it.title })
        assertEquals(listOf("c"), storage.getDefaultExtrasBySection("NMA").map { it.title })
        assertEquals(listOf("custom"), storage.getBySection("MA - 1").map { it.title })
    }
}
