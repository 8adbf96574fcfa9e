/*
 * Emits a lazy-list row per search result through SongResultItemWithSource and routes taps to
 * state the caller owns. Each tap restores default lyric options, then either starts loadLyrics in
 * the supplied coroutine scope or marks the result selected and shows the bottom sheet.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 带来源标记的搜索结果列表。
 *
 * 点击时重置歌词选项；歌词尚未加载且不在加载中时异步加载，否则直接打开底部面板。
 */
internal fun LazyListScope.songItemsContent(
    results: List<SongSearchResult>,
    scope: CoroutineScope,
    showTranslation: MutableState<Boolean>,
    filterMetadata: MutableState<Boolean>,
    keepTranslation: MutableState<Boolean>,
    convertToSimplified: MutableState<Boolean>,
    selectedSong: MutableState<SongSearchResult?>,
    bottomSheetRefreshKey: MutableIntState,
    showBottomSheet: MutableState<Boolean>,
    loadLyrics: suspend CoroutineScope.(SongSearchResult) -> Unit
) {
    items(results) { result ->
        SongResultItemWithSource(result, {
            // The options are reset on every tap, before either branch runs.
            showTranslation.value = false
            filterMetadata.value = true
            keepTranslation.value = false
            convertToSimplified.value = true
            if (result.lyricsResult == null && !result.isLoading) {
                scope.launch { loadLyrics(result) }
            } else {
                selectedSong.value = result
                // The key grows by one on each opening, so it changes even when the same result is
                // chosen twice in a row.
                bottomSheetRefreshKey.intValue += 1
                showBottomSheet.value = true
            }
        })
    }
}
