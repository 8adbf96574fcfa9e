/*
 * Handles a tap on one audio list item using shared Compose state. In multi-select mode it toggles
 * the item's path in the selected set and tracks its index. Otherwise it either calls the
 * metadata-edit callback or stores the item and opens the options dialog, depending on the
 * configured click action.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateSet

/**
 * 音乐项点击动作（根据是否多选时切换选中状态或打开选项面板）。
 */
class AudioItemClickAction(
    private val selectedPaths: SnapshotStateSet<String>,
    private val audio: AudioFile,
    private val lastSelectedIndices: SnapshotStateList<Int>,
    private val index: Int,
    private val songClickAction: String,
    private val onEditMetadata: (String) -> Unit,
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedAudio: MutableState<AudioFile?>,
    private val showAudioOptionsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (isMultiSelectMode.value) {
            // 多选模式：切换选中状态，并更新最后选中索引列表（保留最近两次）
            if (selectedPaths.contains(audio.path)) {
                selectedPaths.remove(audio.path)
                // This removes the value equal to index, not the entry at that position, so if the
                // index was already dropped from the two-entry list nothing changes.
                lastSelectedIndices.remove(index)
            } else {
                selectedPaths.add(audio.path)
                lastSelectedIndices.add(index)
                // Drops the oldest entry to keep two; selecting indices 3, 7, then 9 leaves [7,
                // 9].
                if (lastSelectedIndices.size > 2) lastSelectedIndices.removeAt(0)
            }
        } else if (songClickAction == "editMetadata") {
            // 若设置为“编辑元数据”，触发编辑操作
            onEditMetadata(audio.path)
        } else {
            // 否则显示音频选项面板
            selectedAudio.value = audio
            showAudioOptionsDialog.value = true
        }
    }
}
