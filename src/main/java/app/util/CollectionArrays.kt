/*
 * Builds an Object array from a collection by walking its iterator instead of trusting the
 * reported size. toArray always makes a fresh array. toArrayInto fills the caller's array when it
 * is large enough, and otherwise makes one of the same component type. Both grow the array by
 * about half whenever it fills and elements remain.
 */
package app.util

/**
 * Copies a collection into an array, growing the array when the iterator yields
 * more elements than [Collection.size] reported and trimming it when it yields fewer.
 */
object CollectionArrays {
    @JvmField
    val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

    /**
     * Example: size reports 4 but the iterator yields 6. After four elements the array is full, so
     * newLen = (4*3+1) ushr 1 = 6. The sixth element then fills it exactly, and it is returned
     * untrimmed.
     */
    @JvmStatic
    fun toArray(c: Collection<*>): Array<Any?> {
        val size = c.size
        if (size == 0) return EMPTY_ARRAY
        val it = c.iterator()
        if (!it.hasNext()) return EMPTY_ARRAY
        var os = arrayOfNulls<Any?>(size)
        var i = 0
        while (true) {
            os[i++] = it.next()
            if (i >= os.size) {
                if (!it.hasNext()) return os
                // If i*3+1 overflows Int, the unsigned shift can give a length no larger than i.
                // The length is then pinned to 2147483645, and an array already that long throws
                // OutOfMemoryError.
                var newLen = (i * 3 + 1) ushr 1
                if (newLen <= i) {
                    newLen = 2147483645
                    if (i >= 2147483645) throw OutOfMemoryError()
                }
                os = os.copyOf(newLen)
            } else if (!it.hasNext()) {
                return os.copyOf(i)
            }
        }
    }

    @JvmStatic
    fun toArrayInto(c: Collection<*>, os: Array<Any?>): Array<Any?> {
        val size = c.size
        // A reused array gets null written after the last element, following the
        // Collection.toArray(T[]) convention.
        if (size == 0) { if (os.isNotEmpty()) os[0] = null; return os }
        val it = c.iterator()
        if (!it.hasNext()) { if (os.isNotEmpty()) os[0] = null; return os }
        // Reflection keeps the caller array's component type when a larger array is needed.
        var a = if (size <= os.size) os
                else java.lang.reflect.Array.newInstance(os.javaClass.componentType, size) as Array<Any?>
        var i = 0
        while (true) {
            a[i++] = it.next()
            if (i >= a.size) {
                if (!it.hasNext()) return a
                var newLen = (i * 3 + 1) ushr 1
                if (newLen <= i) {
                    newLen = 2147483645
                    if (i >= 2147483645) throw OutOfMemoryError()
                }
                a = a.copyOf(newLen)
            } else if (!it.hasNext()) {
                if (a === os) { a[i] = null; return a }
                return a.copyOf(i)
            }
        }
    }
}
