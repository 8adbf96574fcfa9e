/*
 * Maps each list index to a content type that is always null, whether the item at that index is
 * null or not.
 */
package com.example.LyricBox

internal class LyricTimingIndexedContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
