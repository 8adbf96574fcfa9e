/*
 * Reads a TTML file as text and returns null if reading throws.
 */
package com.example.LyricBox

import java.io.File

private fun loadTtmlText(ttmlFile: File): String? {
    return try {
        ttmlFile.readText()
    } catch (e: Exception) {
        null
    }
}
