package app.notification

import android.app.Notification
import android.media.AudioAttributes
import android.net.Uri

/**
 * Sets how a notification is presented: category, colour, visibility, sound and people.
 */
object NotificationAttributesHelper {
    /**
     * Static pass-through setters for a notification's presentation; every call writes one field
     * of the builder handed in and returns nothing.
     */
    @JvmStatic
    fun setCategory(builder: Notification.Builder, category: String?) {
        builder.setCategory(category)
    }

    @JvmStatic
    fun setColor(builder: Notification.Builder, argb: Int) {
        // The colour is a packed ARGB int, alpha in the top byte.
        builder.setColor(argb)
    }

    @JvmStatic
    fun setVisibility(builder: Notification.Builder, visibility: Int) {
        // The value is one of the Notification VISIBILITY constants.
        builder.setVisibility(visibility)
    }

    @JvmStatic
    fun setPublicVersion(builder: Notification.Builder, notification: Notification?) {
        // The given notification is the one shown in place of this one on a secure lock screen.
        builder.setPublicVersion(notification)
    }

    @JvmStatic
    fun setSound(builder: Notification.Builder, sound: Uri?, audioAttributes: AudioAttributes?) {
        // Sound and its audio attributes are set together; from API 26 a notification channel
        // decides the sound.
        builder.setSound(sound, audioAttributes)
    }

    @JvmStatic
    fun addPerson(builder: Notification.Builder, uri: String) {
        // Each call adds one person to the list; nothing is replaced.
        builder.addPerson(uri)
    }
}
