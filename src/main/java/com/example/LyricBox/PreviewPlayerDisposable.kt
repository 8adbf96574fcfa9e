/*
 * Cleans up a Compose DisposableEffect that owns a preview ExoPlayer. On dispose it detaches the
 * lifecycle observer, then releases the player held in the state.
 */
package com.example.LyricBox

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

/**
 * 用于预览播放器的 DisposableEffectResult:
 * - 在 onDispose 时移除生命周期观察者并释放播放器
 * - 作为 DisposableEffect 的返回值使用
 */
internal class PreviewPlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
    private val playerState: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // The player is read when dispose runs, so a player stored after construction is the one
        // released; a null value skips release.
        playerState.value?.release()
    }
}
