/*
 * Returns the embedded lyrics of an audio file by passing its path to extractEmbeddedLyrics.
 */
package com.example.LyricBox

internal fun loadEmbeddedLyrics(audio: AudioFile): String? {
    return extractEmbeddedLyrics(audio.path)
}
