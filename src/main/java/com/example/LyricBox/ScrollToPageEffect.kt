/*
 * execute jumps the pager to the stored page without animation, and it must run in a coroutine.
 */
package com.example.LyricBox

import androidx.compose.foundation.pager.PagerState

internal class ScrollToPageEffect(
    private val pagerState: PagerState,
    private val index: Int
) {
    suspend fun execute() {
        pagerState.scrollToPage(index)
    }
}
