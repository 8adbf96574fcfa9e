// Stand-in for the com.lonx.audiotag tag library (not served here): the property map of an open
// file descriptor's tags, read by jaudiotagger from the file the descriptor names.
package com.lonx.audiotag

import java.io.File
import org.jaudiotagger.audio.AudioFile
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey

object TagLib {
    class Metadata(val propertyMap: Map<String, Array<String>>)

    internal fun readAudio(fd: Int): AudioFile = AudioFileIO.read(File("/proc/self/fd/$fd").canonicalFile)

    fun getMetadata(fd: Int, readPictures: Boolean): Metadata? = try {
        val tag = readAudio(fd).tag
        Metadata(FieldKey.entries.filter { it != FieldKey.COVER_ART }.associate { key ->
            key.name to (tag?.getAll(key)?.filter { it.isNotEmpty() }?.toTypedArray() ?: emptyArray())
        }.filterValues { it.isNotEmpty() })
    } catch (e: Exception) {
        null
    }
}
