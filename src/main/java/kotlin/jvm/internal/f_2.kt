/*
 * Copies a collection's elements into an array in two forms: a returns a new Object array, and b
 * fills the caller's typed array or one of the same component type. Both use the reported size
 * only as a first guess and then follow the iterator, growing when more elements arrive and
 * trimming when fewer do.
 */
@file:JvmName("f_2")

package kotlin.jvm.internal

import java.lang.reflect.Array as JavaArray

/**
 * A shared zero-length array is returned for every empty result of a.
 */
private val a = arrayOfNulls<Any>(0)

fun a(collection: Collection<*>): Array<out Any?> {
    val size = collection.size
    if (size == 0) {
        return a
    }
   val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        return a
    }
    var result = arrayOfNulls<Any?>(size)         // array is never empty inside the loop
    var i = 0
    while (true) {
        result[i++] = iterator.next()   // result size is known
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // Grows by about half: i=4 gives 13>>>1=6, and i=10 gives 31>>>1=15.
            val newSize = (i * 3 + 1).ushr(1)
            // If the growth overflows to a value not above i, the size is capped at Int.MAX_VALUE
            // - 2; at that cap, OutOfMemoryError is thrown.
            val tmpSize = if (newSize > i) newSize else (if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError())
            result = result.copyOf(tmpSize)       // grow
        }
        else {
            // The iterator gave fewer elements than size reported, so only the first i are
            // returned.
            if (!iterator.hasNext()) return result.copyOf(i)  // trim
        }
    }
}

fun <T> b(collection: Collection<*>, array: Array<T?>): Array<out T?> {
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    // Now size is known to be greater THAN ZERO
    var result: Array<T?> = if (size <= array.size) array else JavaArray.newInstance(array.javaClass.componentType, size) as Array<T?>
    var i = 0
    while (true) {
        result[i++] = iterator.next() as T   // result size is known
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            val newSize = (i * 3 + 1).ushr(1)
            val tmpSize = if (newSize > i) newSize else (if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError())
            result = result.copyOf(tmpSize)       // grow
        }
        else {
            if (!iterator.hasNext()) {
                // Example: a 5-slot array with three elements gets slots 0–2 filled, slot 3 set to
                // null, and slot 4 untouched.
                if (result === array) {
                    // the given array was filled in place, mark the end with null
                    (array as Array<T?>)[i++] = null
                    return result
                }
                return result.copyOf(i)
            }
        }
    }
}
