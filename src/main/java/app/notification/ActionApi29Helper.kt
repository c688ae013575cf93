/*
 * Thin static wrappers for builder setters that exist only from API 29; each call goes straight to
 * the platform builder.
 */
package app.notification

import android.app.Notification

/**
 * Sets the action and notification fields added in API 29.
 */
object ActionApi29Helper {
    /**
     * On older devices these methods do not exist, so callers must keep their calls behind an SDK
     * check.
     */
    @JvmStatic
    fun setContextual(actionBuilder: Notification.Action.Builder, isContextual: Boolean) {
        actionBuilder.setContextual(isContextual)
    }

    @JvmStatic
    fun setAllowSystemGeneratedContextualActions(builder: Notification.Builder, allowed: Boolean) {
        builder.setAllowSystemGeneratedContextualActions(allowed)
    }

    @JvmStatic
    fun setBubbleMetadata(builder: Notification.Builder, data: Notification.BubbleMetadata?) {
        // A null metadata is passed on unchanged.
        builder.setBubbleMetadata(data)
    }
}
