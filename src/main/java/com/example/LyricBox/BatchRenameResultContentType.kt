/*
 * Maps a list index to the content type of the item at that index in items.
 */
package com.example.LyricBox

internal class BatchRenameResultContentType(
    private val contentType: (RenamePreviewItem) -> Any?,
    private val items: List<RenamePreviewItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
