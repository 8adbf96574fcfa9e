/*
 * Pointer input handler that hands gestures to Compose's tap detector, which calls onLongClick on
 * a long press and onClick on a plain tap.
 */
package com.example.LyricBox

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class AudioFileItemTapHandler(
    private val onLongClick: () -> Unit,
    private val onClick: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { onLongClick() },
            onTap = { onClick() },
        )
    }
}
