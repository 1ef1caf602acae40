/*
 * Plays a sequence of audio sources through MediaPlayer. Each public play call stops current
 * playback, builds a playlist of absolute file paths or URI strings, resets the index and stores a
 * completion callback. playCurrent then plays one entry at a time, giving each entry a new
 * MediaPlayer. The mediaPlayer, playlist and playIndex fields are shared by every method. stop()
 * clears them without invoking the stored callback, so a new play call cancels the old sequence
 * silently.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import java.io.File

class AppPlayer(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null
    private var playlist: List<String> = emptyList()
    private var playIndex: Int = 0
    private var onFinish: (() -> Unit)? = null

    fun playFile(filePath: String, repeatCount: Int, onCompletion: () -> Unit) {
        stop()
        // Zero or negative counts become 1. A missing absolute path is filtered out of every copy,
        // so a missing file with count 3 gives an empty playlist and onCompletion runs at once.
        val safeRepeat = repeatCount.coerceAtLeast(1)
        playlist = (1..safeRepeat).map { filePath }.filter { isValidSource(it) }
        playIndex = 0
        onFinish = onCompletion
        playCurrent()
    }

    fun playSystemTone(repeatCount: Int, onCompletion: () -> Unit) {
        stop()
        val toneUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString()
        val safeRepeat = repeatCount.coerceAtLeast(1)
        // Not filtered, since isValidSource accepts any non-absolute string.
        playlist = (1..safeRepeat).map { toneUri }
        playIndex = 0
        onFinish = onCompletion
        playCurrent()
    }

    fun playAnnouncementFile(
        filePath: String,
            repeatCount: Int,
            prefixPath: String,
            suffixPath: String,
            endTunePath: String,
            onCompletion: () -> Unit
    ) {
        playPlaylist(
                mainSource = filePath,
                repeatCount = repeatCount,
                prefixPath = prefixPath,
                suffixPath = suffixPath,
                endTunePath = endTunePath,
                onCompletion = onCompletion
        )
    }

    fun playAnnouncementSystem(
            repeatCount: Int,
            prefixPath: String,
            suffixPath: String,
            endTunePath: String,
            onCompletion: () -> Unit
    ) {
        val toneUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString()
        playPlaylist(
                mainSource = toneUri,
                repeatCount = repeatCount,
                prefixPath = prefixPath,
                suffixPath = suffixPath,
                endTunePath = endTunePath,
                onCompletion = onCompletion
        )
    }

    private fun playPlaylist(
            mainSource: String,
            repeatCount: Int,
            prefixPath: String,
            suffixPath: String,
            endTunePath: String,
            onCompletion: () -> Unit
    ) {
        stop()
        val flow = mutableListOf<String>()
        val safeRepeat = repeatCount.coerceAtLeast(1)
        // For example, count 2 with prefix P, main M, suffix S and end tune E gives P, M, S, P, M,
        // S, E. Blank prefix, suffix or end-tune paths are left out.
        repeat(safeRepeat) {
            if (prefixPath.isNotBlank()) flow += prefixPath
            flow += mainSource
            if (suffixPath.isNotBlank()) flow += suffixPath
        }
        if (endTunePath.isNotBlank()) flow += endTunePath
        // Missing files are dropped after the order is built, so the remaining entries keep their
        // relative order.
        playlist = flow.filter { isValidSource(it) }
        playIndex = 0
        onFinish = onCompletion
        playCurrent()
    }

    private fun playCurrent() {
        // Past the end, the sequence finishes and the callback fires; with an empty playlist this
        // happens immediately.
        if (playIndex >= playlist.size) {
            onFinish?.invoke()
            return
        }

        val source = playlist[playIndex]
        mediaPlayer =
                MediaPlayer().apply {
                    try {
                        // Same absolute-path test as isValidSource, so filtered paths and URIs
                        // reach the matching setDataSource overload.
                        if (source.startsWith("/")) {
                            setDataSource(source)
                        } else {
                            setDataSource(context, Uri.parse(source))
                        }
                        // prepare() blocks until the source is ready.
                        prepare()
                        start()
                    } catch (_: Exception) {
                        // A source that cannot be opened or decoded is released and skipped, as a
                        // missing file is.
                        release()
                        playIndex += 1
                        // apply is inline, so this return leaves playCurrent itself and the failed
                        // player is never assigned to mediaPlayer.
                        return playCurrent()
                    }
                    // Each completion releases its player, advances the index and recurses, so the
                    // last completion triggers onFinish.
                    setOnCompletionListener {
                        it.release()
                        // Cleared before recursing, so pause or resume never act on a released
                        // player.
                        mediaPlayer = null
                        playIndex += 1
                        playCurrent()
                    }
                }
    }

    fun pause() {
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
    }

    fun resume() {
        // Acts only while a player exists, so after stop() or completion of the sequence this does
        // nothing.
        mediaPlayer?.takeIf { !it.isPlaying }?.start()
    }

    fun stop() {
        mediaPlayer?.let {
            // Errors from a player in a bad state are swallowed, so the field reset below still
            // runs.
            runCatching {
                if (it.isPlaying) it.stop()
                it.release()
            }
        }
        mediaPlayer = null
        playlist = emptyList()
        playIndex = 0
    }

    fun release() {
        stop()
    }

    // Absolute paths must exist on disk; anything else is treated as a URI.
    private fun isValidSource(source: String): Boolean {
        return if (source.startsWith("/")) File(source).exists() else true
    }
}
