/*
 * Static wrapper for the API 31 setter that can require the user to unlock before the action runs.
 */
package app.notification

import android.app.Notification

/**
 * Sets the action field added in API 31.
 */
object ActionApi31Helper {
    @JvmStatic
    fun setAuthenticationRequired(actionBuilder: Notification.Action.Builder, authenticationRequired: Boolean) {
        actionBuilder.setAuthenticationRequired(authenticationRequired)
    }
}
