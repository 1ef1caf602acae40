/*
 * Carries one parsed update descriptor; forcing applies once the given time reaches its optional
 * deadline, never without one.
 */
package com.lorvator.rmsannouncer

data class UpdatePayload(
    val latestVersion: String,
    val apkDownloadUrl: String,
    val updateMessage: String,
    val forceUpdateAfterMillis: Long?
) {
    fun isForceUpdateActive(nowMillis: Long): Boolean {
        val ts = forceUpdateAfterMillis ?: return false
        return nowMillis >= ts
    }
}
