/*
 * A shared do-nothing callback: invoking it has no effect and returns Unit.
 */
package com.example.LyricBox

object LyricTimingEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
