package com.lorvator.rmsannouncer

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DriveStandInServer

@RunWith(RobolectricTestRunner::class)
class VersionUpdateCheckerTest {
    private val server = DriveStandInServer()

    @After
    fun close() = server.close()

    /**
     * Writes the JSON to v.json in the server's static folder and fetches it back over HTTP, so
     * each call replaces the previous payload.
     */
    private fun payload(json: String): UpdatePayload {
        File(server.staticDir, "v.json").writeText(json)
        return VersionUpdateChecker.fetchRemotePayload(server.baseUrl + "v.json")
    }

    @Test
    fun versionsCompareByNumericPartsWithMissingPartsAsZero() {
        assertTrue(VersionUpdateChecker.isRemoteNewer("1.2", "1.2.1"))
        // Parts compare as numbers, not as text, so 10 is above 9.
        assertTrue(VersionUpdateChecker.isRemoteNewer("1.9", "1.10"))
        assertTrue(VersionUpdateChecker.isRemoteNewer("1.0.0", "2-beta"))
        // The missing third part counts as 0, so equal versions are not newer.
        assertFalse(VersionUpdateChecker.isRemoteNewer("1.0", "1.0.0"))
        assertFalse(VersionUpdateChecker.isRemoteNewer("1.3", "1.2.9"))
    }

    @Test
    fun payloadParsingFillsTheMessageAndReadsOnlyAUtcForceDate() {
        // The version is padded and there is no message field, so the version comes back trimmed
        // and the message gets its default text.
        val forced = payload("""{"latest_version":" 2.0 ","apk_download_url":"https://x/app.apk","force_update_after":"2026-01-01T00:00:00Z"}""")
        assertEquals("2.0", forced.latestVersion)
        assertEquals("A new version is available.", forced.updateMessage)
        assertEquals(1767225600000L, forced.forceUpdateAfterMillis)
        assertTrue(forced.isForceUpdateActive(1767225600000L))
        assertFalse(forced.isForceUpdateActive(1767225599999L))

        // A +01:00 offset is not read, so there is no force date and force update never turns on,
        // even at the largest time.
        val offset = payload("""{"latest_version":"2.0","apk_download_url":"u","force_update_after":"2026-01-01T00:00:00+01:00"}""")
        assertNull(offset.forceUpdateAfterMillis)
        assertFalse(offset.isForceUpdateActive(Long.MAX_VALUE))
    }

    @Test
    fun aPayloadWithoutVersionOrUrlOrAMissingFileIsRefused() {
        // Both a payload without apk_download_url and a 404 for an absent file make
        // fetchRemotePayload throw.
        assertTrue(runCatching { payload("""{"latest_version":"2.0"}""") }.isFailure)
        assertTrue(runCatching { VersionUpdateChecker.fetchRemotePayload(server.baseUrl + "none.json") }.isFailure)
    }
}
