/*
 * Animates the list to index 1 (the second item), stopping 200 pixels short.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToItem1(lazyListState: LazyListState) {
    lazyListState.animateScrollToItem(1, -200)
}
