/*
 * Edits the tags of one audio file or, when several paths arrive, of all of them at once. It also
 * edits an embedded image cover and, for a single file only, a separate video cover. Each tag
 * lives in an indexed state slot whose position matches FIELD_LABELS, FIELD_KEYS and
 * BatchEditFieldValues.toList, so index 2 is album and LYRICS is the last slot. load fills those
 * slots without marking them changed, while user edits, search results and fetched lyrics go
 * through setField or setCover, which record the change in modifiedField. save writes only the
 * recorded fields to every path, then clears the record that drives the unsaved-changes prompts.
 */
package com.example.LyricBox

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.LyricBox.ComposableSingletons.SongMetadataEditActivityKt as Labels
import com.example.LyricBox.ui.theme.歌词转换Theme
import com.example.LyricBox.utils.AudioMetadataReader
import com.lonx.audiotag.TagLib
import com.lonx.audiotag.rw.AudioTagReader
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jaudiotagger.tag.FieldKey

/**
 * Display labels whose order defines the field index used by every other list here; a new field
 * must sit at the same position in FIELD_KEYS, in BatchEditFieldValues.toList and in the value
 * list built in load.
 */
private val FIELD_LABELS = listOf("标题", "艺术家", "专辑", "年份", "音轨号", "碟号", "流派", "专辑艺术家", "作曲", "作词", "注释", "版权", "歌词")
/**
 * Tag keys used by save, looked up by field index; its 13 entries line up one-to-one with
 * FIELD_LABELS.
 */
private val FIELD_KEYS = listOf(
    FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.YEAR, FieldKey.TRACK, FieldKey.DISC_NO, FieldKey.GENRE,
    FieldKey.ALBUM_ARTIST, FieldKey.COMPOSER, FieldKey.LYRICIST, FieldKey.COMMENT, FieldKey.COPYRIGHT, FieldKey.LYRICS
)
/**
 * Index of the lyrics field, the last of the 13; it is the only multi-line field and the one
 * filled from the lyrics screen.
 */
private const val LYRICS = 12

