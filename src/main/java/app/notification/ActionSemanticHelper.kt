/*
 * Static wrapper for the API 28 semantic-action setter.
 */
package app.notification

import android.app.Notification

/**
 * Sets an action's semantic action, from API 28.
 */
object ActionSemanticHelper {
    @JvmStatic
    fun setSemanticAction(actionBuilder: Notification.Action.Builder, semanticAction: Int) {
        actionBuilder.setSemanticAction(semanticAction)
    }
}
