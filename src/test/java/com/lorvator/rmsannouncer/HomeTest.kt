/*
 * Runs the Home screen through the UI, signed in via AppTestBase, for both kinds of item. Custom
 * announcements are added, played, edited, scheduled and deleted by a normal user. Default voices
 * are published to the server by a developer. Editors are driven through their single text field,
 * the file picker is answered with cache files, and slow work is awaited by polling the on-screen
 * text. Failure tests close the server before saving and check that the editor and stored data
 * stay as they were. The last test uploads through FirebaseAudioManager and watches a normal
 * user's copy change schedule labels.
 */
package com.lorvator.rmsannouncer

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTestBase() {
    /**
     * Counts nodes whose text contains text, so a title also matches longer labels that include
     * it.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    /** Waits for the list to show [text] [expected] times; storage work runs off the main thread. */
    private fun awaitCount(text: String, expected: Int) = rule.waitUntil(10_000) { count(text) == expected }

    /**
     * onNode fails unless exactly one editable field exists, so each editor must have one. With a
     * file, the helper waits until the button text appears once; while the editor is open its
     * heading repeats that text, giving a count of 2. Without a file there is no wait, because the
     * editor then stays open with an error.
     */
    private fun openEditorAndSave(button: String, title: String, file: File?) {
        rule.onNodeWithText(button).performClick()
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(title)
        if (file != null) {
            rule.onNodeWithText("Pick audio file").performClick()
            pick(file)
        }
        rule.onNodeWithText("Save").performClick()
        if (file != null) advanceUntil { count(button) == 1 }
    }

    /** Opens the menu of the [index]th card that has one (default voices first, then custom). */
    private fun menu(index: Int, item: String) {
        rule.onAllNodesWithContentDescription("Menu")[index].performClick()
        rule.onNodeWithText(item).performClick()
        rule.waitForIdle()
    }

    /**
     * Confirms the time picker with OK and keeps whatever time it opened with.
     */
    private fun pickTime() {
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
    }

    @Test
    fun customAnnouncementsAreAddedPlayedEditedScheduledAndDeleted() {
        signIn("user@mail.example")
        // Saving without a file keeps the editor open with the No file picked message and stores
        // nothing.
        openEditorAndSave("Add announcement", "No file", null)
        rule.onNodeWithText("No file picked").assertIsDisplayed()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(0, count("No file"))

        openEditorAndSave("Add announcement", "Gate A", audioFile("a.mp3"))
        openEditorAndSave("Add announcement", "Gate B", audioFile("b.mp3"))
        // Both saves land in section MA - 1 as two stored items.
        assertEquals(2, AnnouncementStorage(rule.activity).let { runBlocking { it.getBySection("MA - 1") } }.size)

        // Cards: built-in voice, then the newest, Gate B.
        rule.onAllNodesWithContentDescription("Play")[1].performClick()
        // Play on the Gate B card makes it active, so exactly one Playing badge shows, and Stop
        // clears it.
        assertEquals(1, count("Playing"))
        rule.onAllNodesWithContentDescription("Stop")[1].performClick()
        assertEquals(0, count("Playing"))

        // Menu index 0 is Gate B, because the built-in voice card has no menu.
        menu(0, "Edit")
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("Gate B2")
        rule.onNodeWithText("Save").performClick()
        // The editor closing shows the save has finished. The list then reloads off the main
        // thread, hence the wait.
        advanceUntil { count("Edit announcement") == 0 }
        awaitCount("Gate B2", 1)

        menu(0, "Schedule")
        pickTime()
        awaitCount("Scheduled: ", 1)
        menu(0, "Remove schedule")
        awaitCount("Scheduled: ", 0)

        // The file path is read before Delete because the stored row is gone afterwards. The test
        // then checks that the audio file was also removed from disk.
        val file = File(runBlocking { AnnouncementStorage(rule.activity).getBySection("MA - 1") }.first { it.title == "Gate B2" }.filePath)
        menu(0, "Delete")
        awaitCount("Gate B2", 0)
        assertFalse(file.exists())
    }

    @Test
    fun developerPublishesADefaultVoiceAndDeletesIt() {
        signIn("developer@mail.example")
        rule.onNodeWithText("Add default voice").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Gate")
        rule.onNodeWithText("Set default time").performClick()
        pickTime()
        rule.onNodeWithText("Pick audio file").performClick()
        pick(audioFile("gate.mp3"))
        // played still holds a single entry after Preview, Pause and Resume, so resuming does not
        // set the file again.
        rule.onNodeWithText("Preview").performClick()
        rule.onNodeWithText("Pause").performClick()
        rule.onNodeWithText("Resume").performClick()
        assertEquals(1, played.size)
        rule.onNodeWithText("Save").performClick()
        advanceUntil { count("Add default voice") == 1 }
        // One file on the server and the [Online Default Schedule] label show that the save
        // published the voice.
        assertEquals(1, server.fileIds().size)
        assertEquals(1, count("[Online Default Schedule]"))

        rule.onNodeWithContentDescription("Edit").performClick()
        // performTextInput adds to the existing text, so the title becomes Gate 7. The edit must
        // leave exactly one file on the server.
        rule.onNode(hasSetTextAction()).performTextInput(" 7")
        rule.onNodeWithText("Save").performClick()
        advanceUntil { count("Edit default voice") == 0 }
        assertEquals(1, server.fileIds().size)

        menu(0, "Delete (Developer)")
        advanceUntil { count("Gate") == 0 }
        assertTrue(server.fileIds().isEmpty())
    }

    @Test
    fun aFailedUploadShowsItsMessageAndKeepsTheEditorFilled() {
        signIn("developer@mail.example")
        rule.onNodeWithText("Add default voice").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Gate")
        rule.onNodeWithText("Pick audio file").performClick()
        pick(audioFile("gate.mp3"))
        // Closing the server before Save makes the upload fail with a Connection refused message.
        server.close()
        rule.onNodeWithText("Save").performClick()
        advanceUntil { count("Connection refused") == 1 }
        // Two Add default voice nodes mean the editor is still open beside the button. The title
        // is kept, and nothing was stored locally.
        assertEquals(2, count("Add default voice"))
        assertEquals(1, count("Gate"))
        assertTrue(runBlocking { AnnouncementStorage(rule.activity).getDefaultExtrasBySection("MA - 1") }.isEmpty())
    }

    @Test
    fun anEditWithANewFileWhoseUploadFailsKeepsTheStoredFile() {
        signIn("developer@mail.example")
        openEditorAndSave("Add default voice", "Gate", audioFile("gate.mp3"))
        val stored = runBlocking { AnnouncementStorage(rule.activity).getDefaultExtrasBySection("MA - 1") }.single()
        rule.onNodeWithContentDescription("Edit").performClick()
        rule.onNodeWithText("Pick audio file").performClick()
        pick(audioFile("gate2.mp3"))
        server.close()
        rule.onNodeWithText("Save").performClick()
        advanceUntil { count("Connection refused") == 1 }
        // The file stored before the edit must still exist after the replacement upload fails.
        assertTrue(File(stored.filePath).exists())
    }

    @Test
    fun syncBringsAPublishedVoiceToANormalUserWhoSetsClearsAndSchedulesItNow() {
        val context = rule.activity
        // Publishes a voice as the developer straight through FirebaseAudioManager, before the UI
        // signs in as a normal user.
        System.setProperty("rms.signin.email", "developer@mail.example")
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).silentSignIn()
        val manager = FirebaseAudioManager(context, AnnouncementStorage(context))
        val voice = runBlocking {
            manager.uploadDefaultVoice(
                CustomAnnouncement(section = "MA - 1", title = "Platform", filePath = audioFile("p.mp3").path, repeatCount = 1, defaultScheduleTime = "06:45")
            )
        }
        signIn("user@mail.example")
        // The sync after sign-in brings in the voice with its published 06:45 time.
        advanceUntil { count("Platform") > 0 }
        assertEquals(1, count("Scheduled: 06:45"))

        // Set and Clear switch the card between the custom and the online default label. Schedule
        // Now then marks it __NOW__.
        menu(0, "Set Schedule")
        pickTime()
        awaitCount("[Custom Local Schedule]", 1)
        menu(0, "Clear Schedule")
        awaitCount("[Online Default Schedule]", 1)
        menu(0, "Set Schedule")
        pickTime()
        awaitCount("[Custom Local Schedule]", 1)
        menu(0, "Schedule Now")
        awaitCount("Scheduled: __NOW__", 1)
        // Waits until the first auto refresh has been recorded, then removes the published voice
        // from the server.
        advanceUntil { AppSettings(rule.activity).initialAutoRefreshDone() }
        runBlocking { manager.deleteDefaultVoice(voice.remoteKey) }
    }
}
