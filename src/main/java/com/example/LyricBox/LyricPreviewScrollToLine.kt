package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState
import unnamed.LaunchedEffectScope

internal class LyricPreviewScrollToLine(
    private val lazyListState: LazyListState,
    private val currentLineIndex: Int
) : suspend (LaunchedEffectScope) -> Unit {
    override suspend fun invoke(scope: LaunchedEffectScope) {
        // Scrolls so the current line sits at the top, with zero offset.
        lazyListState.animateScrollToItem(currentLineIndex, 0)
    }
}
