/*
 * Holds a word's text together with its measured width and height.
 */
package com.example.LyricBox

data class WordLayout(
    val text: String,
    val width: Float,
    val height: Float
)
