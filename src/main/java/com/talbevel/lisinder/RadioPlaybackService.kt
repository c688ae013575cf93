/*
 * Runs radio playback as a foreground service driven by two intent actions. ACTION_PLAY ensures
 * the notification channel exists, goes foreground, takes a partial wake lock and a
 * high-performance Wi‑Fi lock, then prepares a MediaPlayer asynchronously; ACTION_STOP tears that
 * down. The player and both locks are shared state emptied by releaseResources, and stopPlayback
 * also clears the companion running flag, leaves the foreground and stops the service. Prepared
 * and error callbacks go to listener objects that receive this service, and the widget is
 * refreshed after each start and stop.
 */
package com.talbevel.lisinder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.text.TextUtils
import android.util.ArraySet
import android.util.Log
import androidx.core.graphics.drawable.IconCompat
import app.graphics.IconCompatHelper
import app.netproxy.PlaybackErrorListener
import app.netproxy.PlaybackPreparedListener
import app.notification.ActionApi29Helper
import app.notification.ActionApi31Helper
import app.notification.ActionBuilderCompat
import app.notification.ActionGeneratedRepliesHelper
import app.notification.ActionSemanticHelper
import app.notification.NotificationAction
import app.notification.NotificationAttributesHelper
import app.notification.NotificationBuilderCompat
import app.notification.NotificationBuilderFactory
import app.support.RemoteInputHelper
import app.support.WidgetUpdater

/**
 * Service de premier plan qui lit le flux radio et garde les verrous de veille et Wi‑Fi pendant la lecture.
 * [START_NOT_STICKY] : le service n'est pas relancé par le système après un arrêt.
 */
class RadioPlaybackService : Service() {
    /**
     * Not reference-counted, so a single release in releaseResources frees it however often
     * acquire ran.
     */
    @JvmField
    var wakeLock: PowerManager.WakeLock? = null
    @JvmField
    var wifiLock: WifiManager.WifiLock? = null
    /**
     * A non-null player means a PLAY is already in progress; onStartCommand uses this to ignore
     * repeats.
     */
    @JvmField
    var mediaPlayer: MediaPlayer? = null

    /**
     * Binding is not supported, so clients can only drive the service through start intents.
     */
    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Frees the player and locks whenever the service is destroyed, not only through ACTION_STOP.
     */
    override fun onDestroy() {
        releaseResources()
        super.onDestroy()
    }

    /**
     * A null or unknown action does nothing and still returns START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_STOP -> stopPlayback()
            ACTION_PLAY -> {
                // Ignoring a second PLAY avoids creating a second player and a second set of locks
                // over the current ones.
                if (mediaPlayer != null) return START_NOT_STICKY
                val nm = getSystemService(NotificationManager::class.java)
                // The channel is created only when missing, before startForeground posts a
                // notification on it.
                nm.getNotificationChannel(CHANNEL_ID)
                    ?: run {
                        val ch = NotificationChannel(
                            CHANNEL_ID,
                            getString(R.string.radio_channel_name),
                            NotificationManager.IMPORTANCE_LOW,
                        )
                        nm.createNotificationChannel(ch)
                    }
                // Built with playing = true, so the notification text is the stop prompt.
                startForeground(NOTIFICATION_ID, buildNotification(playing = true))
                val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
                // A partial wake lock keeps the CPU running with the screen off; acquire has no
                // timeout, so it stays held until releaseResources.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "${packageName}:radioPlayback").apply {
                    setReferenceCounted(false)
                    acquire()
                }
                // WIFI_MODE_FULL_HIGH_PERF keeps the Wi‑Fi radio at full performance while the
                // stream downloads.
                val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                wifiLock =
                    wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "${packageName}:radioWifi").apply {
                        setReferenceCounted(false)
                        acquire()
                    }
                mediaPlayer = MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build(),
                    )
                    // Both listeners are handed this service so their callbacks can act on it
                    // after preparation or on a player error.
                    setOnPreparedListener(PlaybackPreparedListener(this@RadioPlaybackService))
                    setOnErrorListener(PlaybackErrorListener(this@RadioPlaybackService))
                    // prepareAsync returns at once and readiness arrives later through the
                    // prepared listener. If either call throws, the failure is logged and
                    // stopPlayback drops the locks and leaves the foreground.
                    try {
                        setDataSource("https://stream.example/_radio/station.mp3")
                        prepareAsync()
                    } catch (e: Exception) {
                        Log.w("RadioPlaybackService", "setDataSource failed: ${e.message}")
                        stopPlayback()
                    }
                }
                // Runs right after the start request, before preparation has finished.
                WidgetUpdater.update(this)
            }
        }
        return START_NOT_STICKY
    }

    /**
     * stop can throw when the player never reached a started or prepared state, so it is swallowed
     * and release still runs. Every field is nulled afterwards and isHeld guards the lock
     * releases, so a second call, as from stopPlayback followed by onDestroy, finds nothing left
     * to free.
     */
    fun releaseResources() {
        mediaPlayer?.let { mp ->
            try {
                mp.stop()
            } catch (_: Throwable) {
            }
            mp.release()
        }
        mediaPlayer = null
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
        wifiLock?.takeIf { it.isHeld }?.release()
        wifiLock = null
    }

