/*
 * Static pass-through calls for building actions, adding them to a notification and setting its
 * group fields.
 */
package app.notification

import android.app.Notification
import android.os.Bundle

/**
 * Adds actions to a notification builder and sets its grouping fields.
 */
object NotificationBuilderCompat {
    @JvmStatic
    fun addExtras(actionBuilder: Notification.Action.Builder, extras: Bundle) {
        // The bundle's entries are merged into the action's extras.
        actionBuilder.addExtras(extras)
    }

    @JvmStatic
    fun addAction(builder: Notification.Builder, action: Notification.Action) {
        // Actions are appended, so the order of calls is the order in which the actions are shown.
        builder.addAction(action)
    }

    @JvmStatic
    fun build(actionBuilder: Notification.Action.Builder): Notification.Action = actionBuilder.build()

    @JvmStatic
    fun setLocalOnly(builder: Notification.Builder, localOnly: Boolean) {
        // A local-only notification is not bridged to other devices.
        builder.setLocalOnly(localOnly)
    }

    @JvmStatic
    fun setGroup(builder: Notification.Builder, groupKey: String?) {
        builder.setGroup(groupKey)
    }

    @JvmStatic
    fun setSortKey(builder: Notification.Builder, sortKey: String?) {
        // The sort key orders notifications within their group.
        builder.setSortKey(sortKey)
    }

    @JvmStatic
    fun setGroupSummary(builder: Notification.Builder, isGroupSummary: Boolean) {
        // Marks this notification as the summary of its group.
        builder.setGroupSummary(isGroupSummary)
    }
}
