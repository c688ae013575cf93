/*
 * Static wrappers for the large icon and for creating an action builder from a platform Icon.
 */
package app.notification

import android.app.Notification
import android.app.PendingIntent
import android.graphics.drawable.Icon

/**
 * Sets a notification's large icon and creates the builders of its actions.
 */
object ActionBuilderCompat {
    @JvmStatic
    fun setLargeIcon(builder: Notification.Builder, icon: Icon?) {
        builder.setLargeIcon(icon)
    }

    /**
     * This constructor takes a platform Icon, so an IconCompat must first be turned into one.
     */
    @JvmStatic
    fun createActionBuilder(icon: Icon?, title: CharSequence?, intent: PendingIntent?): Notification.Action.Builder =
        Notification.Action.Builder(icon, title, intent)
}
