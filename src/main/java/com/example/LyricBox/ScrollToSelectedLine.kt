package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Scroll the lazy list so the selected line index is near the top.
 *
 * @param lazyListState LazyList scroll state.
 * @param selectedLineIndex Selected line index state.
 */
suspend fun CoroutineScope.scrollToSelectedLine(
    lazyListState: LazyListState,
    selectedLineIndex: MutableState<Int>
) {
    // Reads the index once, so later changes don't redirect this scroll; suspends until the
    // animation ends.
    lazyListState.animateScrollToItem(selectedLineIndex.value)
}
