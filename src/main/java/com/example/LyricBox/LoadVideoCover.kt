/*
 * Looks up a video cover for an audio file by its path and album tag, and publishes it into two
 * Compose states.
 */
package com.example.LyricBox

import android.content.Context

import androidx.compose.runtime.MutableState

import com.lonx.audiotag.model.AudioTagData

suspend fun loadVideoCover(
    context: Context,
    audioPath: String,
    data: AudioTagData,
    videoCoverPath: MutableState<String?>,
    hasVideoCover: MutableState<Boolean>
) {
    val videoCoverExtracted = getVideoCoverPath(context, audioPath, data.album)
    videoCoverPath.value = videoCoverExtracted

    // Read back from the state just written, so true only when a non-null path came back.
    hasVideoCover.value = videoCoverPath.value != null
}
