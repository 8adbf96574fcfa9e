/*
 * Jumps a pager straight to a fixed page index, without animation, when run from a coroutine.
 */
package com.example.LyricBox

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

class ScrollPagerToPage(
  private val pagerState: PagerState,
  private val index: Int,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    pagerState.scrollToPage(index)
  }
}
