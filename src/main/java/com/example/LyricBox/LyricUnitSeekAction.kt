/*
 * Handles a tap on one lyric unit. Every tap turns off follow mode and selects the unit. A tap
 * that lands under 300 ms after the previous one also parses the unit's start time and seeks
 * there. The click time is written at the end of every call, so a quick run of taps keeps counting
 * as double taps.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState

/**
 * 点击单元时的动作：选中单元；300 毫秒内的第二次点击跳转到单元开始时间。
 */
class LyricUnitSeekAction(
    private val lineIndex: Int,
    private val unitIndex: Int,
    private val timeUnit: LyricTimeUnit,
    private val onSeekTo: (Long) -> Unit,
    private val followMode: MutableState<Boolean>,
    private val lastClickTime: MutableState<Long>,
    private val selectedLineIndex: MutableState<Int>,
    private val selectedWordIndex: MutableState<Int>,
    private val currentTime: MutableState<Long>,
) : () -> Unit {

    override fun invoke() {
        if (followMode.value) followMode.value = false
        val currentTimeValue = System.currentTimeMillis()
        val lastClick = lastClickTime.value
        // The caller starts this state at 0, so the first tap gives a huge delta and counts as a
        // single tap.
        val delta = currentTimeValue - lastClick

        if (delta < 300) {
            // 双击时也选中该单元
            selectedLineIndex.value = lineIndex
            selectedWordIndex.value = unitIndex

            // 开始时间格式为 分:秒.毫秒
            val parts = timeUnit.startTime.split(":", ".")
            // A start time like 01:23.456 splits into three parts. Any other count leaves the unit
            // selected but skips the seek.
            if (parts.size == 3) {
                val m = parts[0].toLong()
                val s = parts[1].toLong()
                val ms = parts[2].toLong()
                // Example: 01:23.456 gives 1*60000 + 23*1000 + 456 = 83456 ms.
                val newTime = m * 60 * 1000 + s * 1000 + ms
                // Set before onSeekTo so the current-unit highlight moves at once.
                currentTime.value = newTime
                onSeekTo(newTime)
            }
        } else {
            // 单击仅选中该单元
            selectedLineIndex.value = lineIndex
            selectedWordIndex.value = unitIndex
        }

        // Written on every tap, double taps included, so the next tap is timed against this one.
        lastClickTime.value = currentTimeValue
    }
}
