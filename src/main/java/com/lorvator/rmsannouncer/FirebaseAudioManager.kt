/*
 * Shares audio across devices through Google Drive and the Firebase Realtime Database. Uploading a
 * default voice stores its file on Drive with an anyone-reader permission and writes its metadata
 * under defaultVoices/<section>/<key>. It then deletes the Drive file the node pointed to before.
 * Syncing reads a section's nodes, or the manifest when there are none, downloads each file
 * through ensureLocalCopyFromUrl and upserts it into AnnouncementStorage, then prunes entries
 * whose keys were not kept. The prefix, suffix and end tune go through uploadFixedConfigToDrive,
 * and each is deleted by the Drive file id cached in cachePrefs.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Tasks
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File as DriveFile
import com.google.api.services.drive.model.Permission as DrivePermission
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Publishes default voices and the fixed prefix, suffix and end tune to Google Drive (readable by
 * anyone) and records them in the realtime database; brings published default voices local.
 */
class FirebaseAudioManager(val context: Context, private val storage: AnnouncementStorage) {
    /**
     * The database root; every path used here starts from it.
     */
    val realtimeDb: DatabaseReference = FirebaseDatabase.getInstance().reference
    /**
     * deleteFixedConfigFromDrive reads and removes cfg_file_id_<type> entries here.
     */
    val cachePrefs: SharedPreferences = context.getSharedPreferences("firebase_audio_cache", Context.MODE_PRIVATE)

    /** A Drive client for the signed-in account; its root URL comes from "rms.driveUrl". */
    fun getDriveService(): Drive {
        // Uses the last signed-in account; if there is none, it blocks on a silent sign-in.
        // Tasks.await throws when called on the main thread, so callers run this on
        // Dispatchers.IO, as uploadDefaultVoice and the delete methods do.
        val account = GoogleSignIn.getLastSignedInAccount(context)
            ?: Tasks.await(GoogleSignIn.getClient(context, signInOptions()).silentSignIn())
        // The DRIVE_FILE scope limits the credential to files the app created or opened.
        val credential = GoogleAccountCredential.usingOAuth2(context, listOf(DriveScopes.DRIVE_FILE))
            .setSelectedAccount(account.account)
        // Without the rms.driveUrl system property, the client uses Drive's default root URL.
        return Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
            .setRootUrl(System.getProperty("rms.driveUrl", Drive.DEFAULT_ROOT_URL))
            .setApplicationName("RMS Announcer")
            .build()
    }

    /**
     * Appends the Drive file id to a base taken from the rms.drivePublicUrl system property, with
     * a fixed default when it is unset.
     */
    fun buildPublicFileUrl(id: String): String =
        System.getProperty("rms.drivePublicUrl", "https://drive.google.com/uc?export=download&id=") + id

