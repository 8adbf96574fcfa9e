/*
 * Reads a TTML file's whole text, returning null on any exception.
 */
package com.example.LyricBox

/**
 * 读取TTML文件内容
 */
fun readTtmlText(ttmlFile: java.io.File): String? {
    return try {
        ttmlFile.readText()
    } catch (e: Exception) {
        null
    }
}