/** 歌曲元数据编辑：单个文件（audioPath）或批量（audioPaths），标签、图片封面与视频封面。 */
class SongMetadataEditActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before load runs; isBatch and several handlers read it, so nothing may
     * touch it earlier.
     */
    private lateinit var paths: List<String>
    /**
     * Batch mode means more than one path; a single path, even one passed through audioPaths, uses
     * single-file mode.
     */
    private val isBatch get() = paths.size > 1
    /**
     * One observable string per field, indexed like FIELD_LABELS; writing here directly does not
     * mark the field as modified.
     */
    private val fields = List(FIELD_LABELS.size) { mutableStateOf("") }
    /**
     * Distinct values per field across the selected files, used to fill the fields and to show the
     * several-values hint.
     */
    private val batchEditFieldValues = mutableStateOf(BatchEditFieldValues())
    private val isLoading = mutableStateOf(true)
    /**
     * Edited field indices plus a cover flag; save writes only what is recorded here and then
     * resets it.
     */
    private val modifiedField = mutableStateOf(ModifiedField())
    private val coverBitmap = mutableStateOf<Bitmap?>(null)
    /**
     * True only after a new cover bitmap was set, so save re-encodes and writes it; a loaded cover
     * that was never replaced is not rewritten.
     */
    private val coverChanged = mutableStateOf(false)
    /**
     * Set when the user removes the image cover and passed to the tag writer on save.
     */
    private val coverRemoved = mutableStateOf(false)
    private val videoCoverPath = mutableStateOf<String?>(null)
    private val hasVideoCover = mutableStateOf(false)
    private val showSuccessDialog = mutableStateOf(false)
    private val errorMessage = mutableStateOf("")
    private val showErrorDialog = mutableStateOf(false)
    private val needPermission = mutableStateOf(false)
    private val showUnsavedDialog = mutableStateOf(false)
    /**
     * Action waiting behind the leave-page dialog; a non-null value is what shows that dialog.
     */
    private val pendingLeave = mutableStateOf<(() -> Unit)?>(null)
    /**
     * Selects the removal confirmation: "image", "video", or null for none.
     */
    private val confirmRemove = mutableStateOf<String?>(null)

    /**
     * Setter for user-driven changes: stores the value and adds the index to the modified set,
     * which keeps a single entry however often one field is edited.
     */
    private fun setField(index: Int, value: String) {
        fields[index].value = value
        modifiedField.value = modifiedField.value.copy(fields = modifiedField.value.fields + index)
    }

    /**
     * Setting a cover cancels an earlier removal, so a newly picked image wins over a prior
     * remove.
     */
    private fun setCover(bitmap: Bitmap) {
        coverBitmap.value = bitmap
        coverChanged.value = true
        coverRemoved.value = false
        modifiedField.value = modifiedField.value.copy(coverModified = true)
    }

    /**
     * A picked image is handed to loadCoverFromImage together with the cover states it may update;
     * a cancelled picker yields a null uri and nothing happens.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) lifecycleScope.launch { loadCoverFromImage(this@SongMetadataEditActivity, uri, coverBitmap, coverChanged, coverRemoved, modifiedField) }
    }

    private val videoPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) lifecycleScope.launch {
            // saveVideoCoverAndShow receives the first path, the album field state (index 2) and
            // the states used to report success or an error.
            saveVideoCoverAndShow(this@SongMetadataEditActivity, paths[0], uri, fields[2], videoCoverPath, hasVideoCover, showSuccessDialog, errorMessage, showErrorDialog)
        }
    }

    // 元数据搜索的结果：导入时带全部字段与封面，applyCoverText 的按钮只带封面
    private val metadataSearchLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        // A cancelled search returns here; a result without a data intent has already returned on
        // the line above.
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        // Maps result keys to field indices; empty strings are skipped, so they never clear a
        // value, and each kept value counts as an edit. Disc number and the fields after genre are
        // never set from here.
        listOf("title" to 0, "artist" to 1, "album" to 2, "year" to 3, "trackNumber" to 4, "genre" to 6).forEach { (key, i) ->
            data.getStringExtra(key)?.takeIf { it.isNotEmpty() }?.let { setField(i, it) }
        }
        // The cover arrives as a file path; if decoding yields null the current cover is left
        // unchanged.
        data.getStringExtra("coverPath")?.let { BitmapFactory.decodeFile(it) }?.let { setCover(it) }
    }

    /**
     * Only an OK result that carries lyricsContent replaces the lyrics field, and that marks the
     * field modified.
     */
    private val lyricsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra("lyricsContent")?.takeIf { result.resultCode == RESULT_OK }?.let { setField(LYRICS, it) }
    }

    /**
     * Search text for the lyrics screen: title and artist joined by a space and trimmed, e.g.
     * title "" with artist "X" gives "X", and both empty give "".
     */
    private fun keyword() = "${fields[0].value} ${fields[1].value}".trim()

    /** 有未保存的修改时先提示，再打开其他界面。 */
    private fun leaveTo(open: () -> Unit) {
        // With nothing modified the action runs at once; otherwise it waits in pendingLeave until
        // the dialog confirms it.
        if (modifiedField.value.any) pendingLeave.value = open else open()
    }

    private fun load() {
        lifecycleScope.launch {
            if (isBatch) {
                withContext(Dispatchers.IO) { loadBatchMetadata(ArrayList(paths), {}, batchEditFieldValues, isLoading) }
                // Only values shared by all files are copied in: a field whose set is {"A"} shows
                // "A", while {"A","B"} or an empty set leaves the field empty.
                batchEditFieldValues.value.toList().forEachIndexed { i, values -> fields[i].value = values.singleOrNull().orEmpty() }
                return@launch
            }
            val path = paths[0]
            // Holders filled inside the IO block, because that block returns only the tag data and
            // the cover.
            val copyright = Ref.ObjectRef<String?>()
            val lyrics = Ref.ObjectRef<String?>()
            val (data, cover) = try {
                withContext(Dispatchers.IO) {
                    // The file is opened read-only; dup gives TagLib its own descriptor, which use
                    // then closes, while pfd stays open for AudioTagReader afterwards.
                    ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY).use { pfd ->
                        val properties = pfd.dup().use { TagLib.getMetadata(it.fd, readPictures = false) }?.propertyMap.orEmpty()
                        copyright.element = properties["COPYRIGHT"]?.firstOrNull()
                        lyrics.element = properties["LYRICS"]?.firstOrNull()
                        val data = AudioTagReader.read(pfd, withCover = true)
                        // Decoding runs here on the IO dispatcher; a file without a cover, or
                        // bytes that fail to decode, give a null bitmap.
                        data to data.cover?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                    }
                }
            } catch (e: Exception) {
                // Any read failure shows the error dialog and stops, so no field, cover or video
                // cover is loaded.
                errorMessage.value = e.message.orEmpty()
                showErrorDialog.value = true
                return@launch
            }
            // The lambda's value list follows field order, e.g. tags.date lands in the year slot
            // at index 3 and a null disc number becomes an empty string.
            invokeLoadedCallback({ tags, bitmap, copyrightText, lyricsText ->
                listOf(tags.title, tags.artist, tags.album, tags.date, tags.trackNumber, tags.discNumber?.toString(), tags.genre,
                    tags.albumArtist, tags.composer, tags.lyricist, tags.comment, copyrightText, lyricsText)
                    .forEachIndexed { i, value -> fields[i].value = value.orEmpty() }
                coverBitmap.value = bitmap
                isLoading.value = false
            }, data, cover, copyright, lyrics)
            // loadVideoCover gets the path and the same tag data that was just read.
            loadVideoCover(this@SongMetadataEditActivity, path, data, videoCoverPath, hasVideoCover)
        }
    }

    /** 只写入修改过的字段与封面；批量时写入每个文件。 */
    private fun save() {
        // The set of fields to write is fixed here, before the coroutine starts.
        val changed = modifiedField.value
        lifecycleScope.launch {
            // Cover bytes are produced only when a new cover was set, JPEG-encoded at quality 90;
            // otherwise null is passed.
            val cover = coverBitmap.value?.takeIf { coverChanged.value }?.let { bitmap ->
                ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            }
            // Maps each modified index to its tag key and current text, e.g. edits to fields 0 and
            // 12 give TITLE and LYRICS; a field the user emptied is sent as an empty string.
            val tags = changed.fields.associate { FIELD_KEYS[it] to fields[it].value }
            val results = withContext(Dispatchers.IO) {
                // Every path receives the same tags, cover and removal flag, and all writes run
                // before any result is checked.
                paths.map { AudioMetadataReader.writeTags(this@SongMetadataEditActivity, it, tags, cover, coverRemoved.value) }
            }
            // Only the first failure is reported: a permission failure opens the all-files-access
            // prompt instead of the error dialog, and in both cases the modified record is kept
            // for a retry.
            val failed = results.firstOrNull { !it.success }
            if (failed != null) {
                if (failed.needPermission) needPermission.value = true
                else { errorMessage.value = failed.errorMessage; showErrorDialog.value = true }
                return@launch
            }
            // 专辑改变时视频封面随之改名
            if (!isBatch && 2 in changed.fields && videoCoverPath.value != null) {
                val renameError = Ref.ObjectRef<String?>()
                // renameVideoCover receives the first path, an error holder, the cover path state
                // and the album field.
                renameVideoCover(paths[0], renameError, videoCoverPath, fields[2])
                // A rename error shows the dialog and returns before the modified record is
                // cleared.
                renameError.element?.let { errorMessage.value = it; showErrorDialog.value = true; return@launch }
            }
            // An empty record stops the unsaved-changes prompts until the next edit.
            modifiedField.value = ModifiedField()
            coverChanged.value = false
            showSuccessDialog.value = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // audioPaths takes precedence over audioPath; with neither extra the list is empty.
        paths = intent.getStringArrayListExtra("audioPaths") ?: listOfNotNull(intent.getStringExtra("audioPath"))
        // Loading starts before setContent, and the UI reads the same states as they fill in.
        load()
        // Intercepts back: unsaved changes open the discard dialog, otherwise the activity
        // finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (modifiedField.value.any) showUnsavedDialog.value = true else finish()
            }
        })
        setContent { 歌词转换Theme { Surface(Modifier.fillMaxSize()) { EditScreen() } } }
    }

    @Composable
    private fun EditScreen() {
        val scope = rememberCoroutineScope()
        val listState = rememberLazyListState()
        // The disposal of this effect is built from the coverBitmap state by
        // CoverBitmapDisposable.
        DisposableEffect(Unit) { CoverBitmapDisposable(coverBitmap) }
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(if (isBatch) "批量编辑（${paths.size} 首）" else "编辑歌曲元数据", Modifier.weight(1f), color = MaterialTheme.colorScheme.onPrimary)
                // Search goes through leaveTo, so pending edits prompt first; the current title
                // and artist are passed as extras, and results return through
                // metadataSearchLauncher.
                TextButton(onClick = {
                    leaveTo {
                        metadataSearchLauncher.launch(Intent(this@SongMetadataEditActivity, AudioMetadataSearchActivity::class.java)
                            .putExtra("title", fields[0].value).putExtra("artist", fields[1].value))
                    }
                }) { Labels.renderSearchMetadata(); Text("搜索", color = MaterialTheme.colorScheme.onPrimary) }
                TextButton(onClick = { save() }) { Labels.renderSaveIcon(); Text("保存", color = MaterialTheme.colorScheme.onPrimary) }
            }
            LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), state = listState) {
                items(FIELD_LABELS.size) { i ->
                    val several = isBatch && batchEditFieldValues.value.toList()[i].size > 1 && i !in modifiedField.value.fields
                    OutlinedTextField(
                        fields[i].value, { setField(i, it) },
                        Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) scope.launch { scrollToField(listState, i) } },
                        label = { Text(FIELD_LABELS[i]) },
                        supportingText = if (several) { { Text("多个值") } } else null,
                        singleLine = i != LYRICS
                    )
                }
                item {
                    Row {
                        // Fetching lyrics skips leaveTo because its result comes back into this
                        // screen through lyricsLauncher; it searches with keyword().
                        TextButton(onClick = {
                            lyricsLauncher.launch(Intent(this@SongMetadataEditActivity, VerbatimLyricsActivity::class.java).putExtra("autoSearchKeyword", keyword()))
                        }) { Labels.run { renderFetchLyrics() } }
                        // Timing editing needs a single file, so it is hidden in batch mode and
                        // guarded by leaveTo; its label depends on whether the lyrics are empty.
                        if (!isBatch) TextButton(onClick = {
                            leaveTo {
                                startActivity(lyricTimingIntent(this@SongMetadataEditActivity, paths[0], fields[0].value, fields[1].value, fields[LYRICS].value))
                            }
                        }) { Labels.run { if (fields[LYRICS].value.isEmpty()) renderStartEditingLyrics() else renderEditWithoutTimeline() } }
                    }
                }
                item { CoverSection() }
            }
        }
        EditDialogs()
    }

    @Composable
    private fun CoverSection() {
        Column {
            Labels.run { renderImageCoverLabel() }
            // The preview shows the current bitmap, whether it was loaded or newly picked.
            coverBitmap.value?.let { Image(it.asImageBitmap(), "封面", Modifier.size(160.dp)) }
            Row {
                TextButton(onClick = { imagePicker.launch(arrayOf("image/*")) }) { Labels.run { renderChooseCoverImage() } }
                // Removal does not happen directly; it sets confirmRemove, which opens a
                // confirmation dialog first.
                if (coverBitmap.value != null) TextButton(onClick = { confirmRemove.value = "image" }) { Labels.run { renderRemoveCoverImage() } }
            }
            // A video cover belongs to one audio file, so this section is hidden in batch mode.
            if (!isBatch) {
                Labels.run { renderVideoCoverLabel() }
                videoCoverPath.value?.let { VideoCoverPreview(it) }
                Row {
                    TextButton(onClick = { videoPicker.launch(arrayOf("video/*")) }) { Labels.run { renderChooseCoverVideo() } }
                    // The remove button follows hasVideoCover rather than videoCoverPath.
                    if (hasVideoCover.value) TextButton(onClick = { confirmRemove.value = "video" }) { Labels.run { renderRemoveCoverVideo() } }
                }
            }
        }
    }

    /** 视频封面预览：离开界面时暂停，移除或关闭时释放播放器。 */
    @Composable
    private fun VideoCoverPreview(path: String) {
        val lifecycleOwner = LocalLifecycleOwner.current
        val playerState = remember { mutableStateOf<ExoPlayer?>(null) }
        DisposableEffect(path) {
            // The effect is keyed on path, so each new path builds a new player, which starts
            // playing at once.
            val player = ExoPlayer.Builder(this@SongMetadataEditActivity).build().apply { setMediaItem(MediaItem.fromUri(path)); prepare(); play() }
            playerState.value = player
            // The player pauses whenever the lifecycle owner pauses, e.g. when the screen goes to
            // the background.
            val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_PAUSE) player.pause() }
            lifecycleOwner.lifecycle.addObserver(observer)
            // PreviewPlayerDisposable receives the owner, the observer and the player state.
            PreviewPlayerDisposable(lifecycleOwner, observer, playerState)
        }
        // Shows the file name, plus a playing marker when the current player reports isPlaying.
        Text("${File(path).name}${if (playerState.value?.isPlaying == true) "（播放中）" else ""}")
    }

    @Composable
    private fun EditDialogs() {
        // The success dialog has no dismiss button, so tapping outside runs its confirm handler
        // too.
        if (showSuccessDialog.value) SimpleDialog({ Labels.renderPromptTitleB() }, { if (isBatch) Labels.renderBatchEditSuccess() else Labels.renderOperationSucceeded() },
            { showSuccessDialog.value = false }, { Labels.run { renderConfirmButton() } })
        if (showErrorDialog.value) SimpleDialog({ Labels.renderErrorText() }, { Text(errorMessage.value) },
            { showErrorDialog.value = false }, { Labels.run { renderConfirmButtonB() } })
        // Confirming clears the flag and opens the system all-files-access settings for this
        // package.
        if (needPermission.value) SimpleDialog({ Labels.renderNeedPermission() }, { Labels.renderAllFilesAccessNotice() }, {
            needPermission.value = false
            startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:$packageName")))
        }, { Labels.run { renderSetPermission() } }, { needPermission.value = false }) { Labels.run { renderCancelButtonA() } }
        // Discarding finishes the activity without saving; continuing only closes the dialog.
        if (showUnsavedDialog.value) SimpleDialog({ Labels.renderPromptTitle() }, { Labels.renderUnsavedChangesPrompt() },
            { showUnsavedDialog.value = false; finish() }, { Labels.run { renderDiscardChanges() } },
            { showUnsavedDialog.value = false }) { Labels.run { renderContinueEditing() } }
        // The stored action is cleared before it runs, so the dialog is gone when the next screen
        // opens.
        pendingLeave.value?.let { open ->
            SimpleDialog({ Labels.renderPromptTitleC() }, { Labels.renderLeavePageWarning() }, {
                pendingLeave.value = null
                open()
            }, { Labels.run { renderContinueTo() } }, { pendingLeave.value = null }) { Labels.run { renderCancelOperation() } }
        }
        when (confirmRemove.value) {
            "image" -> SimpleDialog({ Labels.renderPromptTitleD() }, { Labels.renderConfirmRemoveImageQuestion() }, {
                // Removing the image clears the bitmap and coverChanged, so save sends no cover
                // bytes, and sets coverRemoved; coverModified keeps the unsaved-changes prompts
                // active.
                confirmRemove.value = null
                coverBitmap.value = null
                coverChanged.value = false
                coverRemoved.value = true
                modifiedField.value = modifiedField.value.copy(coverModified = true)
            }, { Labels.renderConfirmRemove() }, { confirmRemove.value = null }) { Labels.run { renderCancelButtonC() } }
            "video" -> SimpleDialog({ Labels.renderPromptTitleD() }, { Labels.renderConfirmRemoveVideoQuestion() }, {
                // Removing the video cover deletes its file immediately, outside save, and does
                // not mark the screen as modified.
                confirmRemove.value = null
                videoCoverPath.value?.let { File(it).delete() }
                videoCoverPath.value = null
                hasVideoCover.value = false
            }, { Labels.renderConfirmRemoveBtn() }, { confirmRemove.value = null }) { Labels.run { renderCancelButtonD() } }
        }
    }
}

