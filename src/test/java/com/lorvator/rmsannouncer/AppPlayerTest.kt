/*
 * Drives AppPlayer against Robolectric's fake MediaPlayer, where every source lasts 1000 ms. The
 * test records each source handed to a player and each player created. After a play starts, the
 * main looper is idled for 30 s so the whole queue can finish. The checks cover queue order,
 * skipping of bad parts, release of every player and replacement of a running queue.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AppPlayerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val played = mutableListOf<DataSource>()
    private val players = mutableListOf<ShadowMediaPlayer>()
    private var completions = 0

    init {
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            played += source
            ShadowMediaPlayer.MediaInfo(1000, 0)
        }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /**
     * Expected states for count players that have all been released.
     */
    private fun released(count: Int) = List(count) { ShadowMediaPlayer.State.END }

    private fun file(name: String) = File(context.filesDir, name).apply { writeText(name) }.path

    private fun sources(vararg names: String) = names.map { DataSource.toDataSource(File(context.filesDir, it).path) }

    /**
     * 30 s of looper time is far more than the longest queue here, which is seven sources of one
     * second each.
     */
    private fun playToEnd(start: AppPlayer.() -> Unit) {
        AppPlayer(context).start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
    }

    @Test
    fun announcementPlaysPrefixMainSuffixPerRepeatThenTheEndTuneOnce() {
        playToEnd { playAnnouncementFile(file("main"), 2, file("pre"), file("suf"), file("end")) { completions++ } }
        assertEquals(sources("pre", "main", "suf", "pre", "main", "suf", "end"), played)
        assertEquals(1, completions)
        assertEquals(released(7), players.map { it.state })
    }

    @Test
    fun aSourceThatCannotBeOpenedIsReleasedAndSkipped() {
        val unreadable = file("unreadable")
        // Setting this file as a source throws, so it never reaches the info provider and is
        // absent from played. Its player is still counted and must end released, giving three
        // players for two played sources.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), IOException("cannot open"))
        playToEnd { playAnnouncementFile(unreadable, 1, file("pre"), "", file("end")) { completions++ } }
        assertEquals(sources("pre", "end"), played)
        assertEquals(1, completions)
        assertEquals(released(3), players.map { it.state })
    }

    @Test
    fun blankAndMissingPartsAreLeftOutAndARepeatBelowOnePlaysOnce() {
        // A repeat of 0 still plays the main file once. The blank prefix and the missing suffix
        // path add no entries.
        playToEnd { playAnnouncementFile(file("main"), 0, "", "/gone/suf.mp3", file("end")) { completions++ } }
        assertEquals(sources("main", "end"), played)
        assertEquals(1, completions)
    }

    @Test
    fun aNewPlayReplacesTheCurrentQueue() {
        val player = AppPlayer(context)
        player.playFile(file("first"), 3) { completions++ }
        // This call starts before the first file's player completes. It drops the remaining two
        // repeats and the first callback, and completions of 10 shows that only the second
        // callback ran.
        player.playFile(file("second"), 1) { completions += 10 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(sources("first", "second"), played)
        assertEquals(10, completions)
    }
}
