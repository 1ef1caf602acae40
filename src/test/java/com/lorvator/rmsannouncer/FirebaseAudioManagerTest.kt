/*
 * Exercises FirebaseAudioManager with a real AnnouncementStorage against the test server, whose
 * fileIds() shows what has been uploaded. Each test pairs an upload or a manifest with a sync or
 * delete, then checks both the server's file list and the local rows and downloaded files. The
 * server is closed after each test, and one test closes it early to force a failure.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DriveStandInServer

@RunWith(RobolectricTestRunner::class)
class FirebaseAudioManagerTest {
    private val server = DriveStandInServer().apply { pointAppHere() }
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val storage = AnnouncementStorage(context)
    private val manager = FirebaseAudioManager(context, storage)

    @After
    fun close() = server.close()

    /**
     * Names the developer account through the rms.signin.email property and signs in silently. The
     * upload and delete tests call this first.
     */
    private fun signIn() {
        System.setProperty("rms.signin.email", "developer@mail.example")
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).silentSignIn()
    }

    @Test
    fun defaultVoiceUploadSyncAndDeleteRoundTrip() = runBlocking {
        signIn()
        val file = File(context.filesDir, "gate.mp3").apply { writeText("gate voice") }
        val uploaded = manager.uploadDefaultVoice(
            CustomAnnouncement(section = "NMA", title = "Gate", filePath = file.path, repeatCount = 2, defaultScheduleTime = "08:30")
        )
        assertEquals(1, server.fileIds().size)

        // The sync downloads the upload into local storage, so the file read below holds the same
        // text that was uploaded.
        manager.syncDefaultVoices("NMA")
        val synced = storage.getDefaultExtrasBySection("NMA").single()
        assertEquals(listOf("Gate", "08:30", uploaded.remoteKey), listOf(synced.title, synced.defaultScheduleTime, synced.remoteKey))
        assertEquals("gate voice", File(synced.filePath).readText())

        assertTrue(manager.deleteDefaultVoice(uploaded.remoteKey))
        assertTrue(server.fileIds().isEmpty())
        // After the remote delete, a new sync prunes the local copy and leaves the section empty.
        manager.syncDefaultVoices("NMA")
        assertTrue(storage.getDefaultExtrasBySection("NMA").isEmpty())
    }

    @Test
    fun withNothingPublishedTheManifestSuppliesTheSectionsVoices() = runBlocking {
        // There is no sign-in and no upload here, so the sync falls back to
        // default_audio_manifest.json in the server's static folder. The entry key k9 becomes the
        // remote key, and the file at publicAudioUrl is downloaded.
        File(server.staticDir, "hall.mp3").writeText("hall voice")
        File(server.staticDir, "default_audio_manifest.json").writeText(
            """{"defaultVoices":{"MA - 2":{"k9":{"title":"Hall","publicAudioUrl":"${server.baseUrl}hall.mp3","repeatCount":3,"updatedAt":1}}}}"""
        )
        manager.syncDefaultVoices("MA - 2")
        val voice = storage.getDefaultExtrasBySection("MA - 2").single()
        assertEquals(listOf("Hall", 3, "k9"), listOf(voice.title, voice.repeatCount, voice.remoteKey))
        assertEquals("hall voice", File(voice.filePath).readText())
    }

    @Test
    fun fixedConfigUploadIsReplacedAndDeleted() = runBlocking {
        signIn()
        val first = File(context.filesDir, "p1.mp3").apply { writeText("one") }
        val second = File(context.filesDir, "p2.mp3").apply { writeText("two") }
        manager.uploadPrefix(first.path)
        manager.uploadPrefix(second.path)
        // The second upload removes the first file from Drive.
        assertEquals(1, server.fileIds().size)
        assertTrue(manager.deletePrefix())
        assertTrue(server.fileIds().isEmpty())
        // Nothing is left to delete.
        assertFalse(manager.deletePrefix())
    }

    @Test
    fun uploadThrowsWithAMessageWhenDriveCannotBeReached() {
        signIn()
        server.close()
        val file = File(context.filesDir, "x.mp3").apply { writeText("x") }
        // runCatching wraps the whole runBlocking so the thrown error can be checked. Only a
        // non-blank message is required, not its wording.
        val error = runCatching {
            runBlocking { manager.uploadDefaultVoice(CustomAnnouncement(section = "NMA", title = "X", filePath = file.path, repeatCount = 1)) }
        }.exceptionOrNull()
        assertTrue(error?.message.orEmpty().isNotBlank())
    }
}
