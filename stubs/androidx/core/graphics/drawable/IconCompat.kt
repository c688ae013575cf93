// Stand-in for AndroidX's IconCompat, which is served only as an AAR, off Maven's class path, and whose
// members carry other names there. It holds just what RadioPlaybackService calls: an icon of a drawable
// resource, made by a(resId), whose resource id b() returns.
package androidx.core.graphics.drawable

class IconCompat private constructor(private val resId: Int) {
    fun b(): Int = resId

    companion object {
        @JvmStatic
        fun a(resId: Int): IconCompat = IconCompat(resId)
    }
}
