/*
 * Handles a long press on one lyric unit. It turns off follow mode, points both the edit-menu
 * indices and the selection at the unit, and shows the edit control panel. If playback is running,
 * it also pauses it.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * 长按单元时的动作：选中单元、打开编辑面板并暂停播放。
 */
class LyricUnitSelectAction(
    private val lineIndex: Int,
    private val unitIndex: Int,
    private val onPlayPause: (Boolean) -> Unit,
    private val followMode: MutableState<Boolean>,
    private val menuLineIndex: MutableState<Int>,
    private val menuUnitIndex: MutableState<Int>,
    private val selectedLineIndex: MutableState<Int>,
    private val selectedWordIndex: MutableState<Int>,
    private val showEditControlPanel: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val updateJob: MutableState<Job?>,
) : () -> Unit {

    override fun invoke() {
        // 关闭跟随
        if (followMode.value) followMode.value = false

        // 直接设置当前选中和控制面板
        menuLineIndex.value = lineIndex
        // Menu and selection indices are set to the same unit, so the panel edits exactly the unit
        // that is bordered.
        menuUnitIndex.value = unitIndex
        selectedLineIndex.value = lineIndex
        selectedWordIndex.value = unitIndex
        showEditControlPanel.value = true

        // 暂停播放
        if (playing.value) {
            playing.value = false
            onPlayPause(false)
            updateJob.value?.cancel()
        }
    }
}
