package com.example.LyricBox

internal class LyricPreviewItemContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    // Items have no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // Reading the item throws for an out-of-range index before null returns.
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        return null
    }
}
