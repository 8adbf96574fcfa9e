/*
 * Runs an audio scan through scanAudioFiles and handles its two callbacks. The first copies each
 * (current, total) pair into scanProgress. The second takes the scanned count, ends the scanning
 * state, shows the completion flag and rebuilds the display list.
 */
package com.example.LyricBox

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private suspend fun scanAndUpdateMusicLibrary(
    context: Context,
    preferences: SharedPreferences,
    allAudioFiles: SnapshotStateList<AudioFile>,
    scanProgress: MutableState<Pair<Int, Int>>,
    scope: CoroutineScope,
    isScanning: MutableState<Boolean>,
    scanResultCount: MutableState<Int>,
    showScanComplete: MutableState<Boolean>,
    displayAudioFiles: SnapshotStateList<AudioFile>,
    sortType: MutableState<SortType>,
    sortOrder: MutableState<SortOrder>,
    searchQuery: MutableState<String>
) {
    scanAudioFiles(
        context,
        preferences,
        allAudioFiles,
        { current, total ->
            scanProgress.value = current to total
        },
        { scanned ->
            isScanning.value = false
            scanResultCount.value = scanned
            showScanComplete.value = true

            // The delay runs in its own coroutine, so updateDisplayFiles below runs at once
            // instead of waiting three seconds.
            scope.launch {
                delay(3000L)
                showScanComplete.value = false
            }

            // Gets the full list plus the current sort type, order and query, so the display list
            // matches the new scan.
            updateDisplayFiles(
                allAudioFiles,
                displayAudioFiles,
                sortType,
                sortOrder,
                searchQuery
            )
        }
    )
}
