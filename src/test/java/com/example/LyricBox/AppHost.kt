package com.example.LyricBox

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.logging.Level
import java.util.logging.Logger
import lyricsserver.LyricsServer
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The host that the start and the tests share: it plays the device's parts (MediaPlayer,
 * MediaExtractor/MediaCodec) from real files and starts activities as Android does.
 */
object AppHost {
    /** The replacement for the online sources, on loopback. */
    val server by lazy { LyricsServer.start() }

    /** The activity whose content is on the screen. */
    val shown = mutableStateOf<ComponentActivity?>(null)

    /** jaudiotagger reports every chunk it reads; only its warnings are shown. */
    private val tagLogger = Logger.getLogger("org.jaudiotagger").apply { level = Level.WARNING }

    private val dataSourceField = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }

    /**
     * The app's own uid names its package (as the platform's does), and MediaPlayer gets each file's real
     * duration: a WAV's from its header, others' from jaudiotagger.
     */
    fun configureDevices() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setPackagesForUid(android.os.Process.myUid(), app.packageName)
        app.getSharedPreferences("settings", 0).edit().putString("apiBaseUrl", server.baseUrl).commit()
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val file = File((dataSourceField.get(source) as String).removePrefix("file://"))
            ShadowMediaPlayer.MediaInfo(durationMs(file).toInt(), 0)
        }
    }

    fun durationMs(file: File): Long =
        if (file.extension.lowercase() == "wav") {
            val header = ByteBuffer.wrap(file.readBytes(), 0, 44).order(ByteOrder.LITTLE_ENDIAN)
            (file.length() - 44) * 1000 / header.getInt(28)
        } else {
            AudioFileIO.read(file).audioHeader.trackLength * 1000L
        }

    /** The device's decoder for a file: its bytes as one track of 16-bit PCM, passed through as decoded. */
    fun addDecodableTrack(file: File, sampleRate: Int = 8000, channels: Int = 1) {
        val mime = "audio/mp4a-latm"
        val format = MediaFormat.createAudioFormat(mime, sampleRate, channels)
        format.setLong(MediaFormat.KEY_DURATION, file.length() * 1_000_000 / (sampleRate * channels * 2))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), format, file.readBytes())
        ShadowMediaCodec.addDecoder(mime, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
    }

    /** A WAV file of silence, 8 kHz mono 16-bit. */
    fun writeWav(file: File, seconds: Int): File {
        val dataSize = 8000 * 2 * seconds
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + dataSize); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000)
            putShort(2); putShort(16); put("data".toByteArray()); putInt(dataSize)
        }
        file.parentFile?.mkdirs()
        file.writeBytes(header.array() + ByteArray(dataSize))
        return file
    }

    /** A WAV file with tags, as the device's shared storage would hold it. */
    fun writeTagged(file: File, title: String, artist: String = "", album: String = "", year: String = ""): File {
        writeWav(file, 2)
        val audio = AudioFileIO.read(file)
        audio.tagOrCreateAndSetDefault.apply {
            setField(FieldKey.TITLE, title)
            if (artist.isNotEmpty()) setField(FieldKey.ARTIST, artist)
            if (album.isNotEmpty()) setField(FieldKey.ALBUM, album)
            if (year.isNotEmpty()) setField(FieldKey.YEAR, year)
        }
        audio.commit()
        return file
    }

    fun <T : ComponentActivity> launch(type: Class<T>, extras: Map<String, String> = emptyMap()): ActivityController<T> {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return launch(intent)
    }

    /** Starts the activity that the intent names and shows it. */
    fun <T : ComponentActivity> launch(intent: Intent): ActivityController<T> {
        configureDevices()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().also { shown.value = it.get() }
    }

    private val requests = mutableMapOf<Activity, Pair<ComponentActivity, Intent>>()

    /** Starts and shows the activity that [from] started for a result. */
    fun <T : ComponentActivity> follow(from: ComponentActivity): T {
        val request = shadowOf(from).nextStartedActivityForResult.intent
        return launch<T>(request).get().also { requests[it] = from to request }
    }

    /** Hands the finished activity's result back to the one that started it, and shows that one again. */
    fun returnResult(finished: Activity) {
        val (from, request) = requests.remove(finished)!!
        shadowOf(from).receiveResult(request, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        shown.value = from
    }

    /** Waits, running the main looper, until a node shows the text. */
    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitUntil(8000) {
        idle()
        onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Runs what the main looper has, waiting for background work to post to it. */
    fun idle(millis: Long = 0) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
