/*
 * Wraps a click on a search result as a no-argument function that calls findAndLoadSong with the
 * caller's states, service, preferences and HTTP client. Unlike ResultClickAction, the source is
 * given separately, so a result can be loaded through a source other than its own songInfo source.
 */
package com.example.LyricBox

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.LyricBox.lyrics.LyricsService
import com.example.LyricBox.lyrics.models.Source
import okhttp3.OkHttpClient
import kotlinx.coroutines.CoroutineScope

internal class SourceResultClickAction(
    private val result: MetadataSearchResult,
    private val currentSource: Source,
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
     * Each invocation starts a new findAndLoadSong call, and repeated clicks are not merged here.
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
            currentSource = currentSource
        )
    }
}
