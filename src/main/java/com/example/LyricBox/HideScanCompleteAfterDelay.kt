/*
 * Suspends for 3000 ms, then sets the scan-complete flag back to false.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun hideScanCompleteAfterDelay(
    showScanComplete: MutableState<Boolean>
) {
    delay(3000L)
    showScanComplete.value = false
}
