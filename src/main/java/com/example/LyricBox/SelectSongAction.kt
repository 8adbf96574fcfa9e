/*
 * Handles a tap on a song: it resets the lyric display options to their defaults, then either
 * opens the bottom sheet at once or fetches the lyrics first. The fetch path runs in the given
 * scope and follows the same steps as the group-scoped fetch, but it matches the song across every
 * source group. invoke returns before the fetch ends, and the sheet is shown only when the
 * launched coroutine finishes.
 */
package com.example.LyricBox

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.LyricBox.lyrics.LyricsService
import com.example.LyricBox.lyrics.api.AppleMusicApi
import com.example.LyricBox.lyrics.models.Source
import com.example.LyricBox.lyrics.models.VerbatimLyricsResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements a no-argument function type, so an instance can be passed wherever a plain callback
 * is expected.
 */
class SelectSongAction(
  private val result: SongSearchResult,
  private val scope: CoroutineScope,
  private val showTranslation: MutableState<Boolean>,
  private val filterMetadata: MutableState<Boolean>,
  private val keepTranslation: MutableState<Boolean>,
  private val convertToSimplified: MutableState<Boolean>,
  private val appleMusicApi: AppleMusicApi,
  private val context: Context,
  private val lyricsService: LyricsService,
  private val sourceGroups: MutableState<List<SourceGroup>>,
  private val selectedSong: MutableState<SongSearchResult?>,
  private val bottomSheetRefreshKey: MutableIntState,
  private val showBottomSheet: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    // These four toggles are reset on every selection, so options chosen for the previous song do
    // not carry over.
    showTranslation.value = false
    filterMetadata.value = true
    keepTranslation.value = false
    convertToSimplified.value = true
    // A song that is already loading is shown as it stands rather than fetched again, so repeated
    // taps during a fetch start no second request; the sheet receives this snapshot with isLoading
    // set.
    if (result.lyricsResult != null || result.isLoading) {
      selectedSong.value = result
      bottomSheetRefreshKey.intValue += 1
      showBottomSheet.value = true
    } else {
      // Lyrics not fetched yet: load them before opening the sheet
      scope.launch {
        // Unlike the group-scoped fetch, this marks the matching song as loading in every group
        // that contains it.
        sourceGroups.value =
          sourceGroups.value.map(
            { sourceGroup: SourceGroup ->
              sourceGroup.copy(songs =
                  sourceGroup.songs.map(
                      { song: SongSearchResult ->
                        if (song.songInfo == result.songInfo) {
                          song.copy(isLoading = true)
                        } else {
                          song
                        }
                      }))
            })
        val fetchedLyrics = if (result.songInfo.source !== Source.ITUNES) {
          lyricsService.getLyricsFromSource(result.songInfo)
        } else {
          val (lyrics, rawLyrics, error) = appleMusicApi.getLyrics(result.songInfo, context)
          if (lyrics != null) {
            VerbatimLyricsResult(result.songInfo.source,
                "AM",
                lyrics, null, rawLyrics)
          } else {
            VerbatimLyricsResult(result.songInfo.source,
                "AM",
                null, error = error ?: "获取歌词失败")
          }
        }
        // sourceGroups is read again after the fetch returns, so edits made while it was suspended
        // are kept; for ITUNES songs a failed fetch is still stored as a result with an error,
        // which also clears the loading flag.
        sourceGroups.value =
          sourceGroups.value.map(
            { sourceGroup: SourceGroup ->
              sourceGroup.copy(songs =
                  sourceGroup.songs.map(
                      { song: SongSearchResult ->
                        if (song.songInfo == result.songInfo) {
                          song.copy(lyricsResult = fetchedLyrics, isLoading = false)
                        } else {
                          song
                        }
                      }))
            })
        selectedSong.value = result.copy(lyricsResult = fetchedLyrics,
            isLoading = false)
        // As in the direct branch, the key is bumped before the sheet is shown, so reopening the
        // same song still produces a new key value.
        bottomSheetRefreshKey.intValue += 1
        showBottomSheet.value = true
      }
    }
  }
}
