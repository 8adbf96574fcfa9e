/*
 * Fixed-content composables: button labels, dialog titles and messages, icons, a spacer and a drag
 * handle, none taking parameters or reading state. Callers pass them as slot content, such as a
 * button's content, a dialog's title or text, or a list item. Receiver scopes limit where each can
 * be called: RowScope versions only inside a Row-style lambda such as a Button's content,
 * ColumnScope inside a Column, and LazyItemScope inside a lazy list item block. Several functions
 * render identical output, so swapping one for another changes nothing on screen. There is no
 * shared state and no required call order beyond normal composition.
 */
package com.example.LyricBox

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

object ComposableSingletons {
    /**
     * Members are reached by qualifying through both objects, e.g.
     * ComposableSingletons.SongMetadataEditActivityKt.renderConfirmButton.
     */
    object SongMetadataEditActivityKt {
        @Composable
        fun renderOperationSucceeded() {
            Text("操作成功")
        }

        /**
         * The RowScope receiver is unused in the body; it only restricts call sites to row-scoped
         * slots such as Button or TextButton content.
         */
        @Composable
        fun RowScope.renderConfirmButtonC() {
            Text("确定")
        }

        @Composable
        fun RowScope.renderRemoveCoverImage() {
            // maxLines = 1 keeps the label on one line, so a narrow button clips the text instead
            // of wrapping it and growing taller; the other three cover-image and cover-video
            // action labels do the same.
            Text("移除图片封面", maxLines = 1)
        }

        @Composable
        fun RowScope.renderChooseCoverImage() {
            Text("选择图片封面", maxLines = 1)
        }

        /**
         * Tinted onPrimary, so it reads against a primary-coloured bar; renderSaveToAlbumIcon
         * draws the same drawable in primary for ordinary surfaces.
         */
        @Composable
        fun renderSaveIcon() {
            Icon(
                painter = painterResource(R.drawable.save),
                contentDescription = "保存",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }

        @Composable
        fun RowScope.renderStartEditingLyrics() {
            Text("开始编辑歌词")
        }

        @Composable
        fun renderConfirmRemoveVideoQuestion() {
            Text("确定要移除视频封面吗？")
        }

        @Composable
        fun RowScope.renderFetchLyrics() {
            Text("获取歌词")
        }

        /**
         * Uses a platform drawable and sets no size modifier, unlike the 24.dp and 22.dp icons
         * here, so its size comes from Icon's defaults and the drawable.
         */
        @Composable
        fun renderCloseIcon() {
            Icon(
                painter = painterResource(id = android.R.drawable.ic_menu_close_clear_cancel),
                contentDescription = "关闭"
            )
        }

        /**
         * 22.dp keeps it 2dp smaller than the 24.dp save icon it likely sits beside, with the same
         * onPrimary tint.
         */
        @Composable
        fun renderSearchMetadata() {
            Icon(
                painter = painterResource(R.drawable.searchbold),
                contentDescription = "搜索元数据",
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }

        @Composable
        fun RowScope.renderCancelButtonB() {
            Text("取消")
        }

        /**
         * This label is named inside the text of renderAllFilesAccessNotice, so renaming one means
         * updating the other.
         */
        @Composable
        fun RowScope.renderSetPermission() {
            Text("设置权限")
        }

        /**
         * Only vertical padding (12.dp) is applied, spacing the section heading from the controls
         * above and below without indenting it; renderVideoCoverLabel uses the same layout.
         */
        @Composable
        fun ColumnScope.renderImageCoverLabel() {
            Text(
                text = "图片封面",
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp)
            )
        }

        @Composable
        fun renderPromptTitleB() {
            Text("提示")
        }

        @Composable
        fun RowScope.renderCloseButton() {
            Text("关闭")
        }

        @Composable
        fun renderConfirmRemoveImageQuestion() {
            Text("确定要移除图片封面吗？")
        }

        @Composable
        fun RowScope.renderContinueTo() {
            Text("继续前往")
        }

        /**
         * The escaped quotes put the permission name and the button label in quotation marks
         * within the message.
         */
        @Composable
        fun renderAllFilesAccessNotice() {
            Text(text = "需要\"所有文件访问\"权限才能保存文件。请点击\"设置权限\"按钮授权。")
        }

        @Composable
        fun RowScope.renderViewButton() {
            Text("查看")
        }

        @Composable
        fun ColumnScope.renderVideoCoverLabel() {
            Text(
                text = "视频封面",
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp)
            )
        }

        @Composable
        fun RowScope.renderCancelButtonD() {
            Text("取消")
        }

        @Composable
        fun RowScope.renderExitButtonB() {
            Text("退出")
        }

        @Composable
        fun renderPromptTitleD() {
            Text("提示")
        }

        @Composable
        fun RowScope.renderRemoveCoverVideo() {
            Text("移除视频封面", maxLines = 1)
        }

