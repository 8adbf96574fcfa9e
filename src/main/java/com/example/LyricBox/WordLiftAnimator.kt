package com.example.LyricBox

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * 逐词歌词的"抬起"动画管理器。
 *
 * 词开始播放后逐渐抬起，直至 2dp 并保持；
 * 播放时间回到词起始之前时，抬起状态被清除。
 */
class WordLiftAnimator {
    /** 已完成抬起动画（lifted 2dp）的词 UID */
    private val completedWords = mutableSetOf<String>()

    /** 每个词的抬起进度（0..1） */
    private val wordLiftProgress = mutableMapOf<String, Float>()

    /**
     * 根据播放时间计算词的抬起偏移量。
     *
     * @param word 当前词
     * @param currentTime 当前播放时间
     * @param density 密度（用于 dp 转 px）
     * @return 抬起偏移量（px），范围 [0, 2dp]
     */
    fun getLiftOffset(
        word: NewPreviewLyricWord,
        currentTime: Long,
        density: Density
    ): Float {
        // Two words with the same begin and text share one entry.
        val wordUid = "${word.begin}_${word.text}"  // 用 begin + text 组合作为键
        // For example, a 300 ms word lifts over 800 ms, so 400 ms after begin the progress is 0.5.
        val liftDuration = word.duration + 500L  // 抬起动画总时长：词时长加 500ms

        // 播放时间不到词起始时，重置状态，清除可能残留的偏移
        if (currentTime <= word.begin) {
            // Because the check uses "<=", a word at exactly its begin time counts as not started.
            completedWords.remove(wordUid)
            wordLiftProgress.remove(wordUid)
            return 0f
        }

        // 已完成的词：保持 2dp
        if (completedWords.contains(wordUid)) {
            return with(density) { 2.dp.toPx() }
        }

        // 该词正在播放，计算抬起进度
        val progress = ((currentTime - word.begin).toFloat() / liftDuration).coerceIn(0f, 1f)
        val lift = FastOutSlowInEasing.transform(progress)
        wordLiftProgress[wordUid] = lift

        // Once complete, later calls skip the calculation and return a fixed 2dp until time moves
        // back to begin or reset runs.
        if (progress >= 1f) {
            completedWords.add(wordUid)
        }

        return with(density) { 2.dp.toPx() * lift }
    }

    /**
     * 重置所有状态。
     */
    fun reset() {
        completedWords.clear()
        wordLiftProgress.clear()
    }
}
