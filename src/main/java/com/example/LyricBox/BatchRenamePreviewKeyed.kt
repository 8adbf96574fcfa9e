/*
 * Converts a per-item key function into an index-based key lookup over items.
 */
package com.example.LyricBox

private class BatchRenamePreviewKeyed(
    private val key: (RenamePreviewItem) -> Any,
    private val items: List<RenamePreviewItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
