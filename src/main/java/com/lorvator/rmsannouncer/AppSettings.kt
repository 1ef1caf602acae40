/*
 * Stores app preferences in one private SharedPreferences file. These are the theme, default
 * repeat count, optional prefix, suffix and end-tune audio paths, flags for scheduled auto-play,
 * initial refresh and live-mic noise cancellation, and per-day played markers. Each setter writes
 * asynchronously with apply(), and each getter supplies a default when its key is absent.
 */
package com.lorvator.rmsannouncer

import android.content.Context

class AppSettings(context: Context) {
    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun themeMode(): ThemeMode {
        // A missing key yields SYSTEM's value; orEmpty covers a null result before fromValue maps
        // it.
        val saved = prefs.getString(KEY_THEME, ThemeMode.SYSTEM.value)
        return ThemeMode.fromValue(saved.orEmpty())
    }

    fun setThemeMode(mode: ThemeMode) {
        prefs.edit().putString(KEY_THEME, mode.value).apply()
    }

    fun defaultRepeatCount(): Int {
        // Clamped on both read and write, so a stored value below 1 still reads as 1.
        return prefs.getInt(KEY_DEFAULT_REPEAT, 1).coerceAtLeast(1)
    }

    fun setDefaultRepeatCount(value: Int) {
        prefs.edit().putInt(KEY_DEFAULT_REPEAT, value.coerceAtLeast(1)).apply()
    }

    /**
     * An empty string means no path is set; the clear methods remove the key, so these getters
     * return "" again, which AppPlayer treats as blank and skips.
     */
    fun prefixMp3Path(): String = prefs.getString(KEY_PREFIX_MP3_PATH, "").orEmpty()

    fun suffixMp3Path(): String = prefs.getString(KEY_SUFFIX_MP3_PATH, "").orEmpty()

    fun endTuneMp3Path(): String = prefs.getString(KEY_END_TUNE_MP3_PATH, "").orEmpty()

    fun setPrefixMp3Path(path: String) {
        prefs.edit().putString(KEY_PREFIX_MP3_PATH, path).apply()
    }

    fun setSuffixMp3Path(path: String) {
        prefs.edit().putString(KEY_SUFFIX_MP3_PATH, path).apply()
    }

    fun setEndTuneMp3Path(path: String) {
        prefs.edit().putString(KEY_END_TUNE_MP3_PATH, path).apply()
    }

    fun clearPrefixMp3Path() {
        prefs.edit().remove(KEY_PREFIX_MP3_PATH).apply()
    }

    fun clearSuffixMp3Path() {
        prefs.edit().remove(KEY_SUFFIX_MP3_PATH).apply()
    }

    fun clearEndTuneMp3Path() {
        prefs.edit().remove(KEY_END_TUNE_MP3_PATH).apply()
    }

    /**
     * Off until explicitly enabled.
     */
    fun autoPlayScheduledEnabled(): Boolean = prefs.getBoolean(KEY_AUTO_PLAY_SCHEDULED, false)

    fun setAutoPlayScheduledEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_PLAY_SCHEDULED, enabled).apply()
    }

    fun wasPlayedToday(announcementKey: String, dayKey: String): Boolean {
        // The key combines day and announcement, e.g. dayKey "d1" and announcementKey "k" give
        // "played_d1_k"; nothing in this class removes old days' keys.
        return prefs.getBoolean("played_${dayKey}_$announcementKey", false)
    }

    fun markPlayedToday(announcementKey: String, dayKey: String) {
        prefs.edit().putBoolean("played_${dayKey}_$announcementKey", true).apply()
    }

    fun initialAutoRefreshDone(): Boolean {
        return prefs.getBoolean(KEY_INITIAL_AUTO_REFRESH_DONE, false)
    }

    fun setInitialAutoRefreshDone(done: Boolean) {
        prefs.edit().putBoolean(KEY_INITIAL_AUTO_REFRESH_DONE, done).apply()
    }

    fun liveMicNoiseCancellationEnabled(): Boolean {
        // Defaults to enabled when never set.
        return prefs.getBoolean(KEY_LIVE_MIC_NOISE_CANCELLATION, true)
    }

    fun setLiveMicNoiseCancellationEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_LIVE_MIC_NOISE_CANCELLATION, enabled).apply()
    }

    companion object {
        private const val PREF_NAME = "rms_settings"
        private const val KEY_THEME = "theme_mode"
        private const val KEY_DEFAULT_REPEAT = "default_repeat_count"
        private const val KEY_PREFIX_MP3_PATH = "prefix_mp3_path"
        private const val KEY_SUFFIX_MP3_PATH = "suffix_mp3_path"
        private const val KEY_END_TUNE_MP3_PATH = "end_tune_mp3_path"
        private const val KEY_AUTO_PLAY_SCHEDULED = "auto_play_scheduled"
        private const val KEY_INITIAL_AUTO_REFRESH_DONE = "initial_auto_refresh_done"
        private const val KEY_LIVE_MIC_NOISE_CANCELLATION = "live_mic_noise_cancellation"
    }
}
