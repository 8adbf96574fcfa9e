/*
 * Animates the given lazy list back to its first item.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollMusicLibraryToTop(
    listState: LazyListState
) {
    listState.animateScrollToItem(0)
}
