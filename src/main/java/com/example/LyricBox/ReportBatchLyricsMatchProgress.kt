/*
 * Reports progress by passing the IntRef's current value and the total to onProgress.
 */
package com.example.LyricBox

import kotlin.jvm.internal.Ref

internal fun reportBatchLyricsMatchProgress(
    onProgress: (Int, Int) -> Unit,
    matchedCount: Ref.IntRef,
    total: Int
) {
    onProgress(matchedCount.element, total)
}
