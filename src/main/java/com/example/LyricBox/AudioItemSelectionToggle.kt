/*
 * Applies an explicit selected or unselected value to the same selection set and recent-index list
 * that the click action toggles, trimming the list to its two newest indices.
 */
package com.example.LyricBox

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateSet

/**
 * 音频项选择切换回调。
 */
class AudioItemSelectionToggle(
    private val selectedPaths: SnapshotStateSet<String>,
    private val audio: AudioFile,
    private val lastSelectedIndices: SnapshotStateList<Int>,
    private val index: Int
) : (Boolean) -> Unit {
    override fun invoke(isSelected: Boolean) {
        if (isSelected) {
            selectedPaths.add(audio.path)
            lastSelectedIndices.add(index)
            if (lastSelectedIndices.size > 2) lastSelectedIndices.removeAt(0)
        } else {
            selectedPaths.remove(audio.path)
            lastSelectedIndices.remove(index)
        }
    }
}
