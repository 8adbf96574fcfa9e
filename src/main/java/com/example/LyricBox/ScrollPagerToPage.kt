package com.example.LyricBox

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

/**
 * Jumps to index immediately, without the animation animateScrollToPage would give.
 */
public class ScrollPagerToPage(
  private val pagerState: PagerState,
  private val index: Int,
) {
  public suspend operator fun invoke(scope: CoroutineScope): Unit {
    pagerState.scrollToPage(index)
  }
}
