/*
 * Drives a custom scrollbar by turning vertical drags into a 0..1 progress value and scrolling the
 * list to the matching item. Start, drag, end and cancel each restart the hide timer so the bar
 * stays visible while it is touched. dragProgress is shared state, so a drag adds to the last
 * stored position rather than jumping to the touch point.
 */
package com.example.LyricBox

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.ranges.coerceIn

/**
 * 滚动条拖动手势处理器。
 */
class ScrollbarDragHandler(
    private val scope: CoroutineScope,
    private val hideTimerJob: MutableState<Job?>,
    private val targetScrollbarAlpha: MutableState<Float>,
    private val isDragging: MutableState<Boolean>,
    private val scrollbarHeightPx: Int,
    private val thumbHeightPx: Float,
    private val maxScrollIndex: Int,
    private val dragProgress: MutableState<Float>,
    private val listState: LazyListState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = {
                resetHideTimer(scope, hideTimerJob, targetScrollbarAlpha)
                isDragging.value = true
            },
            onDragEnd = {
                isDragging.value = false
                resetHideTimer(scope, hideTimerJob, targetScrollbarAlpha)
            },
            onDragCancel = {
                isDragging.value = false
                resetHideTimer(scope, hideTimerJob, targetScrollbarAlpha)
            },
            onDrag = { change, dragAmount ->
                change.consume()
                resetHideTimer(scope, hideTimerJob, targetScrollbarAlpha)
                val trackScrollableRange = scrollbarHeightPx - thumbHeightPx
                val deltaProgress = dragAmount.y / trackScrollableRange
                dragProgress.value = (dragProgress.value + deltaProgress).coerceIn(0f, 1f)
                val targetIndex = (dragProgress.value * maxScrollIndex).toInt()
                scope.launch {
                    // Progress moves by drag pixels over the track height minus the thumb height.
                    // A 1000 px track, a 100 px thumb and a 90 px drag add 0.1, so progress goes
                    // from 0.5 to 0.6, and with maxScrollIndex 200 the list jumps to item 120.
                    listState.scrollToItem(targetIndex)
                }
            }
        )
    }
}