    /**
     * Resources are freed first, then running is cleared, then the notification is removed and the
     * service stopped; the widget update comes last, after running is false.
     */
    fun stopPlayback() {
        releaseResources()
        running = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        WidgetUpdater.update(this)
    }

    /**
     * Returns an ongoing notification with the app name as title, a prompt chosen by playing, a
     * tap intent that opens MainActivity with the radio-tab extra, and one Stop action. A fresh
     * Notification supplies default values that are copied onto the channel builder field by
     * field, and each optional feature is set explicitly through compat helpers.
     */
    fun buildNotification(playing: Boolean): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated builds update the same pending
        // intent instead of adding new ones, and FLAG_IMMUTABLE stops the receiver from altering
        // it.
        val stopPi = PendingIntent.getService(
            this,
            0,
            Intent(this, RadioPlaybackService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val openPi = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).apply {
                putExtra("com.talbevel.lisinder.EXTRA_OPEN_RADIO_TAB", true)
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val actions = ArrayList<NotificationAction>()
        val persons = ArrayList<Any?>()
        val invisibleActions = ArrayList<NotificationAction>()
        // base is used only as a source of defaults (icon level, sound, lights, vibrate, delete
        // intent) for the builder calls below.
        val base = Notification()
        base.`when` = System.currentTimeMillis()
        base.audioStreamType = Notification.STREAM_DEFAULT
        var people = ArrayList<String>()
        base.icon = R.drawable.ic_radio
        // Title and text are cut to 5120 characters
        val titleText = getString(R.string.app_name)
        // Example: a 6000-character title keeps its first 5120 characters; a 20-character one
        // passes unchanged.
        val title: CharSequence = if (titleText.length > 5120) titleText.subSequence(0, 5120) else titleText
        // playing = true picks the stop prompt, false the play prompt.
        val bodyText = getString(if (playing) R.string.radio_notification_stop else R.string.radio_notification_play)
        val text: CharSequence = if (bodyText.length > 5120) bodyText.subSequence(0, 5120) else bodyText
        // The flag is read back below, so setOngoing receives true.
        base.flags = base.flags or Notification.FLAG_ONGOING_EVENT
        actions.add(NotificationAction(getString(R.string.radio_action_stop), stopPi))
        val extras = Bundle()
        val builder = NotificationBuilderFactory.create(this, CHANNEL_ID)
        // Each flag test turns base.flags into a boolean. Only FLAG_ONGOING_EVENT is set, so
        // only-alert-once, auto-cancel and the full-screen high-priority value come out false.
        builder.setWhen(base.`when`).setSmallIcon(base.icon, base.iconLevel)
            .setContent(base.contentView).setTicker(base.tickerText, null)
            .setVibrate(base.vibrate)
            .setLights(base.ledARGB, base.ledOnMS, base.ledOffMS)
            .setOngoing((base.flags and Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((base.flags and Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((base.flags and Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(base.defaults)
            .setContentTitle(title).setContentText(text).setContentInfo(null).setContentIntent(openPi)
            .setDeleteIntent(base.deleteIntent)
            .setFullScreenIntent(null, (base.flags and Notification.FLAG_HIGH_PRIORITY) != 0)
            .setNumber(0).setProgress(0, 0, false)
        ActionBuilderCompat.setLargeIcon(builder, null)
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT)
        // The list holds only the Stop action. An icon missing from an action is built from
        // iconResId, and a zero id leaves the action without an icon.
        for (action in actions) {
            if (action.icon == null) {
                val resId = action.iconResId
                if (resId != 0) {
                    action.icon = IconCompat.createWithResource(null, "", resId)
                }
            }
            val icon = action.icon
            val actionBuilder = ActionBuilderCompat.createActionBuilder(
                if (icon != null) IconCompatHelper.toIcon(icon, null) else null,
                action.title,
                action.actionIntent,
            )
            val sourceExtras = action.extras
            // Copying the extras keeps the flags added below out of the action's own bundle.
            val actionExtras = if (sourceExtras != null) Bundle(sourceExtras) else Bundle()
            val allowGeneratedReplies = action.allowGeneratedReplies
            // Each flag goes into the extras under an android.support key and, where the API level
            // allows, onto the platform action builder: semantic action from P, contextual from Q,
            // authentication from S.
            actionExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies)
            ActionGeneratedRepliesHelper.setAllowGeneratedReplies(actionBuilder, allowGeneratedReplies)
            actionExtras.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ActionSemanticHelper.setSemanticAction(actionBuilder, Notification.Action.SEMANTIC_ACTION_NONE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActionApi29Helper.setContextual(actionBuilder, false)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActionApi31Helper.setAuthenticationRequired(actionBuilder, false)
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface)
            // The extras and the finished action are attached only after all flags are set, so the
            // built action carries them.
            NotificationBuilderCompat.addExtras(actionBuilder, actionExtras)
            NotificationBuilderCompat.addAction(builder, NotificationBuilderCompat.build(actionBuilder))
        }
        // The remaining builder fields get explicit defaults: no group or sort key, not a summary,
        // no category, default color, private visibility, no public version.
        builder.setShowWhen(true)
        NotificationBuilderCompat.setLocalOnly(builder, false)
        NotificationBuilderCompat.setGroup(builder, null)
        NotificationBuilderCompat.setSortKey(builder, null)
        NotificationBuilderCompat.setGroupSummary(builder, false)
        NotificationAttributesHelper.setCategory(builder, null)
        NotificationAttributesHelper.setColor(builder, Notification.COLOR_DEFAULT)
        NotificationAttributesHelper.setVisibility(builder, Notification.VISIBILITY_PRIVATE)
        NotificationAttributesHelper.setPublicVersion(builder, null)
        NotificationAttributesHelper.setSound(builder, base.sound, base.audioAttributes)
        // Below P, person names and the people list are merged through an ArraySet, which drops
        // duplicates, before being added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val personNames = ArrayList<String>(persons.size)
            val iterator = persons.iterator()
            if (iterator.hasNext()) {
                RemoteInputHelper.failCast(iterator.next())
                throw NullPointerException()
            }
            val merged = ArraySet<String>(people.size + personNames.size)
            merged.addAll(personNames)
            merged.addAll(people)
            people = ArrayList(merged)
        }
        // Each name is added through addPerson; an empty list adds nothing.
        if (people.isNotEmpty()) {
            val iterator = people.iterator()
            while (iterator.hasNext()) {
                NotificationAttributesHelper.addPerson(builder, iterator.next())
            }
        }
        val builderExtras: Bundle?
        if (invisibleActions.size > 0) {
            builderExtras = Bundle()
            val carExtensions = builderExtras.getBundle("android.car.EXTENSIONS") ?: Bundle()
            val carExtensionsCopy = Bundle(carExtensions)
            val actionsBundle = Bundle()
            for (index in 0 until invisibleActions.size) {
                val key = index.toString()
                val action = invisibleActions[index]
                val actionBundle = Bundle()
                if (action.icon == null) {
                    val resId = action.iconResId
                    if (resId != 0) {
                        action.icon = IconCompat.createWithResource(null, "", resId)
                    }
                }
                val icon = action.icon
                val iconId = if (icon != null) icon.resId else 0
                actionBundle.putInt("icon", iconId)
                actionBundle.putCharSequence("title", action.title)
                actionBundle.putParcelable("actionIntent", action.actionIntent)
                val sourceExtras = action.extras
                val actionExtras = if (sourceExtras != null) Bundle(sourceExtras) else Bundle()
                actionExtras.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies)
                actionBundle.putBundle("extras", actionExtras)
                actionBundle.putParcelableArray("remoteInputs", null)
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface)
                actionBundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE)
                actionsBundle.putBundle(key, actionBundle)
            }
            carExtensions.putBundle("invisible_actions", actionsBundle)
            carExtensionsCopy.putBundle("invisible_actions", actionsBundle)
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensions)
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy)
        } else {
            builderExtras = null
        }
        // builderExtras is null when there are no invisible actions.
        builder.setExtras(builderExtras)
        ActionGeneratedRepliesHelper.setRemoteInputHistory(builder, null)
        NotificationBuilderFactory.setBadgeIconType(builder, Notification.BADGE_ICON_NONE)
        NotificationBuilderFactory.setSettingsText(builder, null)
        NotificationBuilderFactory.setShortcutId(builder, null)
        NotificationBuilderFactory.setTimeoutAfter(builder, 0L)
        NotificationBuilderFactory.setGroupAlertBehavior(builder, Notification.GROUP_ALERT_ALL)
        // With a channel, sound, lights and vibration come from the channel
        if (!TextUtils.isEmpty(CHANNEL_ID)) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val iterator = persons.iterator()
            if (iterator.hasNext()) {
                RemoteInputHelper.failCast(iterator.next())
                throw NullPointerException()
            }
        }
        // From Q, system-generated contextual actions are allowed and no bubble metadata is
        // attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActionApi29Helper.setAllowSystemGeneratedContextualActions(builder, true)
            ActionApi29Helper.setBubbleMetadata(builder, null)
        }
        return builder.build()
    }

    /**
     * The two action strings are what onStartCommand dispatches on. NOTIFICATION_ID is the id
     * startForeground posts under.
     */
    companion object {
        const val ACTION_PLAY = "com.talbevel.lisinder.radio.PLAY"
        const val ACTION_STOP = "com.talbevel.lisinder.radio.STOP"
        private const val CHANNEL_ID = "radio_playback"
        private const val NOTIFICATION_ID = 42

        /**
         * Volatile, so a write from stopPlayback is visible to readers on other threads; within
         * this class it is only ever set to false.
         */
        @Volatile
        @JvmField
        var running: Boolean = false
    }
}
