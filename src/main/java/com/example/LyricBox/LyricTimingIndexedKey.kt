/*
 * Turns a key function of index and item into an index-only lookup by passing it the item stored
 * at that index.
 */
package com.example.LyricBox

internal class LyricTimingIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
