/*
 * Maps a LyricTimeUnit to its text, unchanged, as a CharSequence.
 */
package com.example.LyricBox

internal object LyricLineTextFormatter : (LyricTimeUnit) -> CharSequence {
    override fun invoke(unit: LyricTimeUnit): CharSequence = unit.text
}
