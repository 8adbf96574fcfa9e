/*
 * Animates lazyListState to the item at currentLineIndex with zero scroll offset; the scope
 * argument is not used.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class LyricPreviewScrollToLine(
    private val lazyListState: LazyListState,
    private val currentLineIndex: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        lazyListState.animateScrollToItem(currentLineIndex, 0)
    }
}
