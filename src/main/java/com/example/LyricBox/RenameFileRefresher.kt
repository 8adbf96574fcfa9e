/*
 * After a batch rename, replaces the library entry of each successfully renamed file with one
 * built from the file at its new path, and carries its cover cache along. Old entries are matched
 * by path, removed, and rebuilt from freshly read metadata. The whole list is then saved to the
 * cache, and the visible list is rebuilt from it. batchRenameResult must already hold a result,
 * since it is dereferenced with !!.
 */
package com.example.LyricBox

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.example.LyricBox.utils.AudioMetadataReader

import java.io.File

// 刷新文件列表的辅助类
class RenameFileRefresher(
    private val context: Context,
    private val allAudioFiles: SnapshotStateList<AudioFile>,
    private val batchRenameResult: MutableState<RenameResult?>,
    private val displayAudioFiles: SnapshotStateList<AudioFile>,
    private val sortType: MutableState<SortType>,
    private val sortOrder: MutableState<SortOrder>,
    private val searchQuery: MutableState<String>
) {
    suspend fun run() {
        // 重命名完成后，更新文件列表
        val renamedItems = batchRenameResult.value!!.items

        // 为每个重命名的文件更新封面和其他信息
        for (item in renamedItems) {
            val oldPath = item.audioFile.path
            val oldFile = File(oldPath)
            val parentDir = oldFile.parent
            // The new name is resolved in the old file's directory.
            val newFile = File(parentDir, item.newName)

            // 只更新实际重命名成功的文件
            if (item.success == true) {
                // 获取原文件的封面缓存路径
                val oldFileInList = allAudioFiles.find { it.path == oldPath }
                // This is null when the old path is not in the list or the entry had no cached
                // cover.
                val oldCoverCachePath = oldFileInList?.coverCachePath

                // 如果原文件有封面，复制到新文件的缓存路径
                if (oldCoverCachePath != null) {
                    val oldCoverFile = File(oldCoverCachePath)
                    if (oldCoverFile.exists()) {
                        // 计算新文件的封面缓存路径
                        val cacheDir = oldCoverFile.parentFile
                        // The cache name is the hash code of the new absolute path plus .jpg,
                        // placed in the old cover's directory. For example, a hash of -12345 gives
                        // -12345.jpg. The fallback below builds the same name to find this copy.
                        val newCoverFile =
                            File(cacheDir?.absolutePath + File.separator + newFile.absolutePath.hashCode() + ".jpg")
                        // 复制封面文件到新路径
                        oldCoverFile.copyTo(newCoverFile, overwrite = true)
                    }
                }

                // 从列表中移除旧文件
                val indexToRemove =
                    allAudioFiles.indexOfFirst { it.path == oldPath }
                // indexOfFirst gives -1 when no entry has the old path, and then nothing is
                // removed.
                if (indexToRemove >= 0) {
                    allAudioFiles.removeAt(indexToRemove)
                }

                // 添加新文件信息
                try {
                    // If reading throws, the old entry has already been removed and no new one is
                    // added.
                    val metadata = AudioMetadataReader.readMetadata(newFile.absolutePath)
                    // 有内嵌封面时保存到缓存，否则使用复制后的封面缓存路径（若存在）
                    val cover = metadata.cover
                    // An embedded cover wins. Otherwise the copied cover is used only if the copy
                    // step above actually produced the file.
                    val coverCachePath = if (cover != null) {
                        saveCoverToCache(
                            context,
                            newFile.absolutePath,
                            cover
                        )
                    } else if (oldCoverCachePath != null) {
                        val cacheDir = File(oldCoverCachePath).parentFile
                        val copiedCoverPath =
                            cacheDir?.absolutePath + File.separator + newFile.absolutePath.hashCode() + ".jpg"
                        if (File(copiedCoverPath).exists()) copiedCoverPath else null
                    } else {
                        null
                    }
                    // addedTime is carried over from the old entry, or set to now when none was
                    // found. Size and lastModified come from the renamed file.
                    val newAudioFile = AudioFile(
                        path = newFile.absolutePath,
                        title = metadata.title,
                        artist = metadata.artist,
                        album = metadata.album,
                        duration = metadata.duration,
                        size = newFile.length(),
                        lastModified = newFile.lastModified(),
                        addedTime = oldFileInList?.addedTime ?: System.currentTimeMillis(),
                        coverCachePath = coverCachePath,
                        year = metadata.year
                    )
                    allAudioFiles.add(newAudioFile)
                } catch (e: Exception) {
                    Log.e("MusicLibrary", "Error reading renamed file: " + newFile.absolutePath, e)
                }
            }
        }

        // 保存更新后的文件列表到缓存
        saveCachedAudioFiles(context, allAudioFiles)
        // This runs after the save, so the cached list and the visible list both reflect every
        // rename handled above.
        updateDisplayFiles(allAudioFiles, displayAudioFiles, sortType, sortOrder, searchQuery)
    }
}
