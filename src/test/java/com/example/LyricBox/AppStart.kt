package com.example.LyricBox

import androidx.activity.ComponentActivity
import androidx.activity.compose.Content
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import java.io.File
import java.nio.file.Paths
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

/**
 * The start: runs the app as Android does, under Robolectric as the host. It launches the
 * activity named by -Dactivity (MusicLibraryActivity by default) with the string extras of
 * -Dextras (key=value, separated by ';'), with the device's shared storage at -Dstorage when
 * given, lets it work for -Dseconds, and saves the screen as the PNG of -Dpng (target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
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
        val end = System.currentTimeMillis() + (System.getProperty("seconds") ?: "2").toLong() * 1000
        var frame = 0L
        while (System.currentTimeMillis() < end) {
            AppHost.idle()
            scene.render(frame * 16_000_000L)
            frame++
        }
        val png = File(System.getProperty("png") ?: "target/screen.png")
        png.writeBytes(scene.render(frame * 16_000_000L).encodeToData(EncodedImageFormat.PNG)!!.bytes)
        scene.close()
        println("Screen saved to ${png.absolutePath}")
    }
}
