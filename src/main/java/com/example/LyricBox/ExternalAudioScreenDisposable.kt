package com.example.LyricBox

import androidx.compose.runtime.DisposableEffectResult
import unnamed.rh0
import unnamed.th0

private class ExternalAudioScreenDisposable(
    private val lifecycleOwner: th0,
    private val observer: rh0
) : DisposableEffectResult {
    /**
     * Passes the same observer received at construction to lifecycle.b when disposed.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.b(observer)
    }
}
