/*
 * Long-pressing an item switches the shared state into multi-select mode, selects that item's path
 * and restarts the recent-index list with only its index, so later taps go through the click
 * action's toggle branch.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateSet

/**
 * 音乐项长按动作（进入多选模式并选中当前项）。
 */
class AudioItemLongClickAction(
    private val selectedPaths: SnapshotStateSet<String>,
    private val audio: AudioFile,
    private val lastSelectedIndices: SnapshotStateList<Int>,
    private val index: Int,
    private val isMultiSelectMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!isMultiSelectMode.value) {
            // 进入多选模式，将当前项标记为选中，并清空之前的选中索引记录
            isMultiSelectMode.value = true
            selectedPaths.add(audio.path)
            lastSelectedIndices.clear()
            lastSelectedIndices.add(index)
        }
    }
}
