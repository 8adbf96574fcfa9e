/*
 * Fetches lyrics for one song inside a single source group and then opens the bottom sheet on it.
 * The call marks the song as loading in the shared sourceGroups state and suspends while the
 * lyrics are fetched. It then writes the result back into the same group. Finally it sets
 * selectedSong, bumps bottomSheetRefreshKey and shows the sheet, in that order.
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

/**
 * Each instance is bound to one song and one group; the state holders it receives are shared with
 * the UI, and every update reassigns them with new lists rather than editing them in place.
 */
class FetchGroupLyrics(
  private val result: SongSearchResult,
  private val appleMusicApi: AppleMusicApi,
  private val context: Context,
  private val lyricsService: LyricsService,
  private val sourceGroups: MutableState<List<SourceGroup>>,
  private val group: SourceGroup,
  private val selectedSong: MutableState<SongSearchResult?>,
  private val bottomSheetRefreshKey: MutableIntState,
  private val showBottomSheet: MutableState<Boolean>,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // Mark the song as loading, only within this source's group
    // Songs are matched by songInfo equality; the same song in other groups keeps its loading
    // flag.
    sourceGroups.value =
      sourceGroups.value.map(
        { sourceGroup: SourceGroup ->
          if (sourceGroup.source == group.source) {
            sourceGroup.copy(songs =
                sourceGroup.songs.map(
                    { song: SongSearchResult ->
                      if (song.songInfo == result.songInfo) {
                        song.copy(isLoading = true)
                      } else {
                        song
                      }
                    }))
          } else {
            sourceGroup
          }
        })
    // ITUNES songs go through appleMusicApi, whose lyrics, raw lyrics and error are wrapped into a
    // VerbatimLyricsResult tagged "AM"; every other source is handled by lyricsService directly.
    val fetchedLyrics = if (result.songInfo.source !== Source.ITUNES) {
      lyricsService.getLyricsFromSource(result.songInfo)
    } else {
      val (lyrics, rawLyrics, error) = appleMusicApi.getLyrics(result.songInfo, context)
      if (lyrics != null) {
        VerbatimLyricsResult(result.songInfo.source,
            "AM",
            lyrics, null, rawLyrics)
      } else {
        // When no lyrics come back, the API's error text is kept, or a fixed fallback message if
        // that is null, so this result always carries an error.
        VerbatimLyricsResult(result.songInfo.source,
            "AM",
            null, error = error ?: "获取歌词失败")
      }
    }
    // Store the fetched lyrics and clear the loading flag
    // Reads sourceGroups again after the suspending fetch, so changes made meanwhile aren't
    // replaced by the earlier snapshot.
    sourceGroups.value =
      sourceGroups.value.map(
        { sourceGroup: SourceGroup ->
          if (sourceGroup.source == group.source) {
            sourceGroup.copy(songs =
                sourceGroup.songs.map(
                    { song: SongSearchResult ->
                      if (song.songInfo == result.songInfo) {
                        song.copy(lyricsResult = fetchedLyrics, isLoading = false)
                      } else {
                        song
                      }
                    }))
          } else {
            sourceGroup
          }
        })
    // selectedSong is built from the result captured at construction, not from the updated list,
    // so other fields changed in sourceGroups during the fetch do not reach the sheet.
    selectedSong.value = result.copy(lyricsResult = fetchedLyrics, isLoading = false)
    // The key changes even when the same song is selected again, so the sheet still gets a new
    // value to react to.
    bottomSheetRefreshKey.intValue += 1
    showBottomSheet.value = true
  }
}
