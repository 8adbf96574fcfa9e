/*
 * Runs one library scan by setting the scanning flag, then handing scanAudioFiles two callbacks.
 * The first publishes (current, total) progress pairs. The second clears the flag, records the
 * count, may show a completion notice and rebuilds the displayed list from allAudioFiles with the
 * current sort and search state.
 */
package com.example.LyricBox

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 启动音频扫描的具体逻辑。
 */
suspend fun runMusicLibraryScan(
    context: Context,
    preferences: SharedPreferences,
    allAudioFiles: SnapshotStateList<AudioFile>,
    isScanning: MutableState<Boolean>,
    scanProgress: MutableState<Pair<Int, Int>>,
    scope: CoroutineScope,
    scanResultCount: MutableState<Int>,
    isFromCache: MutableState<Boolean>,
    showScanComplete: MutableState<Boolean>,
    displayAudioFiles: SnapshotStateList<AudioFile>,
    sortType: MutableState<SortType>,
    sortOrder: MutableState<SortOrder>,
    searchQuery: MutableState<String>
) {
    // 开始扫描：标记为扫描中
    isScanning.value = true
    scanAudioFiles(
        context,
        preferences,
        allAudioFiles,
        { current, total ->
            // 更新进度（已处理数/总数）
            scanProgress.value = current to total
        },
        { totalScanned ->
            // 扫描完成：标记为完成，更新结果计数
            isScanning.value = false
            scanResultCount.value = totalScanned
            // 若来自缓存，显示完成提示（3秒后自动隐藏）
            if (isFromCache.value) {
                showScanComplete.value = true
                // The hide runs in its own coroutine on the given scope, so the completion
                // callback returns without waiting the three seconds.
                scope.launch {
                    delay(3000)
                    showScanComplete.value = false
                }
            }
            // 同步更新展示列表（apply排序和搜索条件）
            updateDisplayFiles(allAudioFiles, displayAudioFiles, sortType, sortOrder, searchQuery)
        }
    )
}
