/*
 * Plain holder of one action's data, with public fields that callers set before a notification is
 * built.
 */
package app.notification

import android.app.PendingIntent
import android.os.Bundle
import androidx.core.graphics.drawable.IconCompat

/**
 * One notification action: its title and intent, and the icon and flags that buildNotification reads.
 */
class NotificationAction(
    @JvmField val title: CharSequence?,
    @JvmField val actionIntent: PendingIntent?,
) {
    /**
     * A ready icon object, kept apart from iconResId.
     */
    @JvmField
    var icon: IconCompat? = null

    /** A drawable resource id for the icon, 0 for none. */
    @JvmField
    var iconResId: Int = 0

    @JvmField
    var extras: Bundle? = null

    /**
     * Whether the system may offer generated replies for this action.
     */
    @JvmField
    var allowGeneratedReplies: Boolean = false

    /**
     * Whether running the action opens a user interface.
     */
    @JvmField
    var showsUserInterface: Boolean = false
}
