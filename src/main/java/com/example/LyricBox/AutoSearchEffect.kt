/*
 * Runs a one-time search for a preset keyword. execute checks a shared flag and sets it, then
 * hands the keyword and the caller's states, preferences and service to performSearch.
 */
package com.example.LyricBox

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.LyricBox.lyrics.LyricsService
import com.example.LyricBox.lyrics.models.SongInfo
import kotlinx.coroutines.CoroutineScope

internal class AutoSearchEffect(
    private val autoSearchKeyword: String,
    private val hasAutoSearchedState: MutableState<Boolean>,
    private val onCacheCovers: (List<SongInfo>) -> Unit,
    private val scope: CoroutineScope,
    private val searchErrorState: MutableState<String?>,
    private val isSearchingState: MutableState<Boolean>,
    private val sourceGroupsState: MutableState<List<MetadataSourceGroup>>,
    private val prefs: SharedPreferences,
    private val lyricsService: LyricsService
) {
    fun execute() {
        // An empty keyword means there is nothing to search. Once the flag is true, later execute
        // calls do nothing.
        if (autoSearchKeyword.isNotEmpty() && !hasAutoSearchedState.value) {
            // The flag is set before the search starts, so a repeated execute during the search
            // does not start a second one.
            hasAutoSearchedState.value = true
            performSearch(
                scope = scope,
                searchErrorState = searchErrorState,
                isSearchingState = isSearchingState,
                sourceGroupsState = sourceGroupsState,
                prefs = prefs,
                lyricsService = lyricsService,
                query = autoSearchKeyword,
                onCacheCovers = onCacheCovers
            )
        }
    }
}