/** 聚焦的字段滚动到可见位置。 */
private suspend fun scrollToField(state: androidx.compose.foundation.lazy.LazyListState, index: Int) = kotlinx.coroutines.coroutineScope {
    // Field indices 1 to 12 each call their own scroll helper; index 0 matches no branch, so
    // focusing the first field does not scroll.
    when (index) {
        1 -> scrollToItem1(state)
        2 -> scrollToItem2(state)
        3 -> scrollToItem3(state)
        4 -> scrollToItem4(state)
        5 -> scrollToItemFive(state)
        6 -> scrollToItemSix(state)
        7 -> scrollToItemSeven(state)
        8 -> scrollToItemEight(state)
        9 -> scrollToItem9(state)
        10 -> scrollToItem10(state)
        11 -> scrollToItem11(state)
        12 -> scrollToItem12(state)
    }
}

/**
 * Wrapper over AlertDialog: without onDismiss there is no dismiss button, and tapping outside runs
 * onConfirm.
 */
@Composable
private fun SimpleDialog(
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    onConfirm: () -> Unit,
    confirmLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    onDismiss: (() -> Unit)? = null,
    dismissLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {}
) {
    AlertDialog(
        onDismissRequest = onDismiss ?: onConfirm,
        title = title,
        text = text,
        confirmButton = { TextButton(onClick = onConfirm, content = confirmLabel) },
        dismissButton = onDismiss?.let { { TextButton(onClick = it, content = dismissLabel) } }
    )
}
