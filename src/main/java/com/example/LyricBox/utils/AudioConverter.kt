/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec and writes the
 * decoded bytes as a 16-bit PCM WAV file. decodeToWav runs decode on a new thread and posts
 * progress, completion and errors to the main looper. decode first writes a 44-byte placeholder
 * and streams decoder output after it. Once the total size and the final output format are known,
 * it seeks back and writes the real header.
 */
package com.example.LyricBox.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 把音频（如 ALAC/AAC 的 m4a）解码为 16 位 PCM 的 WAV 文件。解码在后台线程进行，回调在主线程。
 */
object AudioConverter {
    /**
     * Every method runs on the main thread. onComplete receives the output path on success, or a
     * message when nothing was decoded; onError receives the exception's message.
     */
    interface ConvertCallback {
        fun onProgress(progress: Int, timeMs: Long)
        fun onComplete(success: Boolean, message: String)
        fun onError(error: String)
    }

    fun decodeToWav(inputPath: String, outputPath: String, callback: ConvertCallback) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val dataSize = decode(inputPath, outputPath) { progress, timeMs ->
                    main.post { callback.onProgress(progress, timeMs) }
                }
                main.post {
                    // A stream that yields no bytes still leaves a header-only file, and it is
                    // reported as an unsuccessful completion rather than an error.
                    if (dataSize > 0) callback.onComplete(true, outputPath)
                    else callback.onComplete(false, "没有解码出音频数据")
                }
            } catch (e: Exception) {
                main.post { callback.onError(e.message ?: e.toString()) }
            }
        }.start()
    }

    private fun decode(inputPath: String, outputPath: String, onProgress: (Int, Long) -> Unit): Long {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(inputPath)
            // Takes the first track whose MIME type starts with "audio/"; a file with none fails
            // before any codec is created.
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: throw IllegalArgumentException("文件中没有音轨")
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
            // These are vars because the decoder's output format can replace the container's rate
            // and channel count before the header is written.
            var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()
            var dataSize = 0L
            RandomAccessFile(File(outputPath), "rw").use { out ->
                out.setLength(0)
                out.write(ByteArray(44))
                val info = MediaCodec.BufferInfo()
                var inputDone = false
                var lastProgress = -1
                while (true) {
                    if (!inputDone) {
                        // Input and output are polled in turn with a 10 ms timeout, so neither
                        // side blocks the other. Input stops once the end-of-stream flag is
                        // queued, and the loop exits only when that flag comes back on an output
                        // buffer.
                        val inIndex = codec.dequeueInputBuffer(10_000)
                        if (inIndex >= 0) {
                            val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                            if (size < 0) {
                                codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    val outIndex = codec.dequeueOutputBuffer(info, 10_000)
                    if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        sampleRate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    } else if (outIndex >= 0) {
                        val buffer = codec.getOutputBuffer(outIndex)!!
                        val chunk = ByteArray(info.size)
                        buffer.position(info.offset)
                        buffer.get(chunk)
                        out.write(chunk)
                        dataSize += chunk.size
                        codec.releaseOutputBuffer(outIndex, false)
                        if (durationUs > 0) {
                            // This is the percent of the duration, capped at 99; for example,
                            // 45,000,000 µs of 180,000,000 gives 25. The callback fires only when
                            // the integer percent changes.
                            val progress = (info.presentationTimeUs * 100 / durationUs).toInt().coerceIn(0, 99)
                            if (progress != lastProgress) {
                                lastProgress = progress
                                onProgress(progress, info.presentationTimeUs / 1000)
                            }
                        }
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
                codec.stop()
                codec.release()
                out.seek(0)
                // The header uses the output format's rate and channels; for example, 44100 Hz
                // stereo gives a byte rate of 176400 and a block align of 4.
                out.write(wavHeader(dataSize, sampleRate, channels))
            }
            return dataSize
        } finally {
            extractor.release()
        }
    }

    /**
     * Samples are assumed to be 16-bit, and sizes are cast to Int. The RIFF size is 36 plus
     * dataSize, which is the file length minus the first 8 bytes.
     */
    private fun wavHeader(dataSize: Long, sampleRate: Int, channels: Int): ByteArray =
        ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt((36 + dataSize).toInt()); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(channels.toShort())
            putInt(sampleRate); putInt(sampleRate * channels * 2); putShort((channels * 2).toShort()); putShort(16)
            put("data".toByteArray()); putInt(dataSize.toInt())
        }.array()
}
