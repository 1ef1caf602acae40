/*
 * Replaces the Drive copy of a config audio file by first trying to delete earlier files for the
 * config type and then uploading the local MP3. It then makes the file readable by anyone and
 * records its ID and public URL under configAudio/<type> in the realtime database, caching the ID
 * in preferences. These steps run on the IO dispatcher in this order, so the database entry is
 * written only after sharing succeeds. A blank path does nothing. A failed upload or permission
 * change throws before the database entry or the cache are touched.
 */
package com.lorvator.rmsannouncer

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.http.FileContent
import com.google.api.services.drive.model.File as DriveFile
import com.google.api.services.drive.model.Permission as DrivePermission
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

suspend fun uploadFixedConfigToDrive(manager: FirebaseAudioManager, localPath: String, configType: String) {
    withContext(Dispatchers.IO) {
        if (localPath.isBlank()) return@withContext
        val drive = manager.getDriveService()

        // Remove previous fixed files for same config type.
        runCatching { manager.deleteFixedConfigFromDrive(configType) }

        val driveFile = DriveFile().apply {
            // The name is the config type followed by the current epoch milliseconds, so repeated
            // uploads get distinct names.
            name = "${configType}_${System.currentTimeMillis()}.mp3"
            parents = listOf("YOUR_DRIVE_FOLDER_ID")
            mimeType = "audio/mpeg"
            appProperties = mutableMapOf(
                "configType" to configType
            )
        }
        val content = FileContent("audio/mpeg", File(localPath))
        val uploaded = drive.files().create(driveFile, content)
            .setFields("id, modifiedTime")
            .execute()
        val uploadedFileId = uploaded.id.orEmpty()
        // Without an ID there is nothing to share or record, so a blank ID counts as a failed
        // upload.
        if (uploadedFileId.isBlank()) {
            throw IllegalArgumentException("Google Drive upload failed for $configType")
        }

        val permissionResult = runCatching {
            drive.permissions().create(
                uploadedFileId,
                DrivePermission().apply {
                    type = "anyone"
                    role = "reader"
                }
            ).execute()
        }
        // The underlying exception is dropped, and only the config type is reported.
        if (permissionResult.isFailure) {
            throw IllegalStateException("Drive permission update failed for $configType")
        }

        val configPayload = hashMapOf(
            "googleDriveFileId" to uploadedFileId,
            "publicAudioUrl" to manager.buildPublicFileUrl(uploadedFileId),
            "updatedAt" to System.currentTimeMillis(),
            "uploadedBy" to (GoogleSignIn.getLastSignedInAccount(manager.context)?.email ?: ""),
            "type" to configType
        )
        manager.realtimeDb.child("configAudio").child(configType).setValue(configPayload).await()
        manager.cachePrefs.edit().putString("cfg_file_id_$configType", uploadedFileId).apply()
    }
}
