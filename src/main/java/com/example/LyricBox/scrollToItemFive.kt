package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListState
import unnamed.LaunchedEffectScope

suspend fun LaunchedEffectScope.scrollToItemFive(
    state: LazyListState
) {
    // Negative offset leaves item 5 about 200 pixels below the viewport top.
    state.animateScrollToItem(5, -200)
}
