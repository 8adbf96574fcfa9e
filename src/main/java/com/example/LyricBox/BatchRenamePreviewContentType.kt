/*
 * Converts a per-item content type function into an index-based one by looking up the item in
 * items.
 */
package com.example.LyricBox

internal class BatchRenamePreviewContentType(
    private val contentType: (RenamePreviewItem) -> Any?,
    private val items: List<RenamePreviewItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
