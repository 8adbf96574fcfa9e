/*
 * Renders one row of a lazy music list. It takes the AudioFile at the given row index in items,
 * works out that file's 1-based position in displayAudioFiles and whether it is selected, and
 * passes AudioFileItem three remembered handlers. The row index and the shown number can differ,
 * because the number comes from the display list. Every handler shares the same selectedPaths,
 * lastSelectedIndices and isMultiSelectMode holders, so a selection change made from one row shows
 * up in every row.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateSet

internal class MusicLibraryItemContent(
    private val items: List<AudioFile>,
    private val displayAudioFiles: SnapshotStateList<AudioFile>,
    private val selectedPaths: SnapshotStateSet<String>,
    private val songClickAction: String,
    private val onEditMetadata: (String) -> Unit,
    private val isMultiSelectMode: MutableState<Boolean>,
    private val lastSelectedIndices: SnapshotStateList<Int>,
    private val selectedAudio: MutableState<AudioFile?>,
    private val showAudioOptionsDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val metadata = items[index]

            // indexOf finds the first equal element, and adding 1 makes the result 1-based:
            // position 4 gives 5, and a missing item gives -1 + 1 = 0.
            val displayIndex = displayAudioFiles.indexOf(metadata) + 1
            // Selection is matched by path, so two entries that share a path show the same
            // selected state.
            val isSelected = metadata.path in selectedPaths
            val checked = isMultiSelectMode.value
            // The number is passed only in multi-select mode; otherwise the value is null.
            val indexDisplayed = if (isMultiSelectMode.value) displayIndex else null

            // songClickAction and onEditMetadata are keys, so changing either one rebuilds the
            // handler. The state holders are not keys because they stay the same objects for the
            // life of this instance.
            val onSongClicked = remember(metadata, displayIndex, songClickAction, onEditMetadata) {
                AudioItemClickAction(
                    selectedPaths = selectedPaths,
                    audio = metadata,
                    lastSelectedIndices = lastSelectedIndices,
                    index = displayIndex,
                    songClickAction = songClickAction,
                    onEditMetadata = onEditMetadata,
                    isMultiSelectMode = isMultiSelectMode,
                    selectedAudio = selectedAudio,
                    showAudioOptionsDialog = showAudioOptionsDialog
                )
            }

            // Rebuilt whenever the item or its displayed position changes, so after a reorder the
            // handler gets the current index rather than a stale one.
            val onSongLongClicked = remember(metadata, displayIndex) {
                AudioItemLongClickAction(
                    selectedPaths = selectedPaths,
                    audio = metadata,
                    lastSelectedIndices = lastSelectedIndices,
                    index = displayIndex,
                    isMultiSelectMode = isMultiSelectMode
                )
            }

            val onSongChecked = remember(metadata, displayIndex) {
                AudioItemSelectionToggle(
                    selectedPaths = selectedPaths,
                    audio = metadata,
                    lastSelectedIndices = lastSelectedIndices,
                    index = displayIndex
                )
            }

            AudioFileItem(
                metadata = metadata,
                onClick = onSongClicked,
                onLongClick = onSongLongClicked,
                isSelected = isSelected,
                isChecked = checked,
                index = indexDisplayed,
                onCheckedChange = onSongChecked
            )
        }
    }
}
