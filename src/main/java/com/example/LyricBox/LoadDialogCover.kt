/*
 * Reads a cached cover file and decodes it at full size into the given state, logging any
 * exception under the MusicLibrary tag.
 */
package com.example.LyricBox

import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.runtime.MutableState
import java.io.File

internal fun loadDialogCover(
    cachePath: String,
    coverBitmap: MutableState<android.graphics.Bitmap?>
) {
    try {
        val file = File(cachePath)
        if (file.exists()) {
            val bytes = file.readBytes()
            // Undecodable bytes yield null here, which clears any earlier bitmap in the state.
            coverBitmap.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    } catch (e: Exception) {
        Log.e("MusicLibrary", "Error loading cover bitmap", e)
    }
}
