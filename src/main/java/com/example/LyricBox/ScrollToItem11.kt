/*
 * Animates the list to index 11 (the twelfth item), stopping 200 pixels short.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToItem11(lazyListState: LazyListState) {
    lazyListState.animateScrollToItem(11, -200)
}