    /** HTTP GET of [url] into [file]; false on any failure or a non-2xx answer. */
    fun downloadToFile(url: String, file: File): Boolean = runCatching {
        // Any exception, such as a bad URL, a timeout or a write error, falls to getOrElse, which
        // deletes the partial file and returns false.
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // That is 10 seconds to connect and 30 seconds between reads.
            connection.connectTimeout = 10000
            connection.readTimeout = 30000
            // This return leaves downloadToFile directly; finally still disconnects. Nothing has
            // been written to file yet, so there is nothing to delete.
            if (connection.responseCode !in 200..299) return false
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } finally {
            connection.disconnect()
        }
    }.getOrElse {
        file.delete()
        false
    }

    /**
     * Uploads the voice's file, makes it public and writes it under defaultVoices/<section>/<key>.
     * Returns the item carrying its remoteKey; throws with a message when Drive refuses.
     */
    suspend fun uploadDefaultVoice(item: CustomAnnouncement): CustomAnnouncement = withContext(Dispatchers.IO) {
        val drive = getDriveService()
        val metadata = DriveFile().apply {
            name = "default_${item.section}_${System.currentTimeMillis()}.mp3"
            mimeType = "audio/mpeg"
        }
        // filePath must name a local file. setFields("id") asks Drive to return only the new
        // file's id.
        val fileId = drive.files().create(metadata, FileContent("audio/mpeg", File(item.filePath)))
            .setFields("id")
            .execute().id.orEmpty()
        // A missing id turns into an empty string through orEmpty and is rejected here, before any
        // permission or database write.
        if (fileId.isBlank()) throw IllegalStateException("Google Drive upload failed")
        // An anyone-reader permission lets the public URL be downloaded without signing in.
        drive.permissions().create(fileId, DrivePermission().apply {
            type = "anyone"
            role = "reader"
        }).execute()
        // An existing remoteKey is reused, so an edit overwrites the same node; a new voice gets a
        // random UUID.
        val key = item.remoteKey.ifBlank { UUID.randomUUID().toString() }
        val payload = hashMapOf(
            "title" to item.title,
            "publicAudioUrl" to buildPublicFileUrl(fileId),
            "driveFileId" to fileId,
            "repeatCount" to item.repeatCount,
            "defaultScheduleTime" to item.defaultScheduleTime,
            "updatedAt" to System.currentTimeMillis()
        )
        val node = realtimeDb.child("defaultVoices").child(item.section).child(key)
        // Read before setValue so that the previous file can still be found. For example, editing
        // a node that held file A uploads B, writes B's id, then deletes A.
        val oldFileId = node.child("driveFileId").get().await().value as? String
        node.setValue(payload).await()
        // Failure to delete the old file is swallowed, so the edit still counts as done.
        oldFileId?.let { runCatching { drive.files().delete(it).execute() } }
        item.copy(remoteKey = key)
    }

    /** Removes the voice's Drive file and its database node; true when both went. */
    suspend fun deleteDefaultVoice(remoteKey: String): Boolean = withContext(Dispatchers.IO) {
        // No section is given, so the whole defaultVoices tree is fetched and the first section
        // holding the key is used. When no section matches, it returns false without touching
        // Drive or the database.
        val section = realtimeDb.child("defaultVoices").get().await().children
            .firstOrNull { it.child(remoteKey).exists() } ?: return@withContext false
        val fileId = section.child("$remoteKey/driveFileId").value as? String
        // A missing file id or a Drive error makes this false, yet the node is still removed on
        // the next line. True therefore means both went.
        val driveDeleted = fileId != null && runCatching { getDriveService().files().delete(fileId).execute() }.isSuccess
        realtimeDb.child("defaultVoices").child(section.key.orEmpty()).child(remoteKey).removeValue().await()
        driveDeleted
    }

    /**
     * Brings the section's published voices local and stores them; voices no longer published are
     * pruned. Without any in the database, the default audio manifest's entries for the section
     * are used.
     */
    suspend fun syncDefaultVoices(section: String) {
        // ifEmpty falls back to the manifest only when the section has no children at all in the
        // database.
        val published = realtimeDb.child("defaultVoices").child(section).get().await().children
            .map { it.key.orEmpty() to it.toMap() }
            .ifEmpty { manifestVoices(section) }
        val keys = mutableSetOf<String>()
        for ((key, voice) in published) {
            val url = voice["publicAudioUrl"]?.toString().orEmpty()
            // The cache entry is named default/<section>/<key> and versioned by updatedAt. A blank
            // path means no local copy, so the voice is skipped and its key is not among those
            // passed to pruneMissingRemoteDefaults.
            val path = ensureLocalCopyFromUrl(this, "default/$section/$key", voice["updatedAt"]?.toString().orEmpty(), url)
            if (path.isBlank()) continue
            keys += key
            storage.upsertRemoteDefault(
                CustomAnnouncement(
                    section = section,
                    title = voice["title"]?.toString().orEmpty(),
                    filePath = path,
                    repeatCount = (voice["repeatCount"] as? Number)?.toInt() ?: 1,
                    remoteKey = key,
                    defaultScheduleTime = voice["defaultScheduleTime"]?.toString().orEmpty()
                )
            )
        }
        storage.pruneMissingRemoteDefaults(section, keys)
    }

    /**
     * Flattens one level only: each child's key maps to its value.
     */
    private fun DataSnapshot.toMap(): Map<String, Any?> = children.associate { it.key.orEmpty() to it.value }

    private suspend fun manifestVoices(section: String): List<Pair<String, Map<String, Any?>>> {
        // A missing manifest, defaultVoices object or section yields an empty list. Entries that
        // are not JSON objects are dropped by mapNotNull.
        val voices = fetchManifestJson()?.optJSONObject("defaultVoices")?.optJSONObject(section) ?: return emptyList()
        return voices.keys().asSequence().mapNotNull { key ->
            voices.optJSONObject(key)?.let { json -> key to json.keys().asSequence().associateWith { json.get(it) } }
        }.toList()
    }

    suspend fun uploadPrefix(path: String) = uploadFixedConfigToDrive(this, path, "prefix")

    suspend fun uploadSuffix(path: String) = uploadFixedConfigToDrive(this, path, "suffix")

    suspend fun uploadEndTune(path: String) = uploadFixedConfigToDrive(this, path, "end_tune")

    suspend fun deletePrefix(): Boolean = deleteFixedConfigFromDrive("prefix")

    suspend fun deleteSuffix(): Boolean = deleteFixedConfigFromDrive("suffix")

    suspend fun deleteEndTune(): Boolean = deleteFixedConfigFromDrive("end_tune")

    /**
     * Removes the Drive file cached as cfg_file_id_<type> and the node configAudio/<type>. True
     * when a cached file was deleted; throws when Drive refuses.
     */
    suspend fun deleteFixedConfigFromDrive(configType: String): Boolean = withContext(Dispatchers.IO) {
        // Empty when no file id was cached for this type.
        val fileId = cachePrefs.getString("cfg_file_id_$configType", "").orEmpty()
        // A Drive refusal throws here, before the node and the cached id are removed.
        if (fileId.isNotBlank()) getDriveService().files().delete(fileId).execute()
        realtimeDb.child("configAudio").child(configType).removeValue().await()
        cachePrefs.edit().remove("cfg_file_id_$configType").apply()
        fileId.isNotBlank()
    }

    /** Signs the Google account out, so the Drive consent asks afresh. */
    suspend fun clearGoogleSignInCache() {
        // Awaits the sign-out, after which getLastSignedInAccount no longer finds an account.
        GoogleSignIn.getClient(context, signInOptions()).signOut().await()
    }

    /**
     * The caller launches this intent to show Google sign-in with the Drive scope.
     */
    fun driveConsentSignInIntent(): Intent = GoogleSignIn.getClient(context, signInOptions()).signInIntent

    /**
     * The silent sign-in, the consent intent and sign-out all build the same options: email plus
     * DRIVE_FILE.
     */
    private fun signInOptions() = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestScopes(Scope(DriveScopes.DRIVE_FILE))
        .build()
}
