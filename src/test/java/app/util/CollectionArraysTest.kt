/*
 * Checks CollectionArrays.toArray and toArrayInto against collections whose size is truthful and
 * against ones whose size lies. Lying reports one size while its iterator yields a different
 * count, which shows that both methods count by iteration: they grow a short array, trim a long
 * one, and return the shared EMPTY_ARRAY or the caller's array when nothing is yielded.
 */
package app.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionArraysTest {
    /** A collection whose size says [claimed] while its iterator yields [items]. */
    private class Lying(private val claimed: Int, private val items: List<String>) : AbstractCollection<String>() {
        /**
         * The claimed size, which need not match the number of items iterated.
         */
        override val size get() = claimed
        /**
         * The real items, whatever size claims.
         */
        override fun iterator() = items.iterator()
    }

    private val abc = listOf("a", "b", "c")

    @Test
    fun toArrayCopiesTheCollection() {
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), CollectionArrays.toArray(abc))
    }

    @Test
    fun toArrayFollowsTheIteratorNotTheSize() {
        // Size says 2 but 3 items come, so the array grows to hold all 3.
        assertArrayEquals(abc.toTypedArray<Any?>(), CollectionArrays.toArray(Lying(2, abc)))
        val many = (1..20).map { "$it" }
        // Size says 1 while 20 items come, so the array must grow again and again.
        assertArrayEquals(many.toTypedArray<Any?>(), CollectionArrays.toArray(Lying(1, many)))
        // Size says 3 but only one item comes, so the result is trimmed to length 1.
        assertArrayEquals(arrayOf<Any?>("a"), CollectionArrays.toArray(Lying(3, listOf("a"))))
        // No items, whatever size claims, gives the shared EMPTY_ARRAY instance, not a new array.
        assertSame(CollectionArrays.EMPTY_ARRAY, CollectionArrays.toArray(Lying(2, emptyList())))
        assertSame(CollectionArrays.EMPTY_ARRAY, CollectionArrays.toArray(emptyList<String>()))
    }

    @Test
    fun toArrayIntoUsesTheCallersArrayWhenLargeEnough() {
        // Five slots for three items, so the caller's array is reused.
        val into = arrayOf<Any?>("x", "x", "x", "x", "x")
        assertSame(into, CollectionArrays.toArrayInto(abc, into))
        // Slot 3, just past the last item, becomes null as an end marker; slot 4 keeps its old
        // value.
        assertArrayEquals(arrayOf<Any?>("a", "b", "c", null, "x"), into)
    }

    @Test
    fun toArrayIntoBranches() {
        // Too small: a new array of the caller's component type.
        val small = CollectionArrays.toArrayInto(abc, arrayOfNulls<String>(1) as Array<Any?>)
        // The new array keeps the component type of the caller's array, String here, not Object.
        assertEquals(String::class.java, small.javaClass.componentType)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), small)
        // The iterator yields more than size said: grown past the caller's array.
        val grown = CollectionArrays.toArrayInto(Lying(2, abc), arrayOfNulls<String>(2) as Array<Any?>)
        // The caller's array of length 2 fit the claimed size, but a third item came, so a larger
        // String array replaced it.
        assertEquals(String::class.java, grown.javaClass.componentType)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), grown)
        // Fewer than size said, in a new array: trimmed.
        assertArrayEquals(arrayOf<Any?>("a"), CollectionArrays.toArrayInto(Lying(3, listOf("a")), arrayOfNulls(0)))
        // None at all: the caller's array, marked empty.
        val empty = arrayOf<Any?>("x", "x")
        assertSame(empty, CollectionArrays.toArrayInto(Lying(2, emptyList()), empty))
        // Slot 0 is nulled to mark that no item was written.
        assertNull(empty[0])
        assertSame(empty, CollectionArrays.toArrayInto(emptyList<String>(), empty))
    }
}
