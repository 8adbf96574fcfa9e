/*
 * Serves as an (Int) -> Unit callback that sets one lyric line's agent type from a selection index
 * and stores a new list in lyricLines, leaving the old list untouched.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState

internal class LineAgentSelector(
    private val lineIndex: Int,
    private val lyricLines: MutableState<List<LyricLine>>
) : (Int) -> Unit {
    override fun invoke(selectedIndex: Int) {
        if (lineIndex < lyricLines.value.size) {
            val updatedLines = lyricLines.value.toMutableList()
            val line = updatedLines[lineIndex]

            // Indexes 0, 1 and 2 give LEFT, RIGHT and BACKGROUND; any other index, for example 7,
            // falls back to LEFT.
            val newAgentType = when (selectedIndex) {
                0 -> LyricAgentType.LEFT
                1 -> LyricAgentType.RIGHT
                2 -> LyricAgentType.BACKGROUND
                else -> LyricAgentType.LEFT
            }

            updatedLines[lineIndex] = line.copy(agentType = newAgentType)
            lyricLines.value = updatedLines
        }
    }
}
