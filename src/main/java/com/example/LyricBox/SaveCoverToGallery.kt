/*
 * Writes a search result's cover as a JPEG under Pictures/LyricBox, picking an unused file name.
 * It then asks the media scanner to index the file and raises the success dialog flag.
 */
package com.example.LyricBox

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment

import androidx.compose.runtime.MutableState

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.saveCoverToGallery(
    songResult: MetadataSearchResult,
    context: Context,
    showSaveSuccessDialog: MutableState<Boolean>
) {
    try {
        val songInfo = songResult.songInfo
        // With no cover it returns silently, and the dialog stays unset.
        val coverBitmap = songResult.coverBitmap ?: return
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val directory = File(path, "LyricBox")
        if (!directory.exists()) directory.mkdirs()
        // A slash in the title or artist would otherwise point into a missing subdirectory
        val baseName = "${songInfo.title?.takeIf { it.isNotEmpty() } ?: "unknown"} - ${songInfo.artist?.takeIf { it.isNotEmpty() } ?: "unknown"}"
            .replace('/', '_')
        var file = File(directory, "$baseName.jpg")
        // Append a counter until the file name is free
        var index = 1
        while (file.exists()) {
            // For example, if "Song - Artist.jpg" exists, it tries "Song - Artist (1).jpg", then
            // "(2)", and so on.
            file = File(directory, "$baseName ($index).jpg")
            index++
        }
        FileOutputStream(file).use { fos ->
            coverBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            fos.flush()
        }
        // Without the scan, the new file may not show up in gallery apps until the next indexing.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        showSaveSuccessDialog.value = true
    } catch (e: Exception) {
        // Any failure is only printed, so the success dialog is set only when every step
        // completed.
        e.printStackTrace()
    }
}
