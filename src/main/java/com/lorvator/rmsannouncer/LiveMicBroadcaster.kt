/*
 * Streams the microphone straight to an audio output in real time, and only starts when a
 * Bluetooth output device is present. start builds a 16 kHz mono 16-bit recorder and a matching
 * streaming track, and can attach noise, echo and gain effects to the recorder's session. It then
 * launches an IO coroutine that copies each buffer from recorder to track and sends peak levels to
 * the main thread. stop releases everything, and the loop calls it itself when it ends. The
 * volatile running flag is shared between the caller's thread and the loop.
 */
package com.lorvator.rmsannouncer

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

class LiveMicBroadcaster(
    private val context: Context
) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var audioRecord: AudioRecord? = null
    private var audioTrack: AudioTrack? = null
    private var micJob: Job? = null
    @Volatile private var running = false
    private var noiseSuppressor: NoiseSuppressor? = null
    private var echoCanceler: AcousticEchoCanceler? = null
    private var autoGainControl: AutomaticGainControl? = null

    /**
     * Checks for an A2DP or SCO output. The BLE headset and speaker types are only compared on API
     * level S and later.
     */
    fun isBluetoothOutputConnected(): Boolean {
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { device ->
            device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            (device.type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                                    device.type == AudioDeviceInfo.TYPE_BLE_SPEAKER))
        }
    }

    /**
     * Returns true if the broadcast is running afterwards. It returns false when there is no
     * Bluetooth output, no usable buffer size, or the recorder fails to initialise. onLevel and
     * onStopped run on Dispatchers.Main.
     */
    fun start(
        scope: CoroutineScope,
        applyNoiseProcessing: Boolean,
        onLevel: (Float) -> Unit,
        onStopped: () -> Unit
    ): Boolean {
        // A repeat call keeps the existing loop, and the new callbacks are ignored.
        if (running) return true
        if (!isBluetoothOutputConnected()) return false

        val recordSampleRate = 16_000
        val channelIn = AudioFormat.CHANNEL_IN_MONO
        val channelOut = AudioFormat.CHANNEL_OUT_MONO
        val encoding = AudioFormat.ENCODING_PCM_16BIT

        val inputBuffer = AudioRecord.getMinBufferSize(recordSampleRate, channelIn, encoding)
        val outputBuffer = AudioTrack.getMinBufferSize(recordSampleRate, channelOut, encoding)
        // getMinBufferSize returns a negative error code when the format is unsupported.
        if (inputBuffer <= 0 || outputBuffer <= 0) return false

        val record = AudioRecord(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            recordSampleRate,
            channelIn,
            encoding,
            inputBuffer * 2
        )
        // The fields are not assigned yet, so stop() could not free this recorder and it is
        // released here.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }

        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(recordSampleRate)
                    .setEncoding(encoding)
                    .setChannelMask(channelOut)
                    .build()
            )
            .setBufferSizeInBytes(outputBuffer * 2)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()

        audioRecord = record
        audioTrack = track
        if (applyNoiseProcessing) {
            // Each create is wrapped because it may fail or return null on devices without the
            // effect. A missing effect stays null and stop() skips it.
            noiseSuppressor = runCatching { NoiseSuppressor.create(record.audioSessionId) }.getOrNull()?.apply { setEnabled(true) }
            echoCanceler = runCatching { AcousticEchoCanceler.create(record.audioSessionId) }.getOrNull()?.apply { setEnabled(true) }
            autoGainControl = runCatching { AutomaticGainControl.create(record.audioSessionId) }.getOrNull()?.apply { setEnabled(true) }
        }
        // Set before launching so the loop's first check passes.
        running = true
        record.startRecording()
        track.play()

        micJob = scope.launch(Dispatchers.IO) {
            // 1024 samples at 16 kHz is about 64 ms of audio per read.
            val buffer = ShortArray(1024)
            var loops = 0
            while (isActive && running) {
                val read = record.read(buffer, 0, buffer.size)
                // A read of zero or less, such as an error code, ends the loop.
                if (read <= 0) break
                track.write(buffer, 0, read)
                loops++
                // Report the peak level only on every fifth buffer
                if (loops % 5 == 0) {
                    // For example, a peak of 16384 gives about 0.5. A sample of -32768 gives
                    // 32768/32767, slightly over 1, which coerceIn clamps to 1.
                    val peak = buffer.take(read).maxOfOrNull { abs(it.toInt()) } ?: 0
                    val level = (peak / Short.MAX_VALUE.toFloat()).coerceIn(0f, 1f)
                    withContext(Dispatchers.Main) { onLevel(level) }
                }
            }
            // If an outside stop() has cancelled the job, withContext throws here, so onStopped
            // and the following stop() run only when the loop ends by itself.
            withContext(Dispatchers.Main) { onStopped() }
            stop()
        }

        return true
    }

    /**
     * Cancels the loop before releasing. Each field is nulled after release, so repeated calls do
     * nothing.
     */
    fun stop() {
        running = false
        micJob?.cancel()
        micJob = null

        audioRecord?.run {
            // Wrapped so that a failure here does not keep the track and effects from being
            // released.
            runCatching {
                if (recordingState == AudioRecord.RECORDSTATE_RECORDING) stop()
                release()
            }
        }
        audioRecord = null

        audioTrack?.run {
            runCatching {
                if (playState == AudioTrack.PLAYSTATE_PLAYING) stop()
                // Discards audio that was queued but not yet played.
                flush()
                release()
            }
        }
        audioTrack = null

        noiseSuppressor?.run {
            runCatching {
                setEnabled(false)
                release()
            }
        }
        echoCanceler?.run {
            runCatching {
                setEnabled(false)
                release()
            }
        }
        autoGainControl?.run {
            runCatching {
                setEnabled(false)
                release()
            }
        }
        noiseSuppressor = null
        echoCanceler = null
        autoGainControl = null
    }

    fun release() = stop()

    companion object {
        // Counts the available effect types: 3 gives "Supported", 1 or 2 gives "Limited", and 0
        // gives "Not Supported".
        fun processingSupportLabel(): String {
            val availableCount = listOf(
                NoiseSuppressor.isAvailable(),
                AcousticEchoCanceler.isAvailable(),
                AutomaticGainControl.isAvailable()
            ).count { it }

            return when (availableCount) {
                3 -> "Supported"
                1, 2 -> "Limited"
                else -> "Not Supported"
            }
        }
    }
}
