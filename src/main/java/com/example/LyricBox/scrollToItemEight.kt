package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState
import unnamed.LaunchedEffectScope

suspend fun LaunchedEffectScope.scrollToItemEight(
    state: LazyListState
) {
    // Negative offset leaves item 8 about 200 pixels below the viewport top.
    state.animateScrollToItem(8, -200)
}
