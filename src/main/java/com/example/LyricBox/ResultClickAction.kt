/*
 * Wraps a click on one search result as a no-argument function. Invoking it passes the result and
 * the caller's states, service, preferences and HTTP client to findAndLoadSong, which works with
 * the selected-song, loading and bottom-sheet states.
 */
package com.example.LyricBox

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.LyricBox.lyrics.LyricsService
import okhttp3.OkHttpClient
import kotlinx.coroutines.CoroutineScope

internal class ResultClickAction(
    private val result: MetadataSearchResult,
    private val scope: CoroutineScope,
    private val selectedSongState: MutableState<MetadataSearchResult?>,
    private val showLoadingState: MutableState<Boolean>,
    private val showBottomSheetState: MutableState<Boolean>,
    private val lyricsService: LyricsService,
    private val sourceGroupsState: MutableState<List<MetadataSourceGroup>>,
    private val prefs: SharedPreferences,
    private val client: OkHttpClient
) : () -> Unit {
    /**
     * The source passed on is always the result's own songInfo source. SourceResultClickAction
     * takes that source as a separate value.
     */
    override fun invoke() {
        findAndLoadSong(
            scope = scope,
            selectedSongState = selectedSongState,
            showLoadingState = showLoadingState,
            showBottomSheetState = showBottomSheetState,
            lyricsService = lyricsService,
            sourceGroupsState = sourceGroupsState,
            prefs = prefs,
            client = client,
            result = result,
            currentSource = result.songInfo.source
        )
    }
}
