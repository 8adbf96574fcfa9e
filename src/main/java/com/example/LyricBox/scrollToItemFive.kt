/*
 * Animates the list to index 5, leaving 200 pixels of earlier items above it.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.scrollToItemFive(
    state: LazyListState
) {
    state.animateScrollToItem(5, -200)
}
