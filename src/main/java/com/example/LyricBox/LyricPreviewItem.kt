/*
 * Renders one row of the lyric preview list. Given a LazyItemScope and an index, it looks up that
 * line's data and passes it to PreviewLyricLineView. Along with it go currentTime, the theme flag,
 * the current translation and font-size state values, and a click handler bound to the index.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.TextUnit

internal class LyricPreviewItem(
    private val items: List<PreviewLyricLineData>,
    private val currentTime: Long,
    private val isDarkTheme: Boolean,
    private val onLineClick: (Int) -> Unit,
    private val showTranslationState: MutableState<Boolean>,
    private val fontSizeState: MutableState<TextUnit>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val data = items[index]
        // Reading both states inside this composable makes the row recompose when either one
        // changes.
        val showTranslation = showTranslationState.value
        val fontSize = fontSizeState.value

        // Keyed on onLineClick and index, so the row keeps the same click lambda across
        // recompositions until one of them changes.
        val onClick = remember(onLineClick, index) {
            { onLineClick(index) }
        }

        PreviewLyricLineView(
            data = data,
            currentTime = currentTime,
            showTranslation = showTranslation,
            isDarkTheme = isDarkTheme,
            fontSize = fontSize,
            onClick = onClick
        )
    }
}
