package com.example.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.R

/**
 * Posts local notifications for order events.
 *
 * On API 26+ sound and vibration are configured per channel; on older versions we set them on the builder.
 */
object Notifier {

    // Channels can't be modified after creation on Android 8+, so the ids carry a version suffix.
    const val COURIER_CHANNEL = "delivro_courier_alerts_v4"
    const val SENDER_CHANNEL = "delivro_sender_alerts_v4"
    const val CONFIRMED_CHANNEL = "delivro_order_confirmed_v4"
    const val ACCEPTED_CHANNEL = "delivro_order_accepted_v4"
    const val DELIVERED_CHANNEL = "delivro_order_delivered_v4"
    const val MESSAGE_CHANNEL = "delivro_message_v4"

    /**
     * Next id for notify(). It stays within 7000..7999.
     */
    private var rollingId = 7000

    // Fixed ids for the recurring "you have pending orders" reminders, so the system just updates
    // that entry (reposting with the same id REPLACES it — no duplicates) instead of stacking one
    // per ping.
    private const val ID_COURIER_PENDING = 5001
    private const val ID_SENDER_PENDING_BASE = 6000

    // Two vibration patterns: one strong for the courier (new jobs!), one lighter for the sender.
    // Pattern = [wait, vibrate, wait, vibrate, ...] in ms. They drive each channel's vibration and
    // also force haptics on API < 26.
    private val COURIER_VIBRATION = longArrayOf(0, 450, 150, 450, 150, 600, 550, 450, 150, 450, 150, 600, 550, 450, 150, 450, 150, 600)
    private val SENDER_VIBRATION = longArrayOf(0, 350, 150, 500)

    /** A `android.resource://` URI for one of our bundled `res/raw` sounds. */
    private fun rawUri(context: Context, resId: Int): Uri =
        Uri.parse("android.resource://${context.packageName}/$resId")

    /**
     * Every channel uses alarm usage, the sender and message channels included.
     */
    private fun notifAttrs(): AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()

    /** Map an order event type to its dedicated channel id (null = no dedicated channel). */
    private fun eventChannel(type: String?): String? = when (type) {
        "CONFIRMED" -> CONFIRMED_CHANNEL
        "ASSIGNED" -> ACCEPTED_CHANNEL
        "DELIVERED" -> DELIVERED_CHANNEL
        "MESSAGE" -> MESSAGE_CHANNEL
        else -> null
    }

    /**
     * Creates the notification channels once.
     *
     * Each channel carries its OWN distinct tone (bundled res/raw) plus a vibration pattern, so every
     * notification is actually audible. The courier channel uses IMPORTANCE_HIGH + bypass-DND and
     * its own bundled tone so a new job can break through Do-Not-Disturb.
     *
     * Because Android channels can't be modified after creation, every sound/attribute change bumps a
     * channel version suffix — older versions are deleted so the new config takes effect.
     */
    fun ensureChannels(context: Context) {
        // Below API 26 there are no channels. build() sets sound and vibration on the builder
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Drop channels from older versions so their settings don't linger.
        val stale = listOf(
            "delivro_courier_alerts", "delivro_courier_alerts_v2", "delivro_sender_alerts",
            "delivro_order_confirmed", "delivro_order_accepted", "delivro_order_delivered",
            "delivro_courier_alerts_v3", "delivro_sender_alerts_v3",
            "delivro_order_confirmed_v3", "delivro_order_accepted_v3", "delivro_order_delivered_v3",
            "delivro_message_v3"
        )
        // Deleting an id that was never created does nothing. runCatching keeps one failure from
        // stopping the rest of the cleanup.
        for (id in stale) runCatching { manager.deleteNotificationChannel(id) }

        // Courier: loud alarm tone + strong vibration + bypass DND.
        if (manager.getNotificationChannel(COURIER_CHANNEL) == null) {
            NotificationChannel(
                COURIER_CHANNEL,
                "Nouvelles courses (livreur)",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Sonnerie forte pour les nouvelles courses, meme en silencieux."
                enableVibration(true)
                vibrationPattern = COURIER_VIBRATION
                enableLights(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setBypassDnd(true)
                // The bundled courier tone with alarm attributes. It is fixed once the channel
                // exists, which is why a change needs a new id suffix.
                setSound(rawUri(context, R.raw.courier_new_job), notifAttrs())
            }.also { manager.createNotificationChannel(it) }
        }

        // Generic sender fallback.
        if (manager.getNotificationChannel(SENDER_CHANNEL) == null) {
            NotificationChannel(
                SENDER_CHANNEL,
                "Suivi de vos envois",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Acceptation, en route, livre, annule."
                enableVibration(true)
                vibrationPattern = SENDER_VIBRATION
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setSound(rawUri(context, R.raw.sender_alert), notifAttrs())
            }.also { manager.createNotificationChannel(it) }
        }

        // Messages between sender and courier — own distinct tone.
        if (manager.getNotificationChannel(MESSAGE_CHANNEL) == null) {
            NotificationChannel(
                MESSAGE_CHANNEL,
                "Messages",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Messages entre expediteur et livreur."
                enableVibration(true)
                vibrationPattern = SENDER_VIBRATION
                setSound(rawUri(context, R.raw.message_ping), notifAttrs())
            }.also { manager.createNotificationChannel(it) }
        }

        /** A per-event sender channel: its constant id, the user-visible name, and its bundled sound. */
        data class Ev(val id: String, val name: String, val raw: Int)

        // Sender per-event channels — each its own tone + vibration so a glance can tell them apart.
        listOf(
            Ev(CONFIRMED_CHANNEL, "Order confirmed", R.raw.order_confirmed),
            Ev(ACCEPTED_CHANNEL, "Order accepted", R.raw.order_accepted),
            Ev(DELIVERED_CHANNEL, "Order delivered", R.raw.order_delivered)
        ).forEach { ev ->
            if (manager.getNotificationChannel(ev.id) == null) {
                NotificationChannel(ev.id, ev.name, NotificationManager.IMPORTANCE_HIGH).apply {
                    // Strips the leading "Order ", so "Order delivered" reads "Sound for when an
                    // order is delivered."
                    description = "Sound for when an order is ${ev.name.removePrefix("Order ")}."
                    enableVibration(true)
                    vibrationPattern = SENDER_VIBRATION
                    setSound(rawUri(context, ev.raw), notifAttrs())
                }.also { manager.createNotificationChannel(it) }
            }
        }
    }

    /** Whether we can post a notification (Android 13+ asks for POST_NOTIFICATIONS at runtime). */
    private fun canPost(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        } else true
    }

