/*
 * Animates the list to index 12 (the thirteenth item), stopping 200 pixels short.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToItem12(lazyListState: LazyListState) {
    lazyListState.animateScrollToItem(12, -200)
}
