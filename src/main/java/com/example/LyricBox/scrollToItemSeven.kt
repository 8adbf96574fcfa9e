/*
 * Animates the list to index 7, leaving 200 pixels of earlier items above it.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.scrollToItemSeven(
    state: LazyListState
) {
    state.animateScrollToItem(7, -200)
}
