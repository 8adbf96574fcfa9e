/*
 * Refreshes one file's metadata inside the full library list. It then rebuilds the visible list
 * from that list, using the current search text and sort settings.
 */
package com.example.LyricBox

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

// 刷新单个文件元数据后更新显示列表的辅助类
class LibraryRefreshObserver(
    private val context: Context,
    private val pathToRefresh: String,
    private val allAudioFiles: SnapshotStateList<AudioFile>,
    private val displayAudioFiles: SnapshotStateList<AudioFile>,
    private val sortType: MutableState<SortType>,
    private val sortOrder: MutableState<SortOrder>,
    private val searchQuery: MutableState<String>
) {
    suspend fun run() {
        // 刷新指定音频文件的元数据（包括封面）
        refreshAudioFileMetadata(context, pathToRefresh, allAudioFiles)

        // 更新显示的文件列表
        val filteredList = if (searchQuery.value.isEmpty()) {
            allAudioFiles.toList()
        } else {
            allAudioFiles.filter {
                // Matching is case-sensitive and checks title, artist and album. So the query
                // "Love" matches "Love Song" but not "love song".
                it.displayTitle.contains(searchQuery.value) ||
                    it.displayArtist.contains(searchQuery.value) ||
                    it.album.contains(searchQuery.value)
            }
        }
        // The visible list is emptied and refilled in place rather than replaced, then sorted in
        // place.
        displayAudioFiles.clear()
        displayAudioFiles.addAll(filteredList)
        sortAudioFiles(displayAudioFiles, sortType.value, sortOrder.value)
    }
}
