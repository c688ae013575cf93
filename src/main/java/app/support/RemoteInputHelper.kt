/*
 * Raises the ClassCastException of a failed person cast from one place.
 */
package app.support

/**
 * Casts that are known to fail, kept out of line.
 */
object RemoteInputHelper {
    /**
     * A `persons` entry reaches here only when it is not a person: a value that is not null fails
     * its cast with ClassCastException.
     */
    @JvmStatic
    fun failCast(value: Any?) {
        // A null value returns quietly, just as a cast of null succeeds.
        if (value != null) throw ClassCastException("${value.javaClass.name} cannot be cast to android.app.Person")
    }
}
