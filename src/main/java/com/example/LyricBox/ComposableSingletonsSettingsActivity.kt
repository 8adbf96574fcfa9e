/*
 * Supplies stateless Compose pieces for a settings screen: bold section headers, plain setting
 * labels, confirm and cancel button texts, and fixed-height vertical spacers. None takes
 * parameters or keeps state, so each call always draws the same content, and they can be composed
 * in any order. The receiver types only limit where a piece may be called: LazyItemScope pieces go
 * inside lazy list item content, RowScope pieces inside a row-scoped lambda, and unscoped labels
 * anywhere. Many functions have identical bodies, so a wording or spacing change must be repeated
 * in every copy.
 */
package com.example.LyricBox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Has no receiver, so it can be called from any composable context, unlike the scoped pieces
 * below.
 */
@Composable
fun darkModeLabel() {
    // 深色模式
    Text("深色模式")
}

/**
 * The body never reads the receiver; it only restricts calls to lazy item content. Numbered
 * spacers of equal height differ in name only.
 */
@Composable
fun LazyItemScope.lazySpacer16First() {
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
fun LazyItemScope.lazySpacer12First() {
    Spacer(modifier = Modifier.height(12.dp))
}

@Composable
fun LazyItemScope.lazySpacer12Second() {
    Spacer(modifier = Modifier.height(12.dp))
}

/**
 * The RowScope receiver is unused, so the text can only be placed where a RowScope is in scope,
 * such as a button's content lambda.
 */
@Composable
fun RowScope.okButtonOne() {
    // 确定按钮
    Text("确定")
}

@Composable
fun RowScope.okButtonTwo() {
    // 确定按钮
    Text("确定")
}

@Composable
fun RowScope.cancelButtonOne() {
    // 取消按钮
    Text("取消")
}

@Composable
fun RowScope.cancelButtonTwo() {
    // 取消按钮
    Text("取消")
}

/**
 * At 24.dp, this is the widest gap here; the other spacers use 16.dp or 12.dp.
 */
@Composable
fun  LazyItemScope.lazySpacer24First() {
    Spacer(modifier = Modifier.height(24.dp))
}

/**
 * All headers share one style: 18.sp bold text in onBackground, read from MaterialTheme during
 * composition so it follows the enclosing theme's color scheme. Restyle every header together to
 * keep them matching.
 */
@Composable
fun  LazyItemScope.audioMetadataSettingsHeader() {
    // 音频元数据设置标题
    Text(
        text = "音频元数据下载设置",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground
    )
}

@Composable
fun  LazyItemScope.lazySpacer16Second() {
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
fun RowScope.cancelButtonThree() {
    // 取消按钮
    Text("取消")
}

@Composable
fun  LazyItemScope.lyricDownloadSettingsHeader() {
    // 歌词设置标题
    Text(
        text = "歌词下载设置",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground
    )
}

/**
 * Plain labels keep Text defaults for size, weight and color, unlike the bold headers.
 */
@Composable
fun amDefaultRegionLabel() {
    // --- AM 默认地区设置项开始 ---
    Text("AM 默认地区")
}

@Composable
fun RowScope.okButtonThree() {
    // 确定按钮
    Text("确定")
}

@Composable
fun RowScope.cancelButtonFour() {
    // 取消按钮
    Text("取消")
}

@Composable
fun RowScope.cancelButtonFive() {
    // 取消按钮
    Text("取消")
}

@Composable
fun LazyItemScope.lazySpacer12Sixth() {
    Spacer(modifier = Modifier.height(12.dp))
}

@Composable
fun fastForwardRewindLabel() {
    Text("快进/快退时间")
}

@Composable
fun neMetadataCoverSizeLabel() {
    // --- NE 元数据封面尺寸设置项 ---
    Text("NE 元数据封面尺寸")
}

@Composable
fun LazyItemScope.softwareSettingsHeader() {
    // 软件设置标题
    Text(
        text = "软件设置",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground
    )
}

@Composable
fun RowScope.cancelButtonSix() {
    // 取消按钮
    Text("取消")
}

@Composable
fun LazyItemScope.lyricTimingSettingsHeader() {
    // 打轴设置标题
    Text(
        text = "打轴设置",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground
    )
}

@Composable
fun RowScope.okButtonFour() {
    // 确定按钮
    Text("确定")
}

@Composable
fun LazyItemScope.lazySpacer16Third() {
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
fun LazyItemScope.lazySpacer16Fourth() {
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
fun LazyItemScope.lazySpacer12Third() {
    Spacer(modifier = Modifier.height(12.dp))
}

@Composable
fun RowScope.okButtonFive() {
    // 确定按钮
    Text("确定")
}

@Composable
fun LazyItemScope.lazySpacer16Fifth() {
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
fun tapSongDefaultActionLabel() {
    // 点击歌曲默认操作标签
    Text("点击歌曲默认操作")
}

@Composable
fun RowScope.okButtonSix() {
    // 确定按钮
    Text("确定")
}

@Composable
fun RowScope.okButtonSeven() {
    // 确定按钮
    Text("确定")
}

@Composable
fun LazyItemScope.lazySpacer24Second() {
    Spacer(modifier = Modifier.height(24.dp))
}

@Composable
fun LazyItemScope.lazySpacer12Fourth() {
    Spacer(modifier = Modifier.height(12.dp))
}

@Composable
fun RowScope.cancelButtonSeven() {
    // 取消按钮
    Text("取消")
}

/**
 * Shows only the literal key name; it neither reads nor stores any token value.
 */
@Composable
fun appleMusicTokenLabel() {
    // APPLE_MUSIC_MEDIA_USER_TOKEN 标签
    Text("APPLE_MUSIC_MEDIA_USER_TOKEN")
}

@Composable
fun LazyItemScope.lazySpacer12Fifth() {
    Spacer(modifier = Modifier.height(12.dp))
}

@Composable
fun LazyItemScope.lazySpacer24Third() {
    Spacer(modifier = Modifier.height(24.dp))
}

@Composable
fun LazyItemScope.lazySpacer16Sixth() {
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
fun LazyItemScope.lazySpacer24Fourth() {
    Spacer(modifier = Modifier.height(24.dp))
}

@Composable
fun RowScope.cancelButtonEight() {
    // 取消按钮
    Text("取消")
}

/**
 * The AM, NE and QM cover size labels are separate functions, so changing one leaves the others as
 * they are.
 */
@Composable
fun amMetadataCoverSizeLabel() {
    // --- AM 元数据封面尺寸设置项 ---
    Text("AM 元数据封面尺寸")
}

@Composable
fun LazyItemScope.lazySpacer16Seventh() {
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
fun qmMetadataCoverSizeLabel() {
    // --- QM 元数据封面尺寸设置项 ---
    Text("QM 元数据封面尺寸")
}

@Composable
fun RowScope.okButtonEight() {
    // 确定按钮
    Text("确定")
}

/**
 * Styled like the other headers, so only its text sets it apart.
 */
@Composable
fun LazyItemScope.musicLibrarySettingsHeader() {
    // 音乐库设置标题
    Text(
        text = "音乐库设置",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground
    )
}
