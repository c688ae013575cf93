/*
 * Creates a notification builder bound to a channel and wraps setters for the fields that builder
 * gained in API 26.
 */
package app.notification

import android.app.Notification
import android.content.Context

/**
 * Creates the notification builder for a channel and sets the builder fields added in API 26.
 */
object NotificationBuilderFactory {
    /**
     * The builder is tied to the channel id; on API 26 and later a notification is shown only if
     * that channel exists.
     */
    @JvmStatic
    fun create(context: Context, channelId: String): Notification.Builder = Notification.Builder(context, channelId)

    @JvmStatic
    fun setBadgeIconType(builder: Notification.Builder, icon: Int) {
        // The value is one of the Notification BADGE_ICON constants.
        builder.setBadgeIconType(icon)
    }

    @JvmStatic
    fun setSettingsText(builder: Notification.Builder, text: CharSequence?) {
        builder.setSettingsText(text)
    }

    @JvmStatic
    fun setShortcutId(builder: Notification.Builder, shortcutId: String?) {
        builder.setShortcutId(shortcutId)
    }

    @JvmStatic
    fun setTimeoutAfter(builder: Notification.Builder, durationMs: Long) {
        // The notification is cancelled once durationMs milliseconds have passed, if it is still
        // showing.
        builder.setTimeoutAfter(durationMs)
    }

    @JvmStatic
    fun setGroupAlertBehavior(builder: Notification.Builder, groupAlertBehavior: Int) {
        // The value is one of the Notification GROUP_ALERT constants, which choose whether the
        // summary or the children sound.
        builder.setGroupAlertBehavior(groupAlertBehavior)
    }
}
