/*
 * Renames the video cover file in its own folder to the album name plus .mp4, or to the audio
 * file's base name when the album is empty. On success it updates the shared path state, and on
 * failure it writes a message into renameError.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState
import java.io.File
import kotlin.io.nameWithoutExtension
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.renameVideoCover(
    audioPath: String?, // 音频文件路径
    renameError: Ref.ObjectRef<String?>,
    videoCoverPath: MutableState<String?>,
    album: MutableState<String>
) {
    try {
        val videoFile = File(videoCoverPath.value!!)
        if (videoFile.exists()) {
            val parentDir = videoFile.parentFile
            val newFileName = if (album.value.isNotEmpty()) {
                "${album.value}.mp4"
            } else {
                // 使用 audioPath 获取音频文件名
                val audioFile = File(audioPath!!)
                val audioNameWithoutExt = audioFile.nameWithoutExtension
                "$audioNameWithoutExt.mp4"
            }
            val newVideoFile = File(parentDir, newFileName)

            // 避免重命名为相同名称
            if (videoFile.absolutePath != newVideoFile.absolutePath) {
                // renameTo reports failure by returning false rather than throwing, so that case
                // sets a fixed error message.
                if (videoFile.renameTo(newVideoFile)) {
                    videoCoverPath.value = newVideoFile.absolutePath
                } else {
                    renameError.element = "重命名失败"
                }
            }
        }
    } catch (e: Exception) {
        // A null path from either !! also lands here; toString is the fallback when there is no
        // message.
        renameError.element = e.message ?: e.toString()
    }
}
