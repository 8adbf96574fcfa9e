package com.example.LyricBox

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

/**
 * Show the lyric input bottom sheet.
 *
 * @param sheetState Bottom sheet state.
 */
suspend fun CoroutineScope.showLyricInputSheet(
    sheetState: SheetState
) {
    // Suspends until the show animation finishes or the coroutine is cancelled.
    sheetState.show()
}
