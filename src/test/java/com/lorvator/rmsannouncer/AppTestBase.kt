package com.lorvator.rmsannouncer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.DriveStandInServer

/**
 * Test helper: each test gets the Drive stand-in server (its URLs set before the app starts), a
 * record of every source the app's MediaPlayers play, and ways to sign in, answer the file picker
 * and let time pass.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h900dp")
abstract class AppTestBase {
    val server = DriveStandInServer().apply { pointAppHere() }
    val played = mutableListOf<DataSource>()

    init {
        System.setProperty("rms.signin.email", "user@mail.example")
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            played += source
            ShadowMediaPlayer.MediaInfo(1000, 0)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun closeServer() = server.close()

    fun signIn(email: String) {
        System.setProperty("rms.signin.email", email)
        rule.onNodeWithText("Sign in with Google").performClick()
        waitFor("Add announcement")
    }

    fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun audioFile(name: String): File = File(rule.activity.cacheDir, name).apply { writeBytes(name.toByteArray()) }

    /** Answers the last started picker with [file]. */
    fun pick(file: File) {
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.waitForIdle()
    }

    /**
     * Lets time pass a second at a time until [done] holds (snackbars queue up to 4 s each), with
     * a little real time for work on other threads.
     */
    fun advanceUntil(done: () -> Boolean) {
        repeat(60) {
            if (done()) return
            advance(1_000)
            Thread.sleep(100)
        }
        throw AssertionError("Condition not met after 60 s")
    }

    /** Lets [millis] pass on the main looper (players complete) and on the compose clock (delays). */
    fun advance(millis: Long) {
        rule.mainClock.advanceTimeBy(millis)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        rule.waitForIdle()
    }
}
