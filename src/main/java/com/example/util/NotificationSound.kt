/*
 * Plays a chime for an order event and then a haptic pattern, choosing the sound from the event
 * type and whether the user is a courier. play sends the request through rawFor to playRaw and
 * then to vibrate, each of which catches its own exceptions. playRaw uses MediaPlayer on the alarm
 * stream and first raises the alarm volume to at least 60% of its maximum. The chime currently
 * playing is kept in currentPlayer under a lock on this object, so each new chime stops and
 * releases the previous one.
 */
package com.example.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import com.example.R

/**
 * Plays a dedicated chime for order events on the alarm stream, followed by a haptic pattern
 * (a stronger one for couriers, a lighter one for senders).
 */
object NotificationSound {
    private const val TAG = "NotificationSound"

    @Volatile private var current: Ringtone? = null
    /**
     * Read and written only inside synchronized(this). It is cleared either by the next playRaw
     * call or by the completion listener of the same instance.
     */
    @Volatile private var currentPlayer: MediaPlayer? = null

    // Haptic patterns: alternating wait/vibrate in milliseconds, as expected by VibrationEffect.
    private val COURIER_PATTERN = longArrayOf(0, 450, 150, 450, 150, 600, 550, 450, 150, 450, 150, 600, 550, 450, 150, 450, 150, 600)
    private val SENDER_PATTERN = longArrayOf(0, 350, 150, 500)

    // Picks the bundled chime for an event type; unknown types fall back to the courier or sender alert.
    private fun rawFor(type: String?, courier: Boolean): Int = when (type) {
        "CONFIRMED" -> R.raw.order_confirmed
        "ASSIGNED" -> if (courier) R.raw.courier_new_job else R.raw.order_accepted
        "DELIVERED" -> R.raw.order_delivered
        "MESSAGE" -> R.raw.message_ping
        else -> if (courier) R.raw.courier_new_job else R.raw.sender_alert
    }

    /**
     * Sound comes first and vibration second. A failure in one is caught and logged inside it, so
     * the other still runs.
     */
    fun play(context: Context, type: String? = null, courier: Boolean = false) {
        val appCtx = context.applicationContext
        playRaw(appCtx, rawFor(type, courier))
        vibrate(appCtx, courier)
    }

    private fun playRaw(context: Context, resId: Int) {
        // Chime on the alarm stream. Stop a previous one that may still be playing.
        try {
            // Stop and release run inside runCatching, so a player that is already released or in
            // a bad state cannot prevent the reference from being cleared.
            synchronized(this) {
                currentPlayer?.let {
                    runCatching {
                        if (it.isPlaying) it.stop()
                        it.release()
                    }
                }
                currentPlayer = null
            }
            val player = MediaPlayer()
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )

            // Make sure the alarm stream is audible enough to hear (at least 60% of max) so a phone
            // that's gone near-silent can't make the delivery alert inaudible.
            runCatching {
                val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                val current = am.getStreamVolume(AudioManager.STREAM_ALARM)
                // The value is truncated to an int. For example, a maximum of 7 gives 4.2, which
                // becomes 4: a volume of 3 is raised to 4, while a volume of 5 is left as it is.
                val target = (max * 0.6).toInt()
                if (current < target) {
                    am.setStreamVolume(AudioManager.STREAM_ALARM, target, 0)
                }
            }

            val afd = context.resources.openRawResourceFd(resId) ?: return
            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // setDataSource has already taken the descriptor at this point, so the resource file
            // can be closed before prepare.
            afd.close()
            player.setOnCompletionListener { mp ->
                mp.release()
                // The reference is cleared only if it still points to this player. A newer chime
                // may have replaced it in the meantime, and that one must stay tracked.
                synchronized(this) { if (currentPlayer === mp) currentPlayer = null }
            }
            player.setOnErrorListener { mp, _, _ ->
                mp.release()
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            player.prepare()
            player.start()
            // The player is recorded only after prepare and start succeed. If either throws, the
            // catch block logs the error and this player is never tracked.
            synchronized(this) { currentPlayer = player }
        } catch (e: Exception) {
            Log.w(TAG, "Could not play chime", e)
        }
    }

    /** Plays the system default notification tone, stopping a previous one first. */
    private fun playSystem(context: Context, courier: Boolean) {
        try {
            synchronized(this) { current?.let { runCatching { if (it.isPlaying) it.stop() } } ; current = null }
            val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ?: return
            val tone = RingtoneManager.getRingtone(context, uri) ?: return
            tone.audioAttributes = AudioAttributes.Builder()
                .setUsage(if (courier) AudioAttributes.USAGE_ALARM else AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            // isLooping can only be set from API 28, which is why the call is guarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) tone.isLooping = false
            tone.play()
            synchronized(this) { current = tone }
        } catch (e: Exception) {
            Log.w(TAG, "Could not play notification sound", e)
        }
    }

    private fun vibrate(context: Context, courier: Boolean) {
        try {
            val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            // The method returns quietly on devices without a vibrator.
            if (vibrator == null || !vibrator.hasVibrator()) return
            val pattern = if (courier) COURIER_PATTERN else SENDER_PATTERN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Odd indices are vibrate segments and get full amplitude 255, while even indices
                // are waits and get 0. For example, SENDER_PATTERN [0,350,150,500] gives
                // amplitudes [0,255,0,255]. A repeat index of -1 plays the pattern once.
                val amps = IntArray(pattern.size) { i -> if (i % 2 == 1) 255 else 0 }
                val effect = if (vibrator.hasAmplitudeControl()) {
                    VibrationEffect.createWaveform(pattern, amps, -1)
                } else {
                    VibrationEffect.createWaveform(pattern, -1)
                }
                // The alarm usage attributes are passed so that the vibration is classed with the
                // alarm-stream chime.
                vibrator.vibrate(effect, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(pattern, -1)
            }
        } catch (_: Exception) {
            // no vibrator or missing permission — ignore
        }
    }
}
