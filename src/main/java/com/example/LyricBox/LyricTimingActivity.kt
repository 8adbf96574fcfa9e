/*
 * Hosts a lyric timing screen around one MediaPlayer. Audio comes from the launch intent's path or
 * from the document picker, and .m4a or .alac files are first decoded to a WAV in the cache
 * through AudioConverter before the player is built from that WAV. Activity fields hold Compose
 * state that composeRootContent passes into LyricTimingScreen, together with callbacks for
 * playback, seeking, speed and dialogs. Lyrics come from the intent or from
 * VerbatimLyricsActivity, and a result that arrives while lyrics already exist is held as pending
 * content behind an overwrite dialog. onDestroy releases the player and sweeps temp_ copies and
 * .wav files out of the cache.
 */
package com.example.LyricBox

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.LyricBox.ui.components.PiracyWarningDialog
import com.example.LyricBox.ui.theme.歌词转换Theme
import com.example.LyricBox.utils.AudioConverter
import com.example.LyricBox.utils.PiracyCheckResult
import com.example.LyricBox.utils.PiracyChecker
import java.io.File
import java.io.FileOutputStream

/**
 * Each field declared with mutableStateOf or mutableIntStateOf is read by composeRootContent, so
 * assigning it recomposes the screen.
 */
class LyricTimingActivity : ComponentActivity() {
    /**
     * There is only one player. Each load releases the previous one before replacing it, and the
     * field is null when nothing has loaded or loading failed, so every use goes through ?.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var showConfirmDialog by mutableStateOf(false)
    private var hasLyrics by mutableStateOf(false)
    private var showConvertDialog by mutableStateOf(false)
    private var convertProgress by mutableIntStateOf(0)
    private var convertMessage by mutableStateOf("")
    private var isConverting by mutableStateOf(false)
    private var convertedAudioPath by mutableStateOf("")
    /**
     * Increases on every load attempt, whether or not it succeeds, and is never reset.
     */
    private var audioImportCount by mutableIntStateOf(0)

    /**
     * Cache path of the current source file. startManualConversion needs an existing file here,
     * which is why picked URIs are copied into the cache.
     */
    private var sourceAudioPath by mutableStateOf("")
    private var sourceTitle by mutableStateOf("")
    private var sourceArtist by mutableStateOf("")
    private var importedLyricsContent by mutableStateOf("")
    /**
     * Format code: 0 is plain text, 1 is LRC, 2 is enhanced LRC and 3 is TTML, as mapped in
     * onCreate. handleVerbatimLyricsResult sets 1 or 3 for pending content.
     */
    private var importedLyricsFormat by mutableStateOf(0)

    /**
     * Set by the player's completion listener. It is cleared when playback starts or when the
     * screen calls its reset callback.
     */
    private var playbackCompleted by mutableStateOf(false)

