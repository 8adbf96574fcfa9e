package com.example.LyricBox

// Wrapper class for the LazyColumn contentType
class SecondaryItemsContentType(
    private val contentType: (MetadataSearchResult) -> Any?,
    private val items: List<MetadataSearchResult>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
