package app.graphics

import android.content.Context
import android.graphics.drawable.Icon
import androidx.core.graphics.drawable.IconCompat

/**
 * Turns a resource icon into the platform's Icon.
 */
object IconCompatHelper {
    /**
     * Without a context the package is left empty, and the platform resolves the resource in the
     * package of the context that loads the icon.
     */
    @JvmStatic
    fun toIcon(icon: IconCompat, context: Context?): Icon = Icon.createWithResource(context?.packageName ?: "", icon.resId)
}
