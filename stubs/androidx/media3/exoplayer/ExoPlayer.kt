// Stand-in for media3's ExoPlayer, a video renderer that can't run here: it keeps the media item
// and the play/pause state that the app sets, and draws nothing.
package androidx.media3.exoplayer

import android.content.Context
import androidx.media3.common.MediaItem

class ExoPlayer private constructor() {
    class Builder(private val context: Context) {
        fun build() = ExoPlayer()
    }

    var mediaItem: MediaItem? = null
        private set
    var isPlaying = false
        private set
    private var isReleased = false

    fun setMediaItem(item: MediaItem) {
        mediaItem = item
    }

    fun prepare() = Unit

    fun play() {
        isPlaying = !isReleased && mediaItem != null
    }

    fun pause() {
        isPlaying = false
    }

    fun release() {
        isPlaying = false
        isReleased = true
    }
}
