/*
 * Renders one row of a lazy list of search results. invoke looks up the item by index, builds a
 * remembered ResultClickAction for it and passes it to MetadataResultItem. Every row's action
 * shares the same selected-song, loading and bottom-sheet states.
 */
package com.example.LyricBox

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.LyricBox.lyrics.LyricsService
import okhttp3.OkHttpClient
import kotlinx.coroutines.CoroutineScope

class ResultsItemsContent(
    private val items: List<MetadataSearchResult>,
    private val effectScope: CoroutineScope,
    private val prefs: SharedPreferences,
    private val lyricsService: LyricsService,
    private val client: OkHttpClient,
    private val sourceGroupsState: MutableState<List<MetadataSourceGroup>>,
    private val selectedSongState: MutableState<MetadataSearchResult?>,
    private val showLoadingState: MutableState<Boolean>,
    private val showBottomSheetState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list's item count must match items.size.
        val result = items[index]
        val sourceGroup = sourceGroupsState.value.find {
            it.source == result.songInfo.source 
        }

        // The action is rebuilt only when one of these keys changes. The state holders are not
        // keys, so passing new holders keeps the old action.
        val onClick = remember(effectScope, prefs, lyricsService, client, result) {
            ResultClickAction(
                result,
                effectScope,
                selectedSongState,
                showLoadingState,
                showBottomSheetState,
                lyricsService,
                sourceGroupsState,
                prefs,
                client
            )
        }

        MetadataResultItem(result, true, onClick)
    }
}
