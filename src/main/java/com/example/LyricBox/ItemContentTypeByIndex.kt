/*
 * Turns a per-item content-type function into a per-index lookup over items, so callers pass only
 * a position.
 */
package com.example.LyricBox

internal class ItemContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
