package com.lorvator.rmsannouncer

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTestBase() {
    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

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

    private fun pickTime() {
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
    }

    @Test
    fun customAnnouncementsAreAddedPlayedEditedScheduledAndDeleted() {
        signIn("user@mail.example")
        openEditorAndSave("Add announcement", "No file", null)
        rule.onNodeWithText("No file picked").assertIsDisplayed()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(0, count("No file"))

        openEditorAndSave("Add announcement", "Gate A", audioFile("a.mp3"))
        openEditorAndSave("Add announcement", "Gate B", audioFile("b.mp3"))
        assertEquals(2, AnnouncementStorage(rule.activity).let { runBlocking { it.getBySection("MA - 1") } }.size)

        // Cards: built-in voice, then the newest, Gate B.
        rule.onAllNodesWithContentDescription("Play")[1].performClick()
        assertEquals(1, count("Playing"))
        rule.onAllNodesWithContentDescription("Stop")[1].performClick()
        assertEquals(0, count("Playing"))

        menu(0, "Edit")
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("Gate B2")
        rule.onNodeWithText("Save").performClick()
        advanceUntil { count("Edit announcement") == 0 }
        assertEquals(1, count("Gate B2"))

        menu(0, "Schedule")
        pickTime()
        assertEquals(1, count("Scheduled: "))
        menu(0, "Remove schedule")
        assertEquals(0, count("Scheduled: "))

        val file = File(runBlocking { AnnouncementStorage(rule.activity).getBySection("MA - 1") }.first { it.title == "Gate B2" }.filePath)
        menu(0, "Delete")
        assertEquals(0, count("Gate B2"))
        assertFalse(file.exists())
    }
}