    /** Builds a notification routed to the right channel for [type], or the courier/sender fallback. */
    private fun build(context: Context, title: String, message: String, courier: Boolean, type: String?): NotificationCompat.Builder {
        // Tapping the notification opens the app.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP }
            ?: Intent()
        // Distinct request codes keep the courier and sender PendingIntents apart, so
        // FLAG_UPDATE_CURRENT on one never rewrites the other.
        val pending = PendingIntent.getActivity(
            context, if (courier) 1 else 2, launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // A known event type takes precedence over the courier flag. A courier's ASSIGNED
        // notification goes to the accepted channel, not the bypass-DND courier channel.
        val channelId = eventChannel(type) ?: if (courier) COURIER_CHANNEL else SENDER_CHANNEL
        val base = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            // High priority is what lets the banner appear on its own.
            .setPriority(if (courier) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(pending)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Pre-O has no channels, so set the per-event tone + vibration on the builder directly.
            val rawRes = when (type) {
                "CONFIRMED" -> R.raw.order_confirmed
                "ASSIGNED" -> R.raw.order_accepted
                "DELIVERED" -> R.raw.order_delivered
                else -> 0
            }
            // 0 means no per-event tone. MESSAGE and unknown types are not mapped here and fall
            // through to the default notification tone.
            if (rawRes != 0) {
                base.setSound(rawUri(context, rawRes))
                base.setVibrate(SENDER_VIBRATION)
            } else if (courier) {
                // The courier sound plays on the alarm stream, matching the alarm usage of the
                // courier channel on newer versions.
                base.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_ALARM)
                base.setVibrate(COURIER_VIBRATION)
            } else {
                base.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                base.setVibrate(SENDER_VIBRATION)
            }
        }
        return base
    }

    /**
     * Posts a notification for a relevant event.
     *
     * Events with a known [type] go to their own channel (confirmed / accepted / delivered / message)
     * so each has its own distinct tone. Otherwise couriers get the loud bypass-DND channel and
     * senders the generic one. A different notification id per call stacks several at once.
     */
    fun notify(context: Context, title: String, message: String, courier: Boolean, type: String? = null) {
        val appCtx = context.applicationContext
        // Channels are ensured before the permission check, so they exist even while posting is
        // denied. Each one is created only when missing.
        ensureChannels(appCtx)
        // Without permission the call returns silently and nothing is posted.
        if (!canPost(appCtx)) return

        try {
            NotificationManagerCompat.from(appCtx).notify(rollingId++, build(appCtx, title, message, courier, type).build())
            // Ids run 7000..7999. After 7999 is used the counter becomes 8000 and resets to 7000.
            // Once 1000 notifications have been posted, the oldest id is reused and that entry is
            // replaced if it is still shown.
            if (rollingId > 7999) rollingId = 7000
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted — ignore.
        }
    }

    /**
     * One recurring courier reminder. Reposts under a FIXED id, so it updates in place — never a
     * second entry. Sound/vibration match a normal courier notification.
     */
    fun remindCourierPending(context: Context, title: String, message: String) {
        val appCtx = context.applicationContext
        ensureChannels(appCtx)
        if (!canPost(appCtx)) return
        try {
            // Fixed id: each call replaces the previous courier reminder instead of adding
            // another.
            NotificationManagerCompat.from(appCtx).notify(ID_COURIER_PENDING, build(appCtx, title, message, true, null).build())
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted — ignore.
        }
    }

    /**
     * One recurring sender reminder per order. Reposts under a FIXED id (derived from [orderKey]), so
     * it updates in place — never a second entry. Sound/vibration match a normal sender notification.
     */
    fun remindSenderPending(context: Context, orderKey: Int, title: String, message: String) {
        val appCtx = context.applicationContext
        ensureChannels(appCtx)
        if (!canPost(appCtx)) return
        try {
            // Only the low 10 bits of orderKey are used, wrapped below 1000, giving ids 6000..6999
            // so they stay clear of the rolling 7000..7999 range. For example,
            // orderKey 1500 gives 1500 and 1023 = 476, so id 6476. Keys that match in those bits,
            // such as 476 and 1500, share one entry and replace each other. Negative keys also
            // land in this range.
            NotificationManagerCompat.from(appCtx).notify(ID_SENDER_PENDING_BASE + ((orderKey and 0x3FF) % 1000), build(appCtx, title, message, false, null).build())
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted — ignore.
        }
    }
}
