/*
 * Turns each tap detected on a composable into one call of the given click callback, routed
 * through two companion helpers.
 */
package com.example.LyricBox

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class LyricLineTapHandler(
    private val onClick: () -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The trailing lambda is the single-tap handler; double-tap and long-press detection keep
        // their defaults.
        detectTapGestures {
            handleTap(onClick, it)
        }
    }

    private companion object {
        private fun handleTap(onClick: () -> Unit, offset: Offset) {
            invokeClick(onClick, offset)
        }

        private fun invokeClick(onClick: () -> Unit, offset: Offset) {
            onClick()
        }
    }
}
