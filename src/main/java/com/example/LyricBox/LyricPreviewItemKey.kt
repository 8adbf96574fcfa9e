/*
 * Turns a key function that takes an index and an item into a lookup by index alone over items.
 */
package com.example.LyricBox

internal class LyricPreviewItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
