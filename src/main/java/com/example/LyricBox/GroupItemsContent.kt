/*
 * Adds one row per search result to a lazy list, drawn by SongResultItem, and turns each row's
 * click into updates of state the caller owns. A click resets four lyric options, then either
 * launches loadLyrics in the given scope or selects the song and opens the bottom sheet.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 来源分组内的搜索结果列表。
 *
 * 点击时重置歌词选项；歌词尚未加载且不在加载中时异步加载，否则直接打开底部面板。
 */
internal fun LazyListScope.groupItemsContent(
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
        SongResultItem(result, {
            showTranslation.value = false
            filterMetadata.value = true
            keepTranslation.value = false
            convertToSimplified.value = true
            // Only a result with no lyrics and no load in progress starts a load. A tap while
            // isLoading is true opens the sheet instead.
            if (result.lyricsResult == null && !result.isLoading) {
                scope.launch { loadLyrics(result) }
            } else {
                selectedSong.value = result
                bottomSheetRefreshKey.intValue += 1
                showBottomSheet.value = true
            }
        })
    }
}