        @Composable
        fun RowScope.renderEditWithoutTimeline() {
            Text("去打轴界面编辑")
        }

        @Composable
        fun renderConfirmRemoveBtn() {
            Text("确认移除")
        }

        @Composable
        fun RowScope.renderDiscardChanges() {
            Text("放弃修改")
        }

        @Composable
        fun RowScope.renderCancelButtonA() {
            Text("取消")
        }

        @Composable
        fun RowScope.renderContinueEditing() {
            Text("继续编辑")
        }

        @Composable
        fun RowScope.renderCancelOperation() {
            Text("取消操作")
        }

        @Composable
        fun renderNeedPermission() {
            Text("需要权限")
        }

        @Composable
        fun RowScope.renderCancelButtonC() {
            Text("取消")
        }

        @Composable
        fun RowScope.renderConfirmButtonE() {
            Text("确定")
        }

        @Composable
        fun RowScope.renderConfirmButtonB() {
            Text("确定")
        }

        @Composable
        fun renderPromptTitleC() {
            Text("提示")
        }

        @Composable
        fun renderErrorText() {
            Text("错误")
        }

        /**
         * The message refers to the continue action that renderContinueTo labels, so the two
         * strings must stay in step.
         */
        @Composable
        fun renderLeavePageWarning() {
            Text("当前页面存在未保存数据，继续前往会丢失未保存数据，是否继续？")
        }

        /**
         * The question refers to the discard action that renderDiscardChanges labels.
         */
        @Composable
        fun renderUnsavedChangesPrompt() {
            Text("存在未保存的数据，是否放弃修改？")
        }

        @Composable
        fun renderConfirmRemove() {
            Text("确认移除")
        }

        @Composable
        fun renderPromptTitle() {
            Text("提示")
        }

        @Composable
        fun RowScope.renderExitButton() {
            Text("退出")
        }

        @Composable
        fun RowScope.renderConfirmButton() {
            Text("确定")
        }

        @Composable
        fun renderBatchEditSuccess() {
            Text("批量修改成功")
        }

        @Composable
        fun RowScope.renderChooseCoverVideo() {
            Text("选择视频封面", maxLines = 1)
        }

        /**
         * The primary tint, not onPrimary, suits placement on a surface-coloured background.
         */
        @Composable
        fun renderSaveToAlbumIcon() {
            Icon(
                painter = painterResource(R.drawable.save),
                contentDescription = "保存到相册",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }

        @Composable
        fun RowScope.renderConfirmButtonD() {
            Text("确定")
        }
    }
}

/**
 * Top-level internal functions are visible anywhere in the module without qualifying through
 * ComposableSingletons.
 */
@Composable
internal fun RowScope.ConfirmText() {
	Text("确定")
}

@Composable
internal fun RowScope.ImportText() {
	Text("导入")
}

@Composable
internal fun RowScope.CancelText() {
	Text("取消")
}

/**
 * The LazyItemScope receiver means it compiles only inside an item block; the 8.dp height adds
 * vertical gap between list entries. ItemSpacerAlt is identical.
 */
@Composable
internal fun LazyItemScope.ItemSpacer() {
	Spacer(Modifier.height(8.dp))
}

@Composable
internal fun PromptDialogTitle() {
	Text("提示")
}

@Composable
internal fun PromptTitle() {
	Text("提示")
}

@Composable
internal fun RowScope.ConfirmButtonText() {
	Text("确定")
}

/**
 * Intended as placeholder or label content for a text field; it renders plain Text with no hint
 * styling of its own.
 */
@Composable
internal fun SearchHint() {
	Text("请输入搜索内容")
}

@Composable
internal fun NoLyricsText() {
	Text("暂无歌词")
}

/**
 * Wraps the default Material 3 drag handle with default arguments, suitable for a bottom sheet's
 * dragHandle slot.
 */
@Composable
internal fun DragHandle() {
	BottomSheetDefaults.DragHandle()
}

@Composable
internal fun LazyItemScope.ItemSpacerAlt() {
	Spacer(Modifier.height(8.dp))
}

/**
 * A 16.dp vector icon whose tint is onPrimaryContainer at 0.7 alpha, so it shows at 70% opacity
 * and sits dimmer than full-strength text on a primaryContainer background.
 */
@Composable
internal fun ClearIcon() {
	Icon(
		imageVector = Icons.Default.Close,
		contentDescription = "清除",
		modifier = Modifier.size(16.dp),
		tint = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f)
	)
}

/**
 * Despite the name this is a Text composable, not an Android Toast; the caller decides where and
 * how long it appears.
 */
@Composable
internal fun CopiedToast() {
	Text("已复制到剪贴板")
}

@Composable
internal fun PromptTitleTwo() {
	Text("提示")
}

@Composable
internal fun RowScope.ConfirmTextTwo() {
	Text("确定")
}

@Composable
internal fun RowScope.CopyText() {
	Text("复制")
}
