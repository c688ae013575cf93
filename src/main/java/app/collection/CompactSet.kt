package app.collection

/**
 * The compact set that merges people's names: the platform's ArraySet.
 */
typealias CompactSet<E> = android.util.ArraySet<E>
