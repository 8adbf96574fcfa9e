// Stand-in for the com.lonx.audiotag tag library (not served here): the tag fields the app reads.
package com.lonx.audiotag.model

class AudioTagData(
    val title: String?,
    val artist: String?,
    val album: String?,
    val date: String?,
    val trackNumber: String?,
    val discNumber: Int?,
    val genre: String?,
    val albumArtist: String?,
    val composer: String?,
    val lyricist: String?,
    val comment: String?,
    val cover: ByteArray?
)
