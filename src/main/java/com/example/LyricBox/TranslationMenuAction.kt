/*
 * Opens the translation menu for one lyric line. It records the line as the translation-menu line,
 * points the edit menu and selection at the line's first unit position, and shows the edit control
 * panel. Like the long-press unit action, it pauses playback if it is running.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * 打开翻译菜单并选中该行的动作。
 */
class TranslationMenuAction(
    private val lineIndex: Int,
    private val onPlayPause: (Boolean) -> Unit,
    private val translationMenuLineIndex: MutableState<Int>,
    private val menuLineIndex: MutableState<Int>,
    private val menuUnitIndex: MutableState<Int>,
    private val selectedLineIndex: MutableState<Int>,
    private val selectedWordIndex: MutableState<Int>,
    private val showEditControlPanel: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val updateJob: MutableState<Job?>,
) : () -> Unit {

    override fun invoke() {
        // 记录翻译菜单打开的歌词行
        translationMenuLineIndex.value = lineIndex
        menuLineIndex.value = lineIndex
        // Index 0 is the first position in timeUnits. If that unit is blank, LyricUnitsContent
        // draws no box for it, so no border appears.
        menuUnitIndex.value = 0
        selectedLineIndex.value = lineIndex
        selectedWordIndex.value = 0
        showEditControlPanel.value = true

        // 暂停播放
        if (playing.value) {
            playing.value = false
            onPlayPause(false)
            updateJob.value?.cancel()
        }
    }
}
