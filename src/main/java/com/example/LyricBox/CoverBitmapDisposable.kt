/*
 * Disposal result that sets the shared cover bitmap state back to null, so the state no longer
 * references the bitmap after the effect ends.
 */
package com.example.LyricBox

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class CoverBitmapDisposable(
    private val coverBitmap: MutableState<android.graphics.Bitmap?>,
) : DisposableEffectResult {
    override fun dispose() {
        coverBitmap.value = null
    }
}
