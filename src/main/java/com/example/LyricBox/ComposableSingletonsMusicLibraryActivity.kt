/*
 * Reusable Compose fragments for the music library screen: fixed Chinese text labels, three themed
 * icons, empty composables and a keyed list placeholder. The RowScope receiver on most labels
 * matches the RowScope content slot of Material3 buttons, so they can be placed directly inside
 * one. Many functions draw identical content under different names, so changing one does not
 * change its twins.
 */
package com.example.LyricBox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun clearIcon() {
    // Uses a platform drawable rather than an app resource, shrunk to 16dp and tinted
    // onPrimaryContainer at 70% alpha so it reads as a secondary control.
    Icon(painterResource(android.R.drawable.ic_menu_close_clear_cancel), contentDescription = "清除", modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f))
}

@Composable
fun RowScope.cancelLabelRow() {
    Text("取消")
}

@Composable
fun RowScope.closeLabelPanel() {
    // The close labels at 15sp share this size; closeLabelEdit instead takes the default text
    // style.
    Text("关闭", fontSize = 15.sp)
}

@Composable
fun RowScope.closeLabelDialog() {
    Text("关闭", fontSize = 15.sp)
}

@Composable
fun RowScope.startMatchLabel() {
    Text("开始匹配")
}

@Composable
fun renamingLabel() {
    Text("重命名中...")
}

@Composable
fun RowScope.closeLabelEdit() {
    Text("关闭")
}

@Composable
fun RowScope.closeLabelPreview() {
    Text("关闭", fontSize = 15.sp)
}

@Composable
fun RowScope.previewLabel() {
    Text("预览")
}

@Composable
fun RowScope.viewLabel() {
    Text("查看")
}

/**
 * Emits nothing, so a caller that fills a slot with it gets an empty area with no layout of its
 * own.
 */
@Composable
fun blankGroupTop() {
}

@Composable
fun blankGroupBottom() {
}

@Composable
fun RowScope.selectAllLabel() {
    // Colour signals the action's weight: primary here and for fill-all, secondary for invert,
    // error for clear and overwrite-all.
    Text("全选", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
}

@Composable
fun RowScope.confirmLabel() {
    Text("确定")
}

@Composable
fun RowScope.clearLabel() {
    Text("清空", color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
}

@Composable
fun matchingLabel() {
    Text("匹配歌词中...")
}

@Composable
fun blankGroupMatch() {
}

@Composable
fun RowScope.cancelLabelSheet() {
    Text("取消")
}

@Composable
fun matchingProgressLabel() {
    Text("匹配中...")
}

@Composable
fun RowScope.closeLabelDetail() {
    Text("关闭", fontSize = 15.sp)
}

@Composable
fun RowScope.invertSelectionLabel() {
    Text("反选", color = MaterialTheme.colorScheme.secondary, fontSize = 13.sp)
}

@Composable
fun RowScope.editMetadataTitle() {
    Text("编辑歌曲元数据", fontSize = 16.sp)
}

@Composable
fun RowScope.cancelMatchLabel() {
    // The error colour marks cancelling an in-progress match; cancelMatchLabelB renders the same.
    Text("取消匹配", color = MaterialTheme.colorScheme.error)
}

@Composable
fun RowScope.closeLabelSettings() {
    Text("关闭", fontSize = 15.sp)
}

@Composable
fun RowScope.closeLabelOptions() {
    Text("关闭", fontSize = 15.sp)
}

@Composable
fun undoIcon() {
    // The error tint flags undo as a reverting action; undoIconAlt is an exact copy.
    Icon(painterResource(R.drawable.undo), contentDescription = "撤销", modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.error)
}

@Composable
fun undoIconAlt() {
    Icon(painterResource(R.drawable.undo), contentDescription = "撤销", modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.error)
}

@Composable
fun RowScope.cancelLabelDialog() {
    Text("取消")
}

@Composable
fun RowScope.startMatchButton() {
    Text("开始匹配")
}

@Composable
fun LazyItemScope.audioItemPlaceholder(i: Int) {
    // key(i) ties the placeholder's composition identity to index i, so state remembered inside it
    // is not reused for a different index.
    key(i) { AudioFileItemPlaceholder() }
}

@Composable
fun batchPencilIcon() {
    // Tinted onPrimary, the content colour meant for a primary-coloured surface.
    Icon(painterResource(R.drawable.pencil), contentDescription = "批量操作", modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onPrimary)
}

@Composable
fun RowScope.cancelLabelRename() {
    Text("取消")
}

@Composable
fun RowScope.cancelMatchLabelB() {
    Text("取消匹配", color = MaterialTheme.colorScheme.error)
}

@Composable
fun RowScope.fillAllLabel() {
    Text("全补充", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
}

@Composable
fun blankGroupMatchB() {
}

@Composable
fun RowScope.confirmRenameLabel() {
    Text("确认重命名")
}

@Composable
fun RowScope.overwriteAllLabel() {
    Text("全覆盖", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
}

@Composable
fun RowScope.cancelLabelConfirm() {
    Text("取消")
}
