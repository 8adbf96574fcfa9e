package com.example.LyricBox

import android.util.Log
import androidx.compose.runtime.MutableState
import com.lonx.audiotag.TagLib
import java.io.File

suspend fun loadBatchMetadata(
    selectedPaths: ArrayList<String>,
    onUnsavedChangesChanged: (Boolean) -> Unit,
    batchEditFieldValues: MutableState<BatchEditFieldValues>,
    isLoading: MutableState<Boolean>
) {
    // Sets deduplicate, so two files with the same title give one entry and two different titles
    // give two. Empty strings are skipped, so a file without a field adds nothing.
    val allTitles = mutableSetOf<String>()
    val allArtists = mutableSetOf<String>()
    val allAlbums = mutableSetOf<String>()
    val allYears = mutableSetOf<String>()
    val allTrackNumbers = mutableSetOf<String>()
    val allDiscNumbers = mutableSetOf<String>()
    val allGenres = mutableSetOf<String>()
    val allAlbumArtists = mutableSetOf<String>()
    val allComposers = mutableSetOf<String>()
    val allLyricists = mutableSetOf<String>()
    val allComments = mutableSetOf<String>()
    val allCopyrights = mutableSetOf<String>()
    val allLyrics = mutableSetOf<String>()

    for (path in selectedPaths) {
        try {
            val file = File(path)
            // Missing paths are skipped silently, and an exception for one file is logged before
            // the loop moves on to the next.
            if (file.exists()) {
                val pfd = android.os.ParcelFileDescriptor.open(
                    file,
                    android.os.ParcelFileDescriptor.MODE_READ_ONLY
                )
                // `use` closes the read-only descriptor once the tags are read, even if reading
                // throws.
                val audioData = pfd.use { com.lonx.audiotag.rw.AudioTagReader.read(it, withCover = true) }

                audioData.title?.let { if (it.isNotEmpty()) allTitles.add(it) }
                audioData.artist?.let { if (it.isNotEmpty()) allArtists.add(it) }
                audioData.album?.let { if (it.isNotEmpty()) allAlbums.add(it) }
                audioData.date?.let { if (it.isNotEmpty()) allYears.add(it) }
                audioData.trackNumber?.let { if (it.isNotEmpty()) allTrackNumbers.add(it) }
                // Disc number is turned into a string with no empty check, so any non-null value
                // is kept.
                audioData.discNumber?.let { allDiscNumbers.add(it.toString()) }
                audioData.genre?.let { if (it.isNotEmpty()) allGenres.add(it) }
                audioData.albumArtist?.let { if (it.isNotEmpty()) allAlbumArtists.add(it) }
                audioData.composer?.let { if (it.isNotEmpty()) allComposers.add(it) }
                audioData.lyricist?.let { if (it.isNotEmpty()) allLyricists.add(it) }
                audioData.comment?.let { if (it.isNotEmpty()) allComments.add(it) }

                try {
                    val copyPfd = android.os.ParcelFileDescriptor.open(
                        file,
                        android.os.ParcelFileDescriptor.MODE_READ_ONLY
                    )
                    // TagLib gets a duplicated, detached descriptor number, while `use` closes the
                    // descriptor opened here.
                    val metadata = copyPfd.use { TagLib.getMetadata(it.dup().detachFd(), readPictures = false) }
                    if (metadata != null) {
                        fun firstOf(vararg keys: String): String? {
                            for (key in keys) {
                                val arr = metadata.propertyMap[key]
                                if (!arr.isNullOrEmpty()) {
                                    val v = arr[0].trim()
                                    if (v.isNotEmpty()) return v
                                }
                            }
                            return null
                        }
                        firstOf("COPYRIGHT", "COPYRIGHTS", "COPYRIGHTINFO")?.let {
                            allCopyrights.add(it)
                        }
                        firstOf("LYRICS")?.let { allLyrics.add(it) }
                    }
                } catch (e: Exception) {
                    Log.e("SongMetadataEdit", "Error reading copyright with TagLib for $path", e)
                }

            }
        } catch (e: Exception) {
            Log.e("SongMetadataEdit", "Error loading metadata for $path", e)
        }
    }

    // Written once, after all files are read, so observers never see a partial batch.
    batchEditFieldValues.value = BatchEditFieldValues(
        title = allTitles,
        artist = allArtists,
        album = allAlbums,
        date = allYears,
        trackNumber = allTrackNumbers,
        discNumber = allDiscNumbers,
        genre = allGenres,
        albumArtist = allAlbumArtists,
        composer = allComposers,
        lyricist = allLyricists,
        comment = allComments,
        copyright = allCopyrights,
        lyrics = allLyrics
    )
    // Runs even when every file failed, which leaves all sets empty.
    isLoading.value = false
    onUnsavedChangesChanged(false)
}
