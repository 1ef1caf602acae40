/*
 * Drives the Settings and About screens and the update check through the UI, on top of
 * AppTestBase. The tests open screens from the drawer, pick files for the fixed audio slots and
 * check the server's file list. They recreate the activity to show what persists, and they serve
 * different version.json files to see how the update dialog reacts.
 */
package com.lorvator.rmsannouncer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.util.DataSource

class SettingsTest : AppTestBase() {
    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    private fun open(screen: String) {
        rule.onNodeWithContentDescription("Open menu").performClick()
        rule.onNodeWithText(screen).performClick()
        rule.waitForIdle()
    }

    /**
     * Draws the whole window into a bitmap and samples the pixel at x 2 and half the height, a
     * spot taken as background. This needs native graphics mode to render real colours.
     */
    private fun backgroundPixel(): Int {
        val decor = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        return bitmap.getPixel(2, decor.height / 2)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeChangesTheColoursAtOnce() {
        signIn("user@mail.example")
        open("Settings")
        // Light is chosen first so the test compares two themes it set itself, not whatever theme
        // the app started with.
        rule.onNodeWithText("Light").performClick()
        rule.waitForIdle()
        val light = backgroundPixel()
        rule.onNodeWithText("Dark").performClick()
        rule.waitForIdle()
        assertNotEquals(light, backgroundPixel())
        assertEquals(ThemeMode.DARK, AppSettings(rule.activity).themeMode())
    }

    @Test
    fun theBuiltInVoicePlaysTheRepeatCountWithThePickedPrefixAndEndTune() {
        signIn("user@mail.example")
        open("Settings")
        // Two presses lead to Repeat: 3x on Home below, so the count starts at 1 and each press
        // adds one.
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("+").performClick()
        for (slot in listOf("Prefix MP3", "End tune MP3")) {
            rule.onNodeWithText("Pick $slot").performClick()
            pick(audioFile("$slot.mp3"))
            // Waits until the slot reads Set and the saved message is gone, so the next pick
            // starts after the previous upload finished.
            advanceUntil { count("$slot: Set") == 1 && count(" saved") == 0 }
        }
        assertEquals(2, server.fileIds().size)
        val settings = AppSettings(rule.activity)
        val prefix = settings.prefixMp3Path()
        val endTune = settings.endTuneMp3Path()

        open("Home")
        rule.onNodeWithText("Repeat: 3x").assertExists()
        // Play[0] is the built-in voice, and 10 s covers its seven one-second sources.
        rule.onAllNodesWithContentDescription("Play")[0].performClick()
        advance(10_000)
        val tone = DataSource.toDataSource(rule.activity, Settings.System.DEFAULT_NOTIFICATION_URI)
        val p = DataSource.toDataSource(prefix)
        // Each repeat plays the prefix and then the default notification sound, three times in
        // all, with the end tune once at the end.
        assertEquals(listOf(p, tone, p, tone, p, tone, DataSource.toDataSource(endTune)), played)

        open("Settings")
        rule.onNodeWithText("Delete Prefix MP3").performClick()
        rule.onNodeWithText("Delete End tune MP3").performClick()
        // Once both are deleted, three slots read Not set. Both paths are then empty, the local
        // files are gone and the server holds no files.
        advanceUntil { count(": Not set") == 3 }
        assertEquals("", settings.prefixMp3Path() + settings.endTuneMp3Path())
        assertFalse(File(prefix).exists() || File(endTune).exists())
        assertEquals(0, server.fileIds().size)
    }

    @Test
    fun switchesPersistAcrossARestart() {
        signIn("user@mail.example")
        open("Settings")
        // The first switch starts off and the second on. Each is flipped before the activity is
        // recreated.
        rule.onAllNodes(isToggleable())[0].assertIsOff().performClick()
        rule.onAllNodes(isToggleable())[1].assertIsOn().performClick()
        rule.activityRule.scenario.recreate()
        open("Settings")
        rule.onAllNodes(isToggleable())[0].assertIsOn()
        rule.onAllNodes(isToggleable())[1].assertIsOff()
        rule.onNodeWithText("Noise processing: ", substring = true).assertExists()
    }

    @Test
    fun theDeveloperGrantsDrivePermission() {
        signIn("developer@mail.example")
        open("Settings")
        // The UID line shows that the account has loaded before the grant button is pressed.
        advanceUntil { count("Firebase UID: ") == 1 }
        rule.onNodeWithText("Grant Drive permission").performScrollTo().performClick()
        // The consent screen starts asynchronously, so the test polls until one is pending and
        // then answers it with RESULT_OK.
        advanceUntil { shadowOf(rule.activity).peekNextStartedActivityForResult() != null }
        val consent = shadowOf(rule.activity).nextStartedActivityForResult.intent
        shadowOf(rule.activity).receiveResult(consent, Activity.RESULT_OK, Intent())
        advanceUntil { count("Google Drive permission granted") == 1 }
    }

    @Test
    fun aboutShowsTheInstalledVersion() {
        signIn("user@mail.example")
        open("About")
        rule.onNodeWithText("Version 1.0.0").assertExists()
    }

    /**
     * Writes the version file the app fetches and recreates the activity so the check runs again.
     */
    private fun serveVersion(json: String) {
        File(server.staticDir, "version.json").writeText(json)
        rule.activityRule.scenario.recreate()
    }

    @Test
    fun aNewerVersionAsksToUpdateAndAForcedOneCannotBeDismissed() {
        serveVersion("""{"latest_version":"1.0.0","apk_download_url":"https://x/app.apk"}""")
        // advanceUntil { true } returns at once, so each round is 500 ms of clock plus a short
        // sleep. About 5 s pass with the installed version served, and no dialog may appear.
        repeat(10) { advanceUntil { true }; advance(500); Thread.sleep(100) }
        assertEquals(0, count("Update available"))

        // A newer version with update_message shows that text, and Later dismisses it.
        serveVersion("""{"latest_version":"1.1","apk_download_url":"https://x/app.apk","update_message":"Faster"}""")
        advanceUntil { count("Faster") == 1 }
        rule.onNodeWithText("Later").performClick()
        assertEquals(0, count("Faster"))

        // With force_update_after set, the dialog has no Later button. Update opens the APK link
        // in a view intent while the dialog stays.
        serveVersion("""{"latest_version":"2.0","apk_download_url":"https://x/app.apk","force_update_after":"2020-01-01T00:00:00Z"}""")
        advanceUntil { count("Update available") == 1 }
        assertEquals(0, count("Later"))
        rule.onNodeWithText("Update").performClick()
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://x/app.apk"), listOf(opened.action, opened.dataString))
        assertEquals(1, count("Update available"))
    }
}
