/*
 * Loads a cover bitmap over HTTP for a metadata result item and stores it in the given state.
 */
package com.example.LyricBox

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import okhttp3.OkHttpClient

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadMetadataResultItemCover(client: OkHttpClient, coverUrl: String, context: Context, coverBitmap: MutableState<Bitmap?>, isLoadingCover: MutableState<Boolean>) {
    val bitmap = loadBitmapFromUrl(client, coverUrl, context)
    coverBitmap.value = bitmap
    // Cleared only after coverBitmap is set, even when the result is null, so observers never see
    // loading end before the image.
    isLoadingCover.value = false
}
