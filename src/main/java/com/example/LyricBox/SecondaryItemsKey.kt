package com.example.LyricBox

// Wrapper class for the LazyColumn key
class SecondaryItemsKey(
    private val key: (MetadataSearchResult) -> Any,
    private val items: List<MetadataSearchResult>
) : (Int) -> Any {
    /**
     * Index must lie within items; keys must be unique among items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
