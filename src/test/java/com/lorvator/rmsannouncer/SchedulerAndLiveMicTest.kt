/*
 * Tests the scheduler and the Live Mic control on Robolectric through AppTestBase. Scheduler tests
 * store items due in the current minute, sign in, advance the clocks for 25 s and compare the
 * sources the players received. Live Mic tests set the microphone permission, the audio output
 * devices and a fake recording source, then read the outcome from the screen.
 */
package com.lorvator.rmsannouncer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.util.DataSource

class SchedulerAndLiveMicTest : AppTestBase() {
    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    /** Stores the items built for the current minute, with the clock well inside it. */
    private fun store(autoPlay: Boolean, vararg items: (String) -> CustomAnnouncement): List<CustomAnnouncement> {
        // Waiting out the last 15 s of a minute keeps the HH:mm string below, such as "09:05",
        // from going stale before the scheduler runs.
        while (LocalTime.now().second >= 45) Thread.sleep(500)
        val now = LocalTime.now()
        val minute = "%02d:%02d".format(now.hour, now.minute)
        AppSettings(rule.activity).setAutoPlayScheduledEnabled(autoPlay)
        // No first sync, which would prune these unpublished remote keys.
        AppSettings(rule.activity).setInitialAutoRefreshDone(true)
        val storage = AnnouncementStorage(rule.activity)
        return runBlocking {
            items.map { build ->
                val item = build(minute)
                // Items without a remote key are inserted as custom ones and the rest as default
                // extras. Each returned copy carries its new id.
                item.copy(id = if (item.remoteKey.isEmpty()) storage.insert(item) else storage.insertDefaultExtra(item))
            }
        }
    }

    /**
     * Every item is in section NMA with its own audio file, so the played sources show which items
     * ran.
     */
    private fun item(name: String, custom: String, default: String = "", remoteKey: String = "") =
        CustomAnnouncement(section = "NMA", title = name, filePath = audioFile(name).path, repeatCount = 1,
            remoteKey = remoteKey, defaultScheduleTime = default, customScheduleTime = custom)

    /**
     * Twenty-five one-second steps on both clocks, each with a short real sleep, give the
     * scheduler time to fire.
     */
    private fun letTheSchedulerRun() = repeat(25) { advance(1_000); Thread.sleep(50) }

    @Test
    fun dueAnnouncementsPlayOnceAndScheduleNowClearsItsMark() {
        // byDefault is due by its default time. customWins has a custom time that overrides its
        // due default. The now item is marked __NOW__.
        val stored = store(
            true,
            { now -> item("byDefault", custom = "", default = now, remoteKey = "r1") },
            { now -> item("customWins", custom = "00:00", default = now) },
            { _ -> item("now", custom = "__NOW__", remoteKey = "r2") }
        )
        signIn("user@mail.example")
        letTheSchedulerRun()
        val expected = setOf(stored[0], stored[2]).map { DataSource.toDataSource(it.filePath) }
        // Exactly two plays: each due item plays once however many ticks pass, and customWins does
        // not play.
        assertEquals(2, played.size)
        assertEquals(expected.toSet(), played.toSet())
        // Playing the __NOW__ item clears its custom time to an empty string.
        val nowItem = runBlocking { AnnouncementStorage(rule.activity).allItems() }.first { it.title == "now" }
        assertEquals("", nowItem.customScheduleTime)
    }

    @Test
    fun nothingPlaysWithAutoPlayOff() {
        // The item is due this minute, yet with auto-play off nothing plays.
        store(false, { now -> item("off", custom = now) })
        signIn("user@mail.example")
        letTheSchedulerRun()
        assertTrue(played.isEmpty())
    }

    @Test
    fun aRefusedMicPermissionShowsItsMessage() {
        signIn("user@mail.example")
        rule.onNodeWithText("Live Mic").performClick()
        // Replays the app's last permission request with a denial, as a user refusing the dialog
        // would.
        val request = shadowOf(rule.activity).lastRequestedPermission
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        advanceUntil { count("Microphone permission is required") == 1 }
    }

    @Test
    fun withoutABluetoothOutputLiveMicDoesNotStart() {
        // The permission is granted but there is no Bluetooth output, so Live Mic shows a message
        // and the Stop Live Mic button never appears.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        signIn("user@mail.example")
        rule.onNodeWithText("Live Mic").performClick()
        advanceUntil { count("Please connect a Bluetooth") == 1 }
        assertEquals(0, count("Stop Live Mic"))
    }

    @Test
    fun liveMicShowsTheLevelUntilStopped() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val audioManager = rule.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Reports an A2DP Bluetooth output device so that Live Mic may start.
        shadowOf(audioManager).setOutputDevices(
            listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build())
        )
        // Every read fills the buffer with a constant non-zero sample, so the level shown should
        // rise above zero.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                data.fill(16384, offset, offset + size)
                return size
            }
        })
        signIn("user@mail.example")
        rule.onNodeWithText("Live Mic").performClick()
        // Matches a progress indicator whose current value is above zero. Nodes without range info
        // count as 0.
        val levelAboveZero = SemanticsMatcher("level above zero") {
            (it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.current ?: 0f) > 0f
        }
        advanceUntil { rule.onAllNodes(levelAboveZero).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Stop Live Mic").performClick()
        rule.waitForIdle()
        // After Stop, only one node contains Live Mic, because Stop Live Mic is gone.
        assertEquals(1, count("Live Mic"))
    }
}
