package com.example.LyricBox

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Poll playback time to keep the UI in sync while audio plays.
 *
 * @param getCurrentPosition Lambda that provides the current player position.
 * @param currentTime Mutable state holding the current playback time.
 */
suspend fun CoroutineScope.pollCurrentTime(
    getCurrentPosition: () -> Long,
    currentTime: MutableState<Long>
) {
    // Never returns on its own; ends only when the calling coroutine is cancelled, which delay
    // observes.
    while (true) {
        // Shown time can lag playback by up to 100 ms.
        delay(100L)
        currentTime.value = getCurrentPosition()
    }
}
