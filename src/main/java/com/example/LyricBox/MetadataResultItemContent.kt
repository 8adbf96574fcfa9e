/*
 * Draws one entry of a lazy metadata result list by fetching the result at the given index and
 * passing it, with a click handler from metadataResultClick, to MetadataResultItemRow. The body is
 * skipped when the change bits show nothing changed. The handler is cached in the composer and
 * rebuilt only when a dependency it captures changes.
 */
package com.example.LyricBox

import android.content.SharedPreferences

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.example.LyricBox.lyrics.LyricsService
import com.example.LyricBox.lyrics.models.Source

import okhttp3.OkHttpClient

import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields are passed to the click handler but not compared, so changing them alone
 * never rebuilds it.
 */
class MetadataResultItemContent(
    private val items: List<MetadataSearchResult>,
    private val scope: CoroutineScope,
    private val prefs: SharedPreferences,
    private val lyricsService: LyricsService,
    private val client: OkHttpClient,
    private val currentSource: Source?,
    private val selectedSong: MutableState<MetadataSearchResult?>,
    private val showLoading: MutableState<Boolean>,
    private val showBottomSheet: MutableState<Boolean>,
    private val sourceGroups: MutableState<List<MetadataSourceGroup>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Each parameter has a two-bit slot, 0x6 for itemScope and 0x30 for index; if the caller
        // left a slot empty, it is filled with 0x4 or 0x20 when the value changed, else 0x2 or
        // 0x10.
        var dirty = changed
        if ((changed and 0x6) == 0) dirty =
            dirty or (if (composer.changed(itemScope)) 0x4 else 0x2)
        if ((changed and 0x30) == 0) dirty =
            dirty or (if (composer.changed(index)) 0x20 else 0x10)
        // The body runs unless dirty masked by 0x93 equals 0x92: for example, 0x92 is skipped,
        // while 0x94 (itemScope changed) gives 0x90 and runs.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if index lies past the end of items.
            val it = items[index]
            composer.startReplaceGroup(752580638)
            // A null currentSource is compared as ordinal -1, so switching between null and a
            // source still counts as a change.
            val invalid = composer.changedInstance(scope) or composer.changedInstance(prefs) or
                composer.changedInstance(lyricsService) or composer.changedInstance(client) or
                composer.changedInstance(it) or
                composer.changed(currentSource?.ordinal ?: -1)
            var remembered = composer.rememberedValue()
            // On first composition the slot holds Composer.Empty, so the handler is built once and
            // then reused until invalid is true.
            if (invalid || remembered === Composer.Empty) {
                remembered = metadataResultClick(
                    it = it,
                    currentSource = currentSource,
                    scope = scope,
                    selectedSong = selectedSong,
                    showLoading = showLoading,
                    showBottomSheet = showBottomSheet,
                    lyricsService = lyricsService,
                    sourceGroups = sourceGroups,
                    prefs = prefs,
                    client = client
                )
                composer.updateRememberedValue(remembered)
            }
            (MetadataResultItemRow as ComposableLambda).invoke(it, false, remembered as () -> Unit, composer, 0x30)
            // Must pair with startReplaceGroup above, or the composer's group structure breaks.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
