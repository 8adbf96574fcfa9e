/*
 * Decodes a cached cover image file, downsampled toward a square target size, then stores it in
 * the shared cover cache and publishes it to the given state.
 */
package com.example.LyricBox

import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import java.io.File

internal fun loadCoverBitmap(
    cachePath: String,
    targetSizePx: Int,
    coverBitmap: MutableState<android.graphics.Bitmap?>
) {
    // A missing file, a read error or a decode error all leave coverBitmap and the cache
    // unchanged, with no logging.
    try {
        val file = File(cachePath)
        if (file.exists()) {
            val bytes = file.readBytes()
            // First pass reads only the image bounds to pick a sample size.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            // The same targetSizePx is used for width and height.
            val inSampleSize = MusicLibraryActivity.calculateInSampleSize(options, targetSizePx, targetSizePx)
            // This must be reset, or the second decode would again return only bounds and no
            // bitmap.
            options.inJustDecodeBounds = false
            options.inSampleSize = inSampleSize
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            // A null result means the bytes could not be decoded.
            if (bitmap != null) {
                MusicLibraryActivity.putCoverToCache(cachePath, bitmap)
                coverBitmap.value = bitmap
            }
        }
    } catch (e: Exception) {
    }
}
