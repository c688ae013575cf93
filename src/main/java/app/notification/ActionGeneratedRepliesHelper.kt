/*
 * Static wrappers that let the system suggest replies for an action and set the notification's
 * reply history.
 */
package app.notification

import android.app.Notification

/**
 * Sets the generated-reply fields of an action and of a notification.
 */
object ActionGeneratedRepliesHelper {
    @JvmStatic
    fun setAllowGeneratedReplies(actionBuilder: Notification.Action.Builder, allowGeneratedReplies: Boolean) {
        actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies)
    }

    @JvmStatic
    fun setRemoteInputHistory(builder: Notification.Builder, text: Array<CharSequence>?) {
        // Each entry is one earlier reply; the array is passed on as given, null included.
        builder.setRemoteInputHistory(text)
    }
}