    private val audioPickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            val fileName = getFileName(uri)
            // The check uses only the display name and ignores case. For example, "Song.M4A"
            // becomes "song.m4a" and is sent to conversion, while "song.mp3" loads directly.
            val isAlac = fileName.lowercase().endsWith(".m4a") || fileName.lowercase().endsWith(".alac")
            if (isAlac) {
                showConvertDialog = true
                convertProgress = 0
                convertMessage = "准备转码..."
                isConverting = true
                startConversion(uri, fileName)
            } else {
                loadAudio(uri)
            }
        }
    }

    private val lyricPickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            contentResolver.openInputStream(uri)?.use {
                val allLines = it.bufferedReader().readText().lines().filter { line -> line.isNotBlank() }
            }
        }
    }

    private var showVerbatimLyricsOverwriteDialog by mutableStateOf(false)

    private var verbatimLyricsLines: List<LyricLine> by mutableStateOf(emptyList())
    /**
     * Holds content from VerbatimLyricsActivity while the overwrite dialog is shown. A successful
     * import clears it.
     */
    private var pendingVerbatimLyricsContent by mutableStateOf("")
    private var showPiracyWarning by mutableStateOf(false)
    private var piracyCheckResult: PiracyCheckResult? by mutableStateOf(null)

    private fun cleanConvertCache() {
        try {
            // Files are matched by name only: temp_ copies made by copyUriToTempFile, and any
            // .wav, which includes decoder output. An exception stops the sweep without being
            // reported.
            cacheDir.listFiles()?.forEach { f ->
                if (f.name.startsWith("temp_") || f.name.endsWith(".wav")) {
                    f.delete()
                }
            }
        } catch (e: Exception) {}
    }

    private fun copyUriToTempFile(uri: Uri, fileName: String): File? {
        return try {
            // The copy is named temp_ plus the display name. Picking the same name again
            // overwrites the earlier copy, and cleanConvertCache finds it by this prefix. Any
            // exception makes the method return null.
            val tempFile = File(cacheDir, "temp_$fileName")
            contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
            tempFile
        } catch (e: Exception) { null }
    }

    private fun getAudioDuration(): Long {
        // Returns 0 when there is no player, so the VerbatimLyricsActivity launch passes 0 if no
        // audio has loaded.
        return mediaPlayer?.duration?.toLong() ?: 0L
    }

    private fun getFileName(uri: Uri): String {
        val cursor = contentResolver.query(uri, null, null, null, null)
        return cursor?.use {
            val nameIndex = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            if (it.moveToFirst() && nameIndex >= 0) {
                // Only the last path segment is kept. For example, "music/a.mp3" gives "a.mp3". A
                // null or empty name, a missing column, an empty cursor or a null cursor all yield
                // "unknown".
                it.getString(nameIndex)?.substringAfterLast('/')?.takeIf { name -> name.isNotEmpty() } ?: "unknown"
            } else {
                "unknown"
            }
        } ?: "unknown"
    }

    private fun importTtmlLyrics(content: String) {
        val lines = parseTtmlLyrics(content)
        // The import applies only when the parser returns lines. An empty result leaves the
        // current lyrics, hasLyrics and any pending content unchanged.
        if (lines.isNotEmpty()) {
            verbatimLyricsLines = lines
            hasLyrics = true
            pendingVerbatimLyricsContent = ""
        }
    }

    private fun importVerbatimLyrics(content: String) {
        val (texts, lines) = parseSPLLrcLyrics(content)
        // The first part of the pair decides whether the import is accepted. The second part
        // becomes the lines the screen shows.
        if (texts.isNotEmpty()) {
            verbatimLyricsLines = lines
            hasLyrics = true
            pendingVerbatimLyricsContent = ""
        }
    }

    private fun loadAudio(uri: Uri) {
        mediaPlayer?.release()
        // MediaPlayer.create prepares the player synchronously and returns null on failure, which
        // leaves no player.
        mediaPlayer = MediaPlayer.create(this, uri)?.apply {
            setOnCompletionListener { playbackCompleted = true }
        }

        audioImportCount++

        val tempFile = copyUriToTempFile(uri, getFileName(uri))
        // The cache copy gives sourceAudioPath a real file path that manual conversion can read
        // later. If copying fails, the previous path is kept.
        if (tempFile != null) {
            sourceAudioPath = tempFile.absolutePath
        }
    }

    /**
     * prepare() runs synchronously. A file that setDataSource or prepare rejects leaves no player,
     * as MediaPlayer.create's null does in loadAudio, and audioImportCount still increases then.
     */
    private fun loadAudioFromPath(path: String) {
        mediaPlayer?.release()
        val player = MediaPlayer()
        mediaPlayer = try {
            player.apply {
                setDataSource(path)
                prepare()
                setOnCompletionListener { playbackCompleted = true }
            }
        } catch (e: Exception) {
            // The unprepared player is never stored in mediaPlayer, so it is released here.
            player.release()
            null
        }
        audioImportCount++
    }

    private fun setPlaybackSpeed(speed: Float) {
        // A speed change without a player does nothing.
        val mp = mediaPlayer ?: return
        val wasPlaying = mp.isPlaying
        mp.playbackParams = PlaybackParams().apply { this.speed = speed }
        // If applying the params left a paused player playing, it is paused again, so a speed
        // change never starts audio on its own.
        if (!wasPlaying && mp.isPlaying) mp.pause()
    }

    /**
     * AudioConverter takes file paths, so the URI is first copied into the cache. On success the
     * copy becomes the screen's file, as for any other pick. On failure both the copy and the
     * partial output are deleted, and the dialog stays open to show the message.
     */
    private fun startConversion(uri: Uri, fileName: String) {
        isConverting = true
        convertProgress = 0
        convertMessage = "正在复制文件..."

        // Without a copy there is nothing to decode. The dialog stays open and shows the failure
        // message.
        val tempFile = copyUriToTempFile(uri, fileName) ?: run {
            convertMessage = "文件复制失败"
            isConverting = false
            return
        }

        // Only the last extension is replaced. For example, "live.set.m4a" gives "live.set.wav",
        // and a name with no dot such as "track" gives "track.wav".
        val outputFileName = fileName.substringBeforeLast('.') + ".wav"
        val outputFile = File(cacheDir, outputFileName)
        // The path is published before decoding starts. On failure the path stays set even though
        // the file is deleted.
        convertedAudioPath = outputFile.absolutePath

        convertMessage = "正在解码..."

        AudioConverter.decodeToWav(
            tempFile.absolutePath,
            outputFile.absolutePath,
            object : AudioConverter.ConvertCallback {
                override fun onComplete(success: Boolean, message: String) {
                    isConverting = false
                    if (success) {
                        convertMessage = "解码完成"
                        convertProgress = 100
                        // sourceAudioPath points at the temp_ copy of the original file, not at
                        // the WAV, so a later manual conversion decodes the source again.
                        sourceAudioPath = tempFile.absolutePath
                        loadAudioFromPath(outputFile.absolutePath)

                        // The dialog closes 500 ms after success. The failure branches never close
                        // it.
                        Handler(Looper.getMainLooper()).postDelayed({
                            showConvertDialog = false
                        }, 500)
                    } else {
                        convertMessage = "解码失败: $message"
                        tempFile.delete()
                        outputFile.delete()
                    }
                }

                override fun onError(error: String) {
                    isConverting = false
                    convertMessage = "错误: $error"
                    tempFile.delete()
                    outputFile.delete()
                }

                override fun onProgress(progress: Int, timeMs: Long) {
                    // Progress is shown both as the bar value and inside the message text.
                    convertProgress = progress
                    convertMessage = "解码中... $progress%"
                }
            }
        )
    }

    /**
     * Follows the same flow as startConversion but reads a file already on disk. No copy is made,
     * and on failure only the output is deleted while the input stays.
     */
    private fun startConversionFromPath(path: String, fileName: String) {
        isConverting = true
        convertProgress = 0
        convertMessage = "正在准备解码..."

        val inputFile = File(path)
        if (!inputFile.exists()) {
            convertMessage = "文件不存在"
            isConverting = false
            return
        }

        // A .wav input already in the cache, such as a picked copy, gets a "converted_" output so
        // the decoder never writes over the file it reads.
        val outputFileName = fileName.substringBeforeLast('.') + ".wav"
        // For example, input cacheDir/track.wav named "track.wav" would map onto itself, so the
        // output becomes cacheDir/converted_track.wav.
        val outputFile = File(cacheDir, outputFileName).takeIf { it.absolutePath != inputFile.absolutePath }
            ?: File(cacheDir, "converted_$outputFileName")
        convertedAudioPath = outputFile.absolutePath

        convertMessage = "正在解码..."

        AudioConverter.decodeToWav(
            inputFile.absolutePath,
            outputFile.absolutePath,
            object : AudioConverter.ConvertCallback {
                override fun onComplete(success: Boolean, message: String) {
                    isConverting = false
                    if (success) {
                        convertMessage = "解码完成"
                        convertProgress = 100
                        // sourceAudioPath keeps pointing at the input file, not at the decoded
                        // output.
                        loadAudioFromPath(outputFile.absolutePath)
                        Handler(Looper.getMainLooper()).postDelayed({
                            showConvertDialog = false
                        }, 500)
                    } else {
                        convertMessage = "解码失败: $message"
                        outputFile.delete()
                    }
                }

                override fun onError(error: String) {
                    isConverting = false
                    convertMessage = "错误: $error"
                    outputFile.delete()
                }

                override fun onProgress(progress: Int, timeMs: Long) {
                    convertProgress = progress
                    convertMessage = "解码中... $progress%"
                }
            }
        )
    }

    /**
     * Runs when the screen asks for it. If no source path is set or the file is gone, it returns
     * before any dialog opens.
     */
    private fun startManualConversion() {
        if (sourceAudioPath.isEmpty()) return
        val inputFile = File(sourceAudioPath)
        if (!inputFile.exists()) return
        showConvertDialog = true
        convertProgress = 0
        convertMessage = "准备转码..."
        isConverting = true
        startConversionFromPath(sourceAudioPath, inputFile.name)
    }

    private fun handleVerbatimLyricsResult(result: ActivityResult) {
        // Cancelled or failed results are ignored, and so is an OK result with empty content.
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data
            val content = data?.getStringExtra("lyricsContent") ?: ""
            // A missing format extra counts as LRC. Only the exact string "TTML歌词" takes the TTML
            // path.
            val format = data?.getStringExtra("lyricsFormat") ?: "LRC逐行/逐字歌词"

            if (content.isNotEmpty()) {
                if (format == "TTML歌词") {
                    // When lyrics already exist, nothing is parsed yet. The content and its format
                    // code wait for the overwrite dialog, and the screen holds the import
                    // callbacks that can apply them.
                    if (hasLyrics) {
                        pendingVerbatimLyricsContent = content
                        importedLyricsFormat = 3
                        showVerbatimLyricsOverwriteDialog = true
                    } else {
                        importTtmlLyrics(content)
                    }
                } else {
                    if (hasLyrics) {
                        pendingVerbatimLyricsContent = content
                        importedLyricsFormat = 1
                        showVerbatimLyricsOverwriteDialog = true
                    } else {
                        importVerbatimLyrics(content)
                    }
                }
            }
        }
    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * which the Activity Result API requires.
     */
    private val verbatimLyricsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleVerbatimLyricsResult(result) }

    /**
     * LyricTimingScreen receives its arguments positionally, so their order must match its
     * parameter list. Several neighbours share a type, such as the Boolean setters, and a swap
     * would still compile.
     */
    @Composable
    private fun composeRootContent() {
        歌词转换Theme {
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                contentWindowInsets = WindowInsets(0, 0, 0, 0)
            ) { innerPadding ->
                LyricTimingScreen(
                    { finish() },
                    { audioPickerLauncher.launch(arrayOf("audio/*")) },
                    { play ->
                        if (play) {
                            mediaPlayer?.start()
                            // The flag is cleared after start so a replay after completion is not
                            // reported as finished.
                            playbackCompleted = false
                        } else {
                            mediaPlayer?.pause()
                        }
                    },
                    { position -> mediaPlayer?.seekTo(position.toInt()) },
                    { speed -> setPlaybackSpeed(speed) },
                    { mediaPlayer?.currentPosition?.toLong() ?: 0L },
                    { getAudioDuration() },
                    showConfirmDialog,
                    { showConfirmDialog = it },
                    hasLyrics,
                    { hasLyrics = it },
                    showConvertDialog,
                    { showConvertDialog = it },
                    convertProgress,
                    convertMessage,
                    audioImportCount,
                    sourceAudioPath,
                    sourceTitle,
                    sourceArtist,
                    importedLyricsContent,
                    importedLyricsFormat,
                    convertedAudioPath,
                    playbackCompleted,
                    { playbackCompleted = false },
                    showVerbatimLyricsOverwriteDialog,
                    { showVerbatimLyricsOverwriteDialog = it },
                    { content -> importVerbatimLyrics(content) },
                    { content -> importTtmlLyrics(content) },
                    { keyword ->
                        val intent = Intent(this, VerbatimLyricsActivity::class.java).apply {
                            putExtra("autoSearchKeyword", keyword)
                            // The duration is 0 when no audio is loaded.
                            putExtra("audioDuration", getAudioDuration())
                        }
                        verbatimLyricsLauncher.launch(intent)
                    },
                    verbatimLyricsLines,
                    { verbatimLyricsLines = it },
                    pendingVerbatimLyricsContent,
                    { pendingVerbatimLyricsContent = it },
                    { startManualConversion() },
                )

                // The dialog can only show after onCreate has stored a failing check result.
                if (showPiracyWarning && piracyCheckResult != null) {
                    PiracyWarningDialog(
                        {
                            finish()
                            // After finish, the process is also killed, so nothing keeps running
                            // in it.
                            Process.killProcess(Process.myPid())
                        }
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The check runs before anything else in onCreate. A failing result only shows the warning
        // dialog, and loading continues underneath it.
        val result = PiracyChecker.checkAll(this)
        if (result.isPirated()) {
            piracyCheckResult = result
            showPiracyWarning = true
        }

        // A missing extra leaves the path empty, which skips loading below and makes
        // startManualConversion return early.
        sourceAudioPath = intent.getStringExtra("audioPath") ?: ""

        sourceTitle = intent.getStringExtra("sourceTitle") ?: ""
        sourceArtist = intent.getStringExtra("sourceArtist") ?: ""
        importedLyricsContent = intent.getStringExtra("lyricsContent") ?: ""
        val lyricsFormatStr = intent.getStringExtra("lyricsFormat") ?: ""
        // Unknown or missing names map to 0. For example, "LRC歌词" and "LRC逐行/逐字歌词" both give 1.
        importedLyricsFormat = when (lyricsFormatStr) {
            "纯文本歌词" -> 0
            "LRC逐行/逐字歌词", "LRC歌词" -> 1
            "增强LRC/ELRC歌词" -> 2
            "TTML歌词" -> 3
            else -> 0
        }

        if (sourceAudioPath.isNotEmpty()) {
            val file = File(sourceAudioPath)
            if (file.exists()) {
                val lower = sourceAudioPath.lowercase()
                // Uses the same extension rule as the picker, applied to the full path. A path
                // that does not exist loads nothing and shows no dialog.
                if (lower.endsWith(".m4a") || lower.endsWith(".alac")) {
                    showConvertDialog = true
                    convertProgress = 0
                    convertMessage = "准备转码..."
                    isConverting = true
                    startConversionFromPath(sourceAudioPath, file.name)
                } else {
                    loadAudioFromPath(sourceAudioPath)
                }
            }
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Leaving with lyrics present first asks for confirmation. Otherwise the activity
                // closes directly.
                if (hasLyrics) showConfirmDialog = true else finish()
            }
        })

        setContent { composeRootContent() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released before the cache sweep, so it no longer holds the WAV that gets
        // deleted.
        mediaPlayer?.release()
        mediaPlayer = null
        // This also removes a cached .wav passed in as audioPath, because the sweep matches by
        // name.
        cleanConvertCache()
    }
}

/** 打开打轴界面：音频、标题、歌手与歌词，lyricsFormat 按 lyricsFormatName 的规则。 */
fun lyricTimingIntent(context: Context, audioPath: String, title: String, artist: String, lyrics: String): Intent =
    Intent(context, LyricTimingActivity::class.java).putExtra("audioPath", audioPath).putExtra("sourceTitle", title)
        .putExtra("sourceArtist", artist).putExtra("lyricsContent", lyrics).putExtra("lyricsFormat", lyricsFormatName(lyrics))
