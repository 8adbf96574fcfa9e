/*
 * Runs a batch lyric match over the chosen audio files and feeds its progress and outcome back
 * into Compose state. run gives performBatchLyricsMatch three callbacks: a cancel check that reads
 * the shared cancel flag live, a progress callback that stores (current, total), and a result
 * callback. The result callback either publishes the result or, if the user cancelled, only ends
 * the matching state.
 */
package com.example.LyricBox

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 执行批量匹配的辅助类
class BatchLyricMatchLauncher(
    private val context: Context,
    private val selectedFiles: List<AudioFile>,
    private val config: BatchLyricMatchConfig,
    private val isLyricsCancelled: MutableState<Boolean>,
    private val batchLyricsMatchProgress: MutableState<Pair<Int, Int>>,
    private val scope: CoroutineScope,
    private val batchLyricMatchResult: MutableState<BatchLyricMatchResult?>,
    private val isBatchLyricsMatching: MutableState<Boolean>,
    private val showBatchLyricMatchResult: MutableState<Boolean>
) {
    /**
     * Delegated property, so each read of isCancelled fetches the current state value and
     * cancelCheck sees a cancel made after run() began.
     */
    private var isCancelled by isLyricsCancelled
    suspend fun run() {
        performBatchLyricsMatch(
            context = context,
            selectedFiles = selectedFiles,
            config = config,
            cancelCheck = { isCancelled },
            progressCallback = { current, total ->
                batchLyricsMatchProgress.value = current to total
            },
            resultCallback = { result ->
                if (!isCancelled) {
                    // 匹配完成后显示结果
                    scope.launch {
                        // The result is stored before the flag that shows it turns true, so by the
                        // time the show flag is set the result is already in place.
                        batchLyricMatchResult.value = result
                        isBatchLyricsMatching.value = false
                        showBatchLyricMatchResult.value = true
                    }
                } else {
                    // On cancel no result is stored or shown, and only the matching flag is
                    // cleared.
                    isBatchLyricsMatching.value = false
                }
            }
        )
    }
}
