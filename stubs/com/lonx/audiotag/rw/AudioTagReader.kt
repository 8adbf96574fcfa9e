// Stand-in for the com.lonx.audiotag tag library (not served here): reads an open file's tags,
// handing the work on to jaudiotagger.
package com.lonx.audiotag.rw

import android.os.ParcelFileDescriptor
import com.lonx.audiotag.TagLib
import com.lonx.audiotag.model.AudioTagData
import org.jaudiotagger.tag.FieldKey

object AudioTagReader {
    fun read(pfd: ParcelFileDescriptor, withCover: Boolean): AudioTagData {
        val tag = TagLib.readAudio(pfd.fd).tag
        fun field(key: FieldKey) = tag?.getFirst(key)?.takeIf { it.isNotEmpty() }
        return AudioTagData(
            field(FieldKey.TITLE), field(FieldKey.ARTIST), field(FieldKey.ALBUM), field(FieldKey.YEAR),
            field(FieldKey.TRACK), field(FieldKey.DISC_NO)?.toIntOrNull(), field(FieldKey.GENRE),
            field(FieldKey.ALBUM_ARTIST), field(FieldKey.COMPOSER), field(FieldKey.LYRICIST), field(FieldKey.COMMENT),
            if (withCover) tag?.firstArtwork?.binaryData else null
        )
    }
}
