package com.example.LyricBox

import androidx.activity.ComponentActivity
import androidx.activity.compose.Content
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import java.io.File
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The start: runs the app as Android does, under Robolectric as the host. It launches the
 * activity named by -Dactivity (MusicLibraryActivity by default) with the string extras of
 * -Dextras (key=value, separated by ';'), with the device's shared storage at -Dstorage when
 * given, lets it work for -Dseconds, and saves the screen as the PNG of -Dpng (target/screen.png).
 * Bitmaps are drawn by Android's native graphics, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val name = System.getProperty("activity") ?: "MusicLibraryActivity"
        System.getProperty("storage")?.let { ShadowEnvironment.setExternalStorageDirectory(Paths.get(it)) }
        val extras = System.getProperty("extras").orEmpty().split(';').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        extras["audioPath"]?.let { path -> if (!path.lowercase().endsWith(".wav")) AppHost.addDecodableTrack(File(path)) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName("com.example.LyricBox.$name") as Class<ComponentActivity>
        val activity = AppHost.launch(type, extras).get()
        val scene = ImageComposeScene(1080, 2160, Density(2.75f)) { activity.Content() }
        val millis = (System.getProperty("seconds") ?: "2").toLong() * 1000
        val start = System.currentTimeMillis()
        var shown = 0L
        // Each frame moves the main looper's clock on by the time it renders, so what the app posts for later runs.
        while (shown < millis) {
            AppHost.idle()
            val now = System.currentTimeMillis() - start
            ShadowLooper.idleMainLooper(now - shown, TimeUnit.MILLISECONDS)
            shown = now
            scene.render(shown * 1_000_000L)
        }
        val png = File(System.getProperty("png") ?: "target/screen.png")
        png.writeBytes(scene.render(shown * 1_000_000L).encodeToData(EncodedImageFormat.PNG)!!.bytes)
        scene.close()
        println("Screen saved to ${png.absolutePath}")
    }
}
