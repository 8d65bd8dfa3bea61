package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic

class HardwareInteractor(var listener: MainOneContract.onGetMusicListener) :
    MainOneContract.HardwareInteractor {

    lateinit var context: Context

    /**
     * The context is stored first because getMusics and getAlbumart read it. A
     * SecurityException, such as a denied storage permission, is reported as failure.
     */
    override fun hardwareCall(context: Context) {
        this.context = context
        try {
            listener.onSuccess(getMusics())
        } catch (e: SecurityException) {
            listener.onFailure()
        }
    }

    fun getMusics(): MutableList<ItemMusic> {
        val list = mutableListOf<ItemMusic>()

        // A null projection fetches every column, and the most recently added tracks come first.
        val cursor: Cursor? =
            context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                "LOWER(${MediaStore.Audio.Media.DATE_ADDED}) DESC"
            )

        if (cursor != null) {
            // Column indexes are looked up once, only when there is at least one row. A null or
            // empty cursor yields an empty list.
            if (cursor.moveToFirst()) {
                val titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                val albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)

                do {
                    // Every track read from the media store is tagged with type 0.
                    list.add(
                        ItemMusic(
                            tvmusicname = cursor.getString(titleIndex),
                            tvmusicianname = cursor.getString(artistIndex),
                            tvmusictime = cursor.getInt(durationIndex),
                            // ALBUM_ID is read as a Long, the type of the artwork URI's id.
                            ivmusician = getAlbumart(cursor.getLong(albumIdIndex)),
                            type = 0
                        )
                    )


                } while (cursor.moveToNext())

            }
        }
        cursor?.close()
        return list
    }


    // Returns null when the album has no artwork or it cannot be decoded
    fun getAlbumart(albumId: Long): Bitmap? {
        var bm: Bitmap? = null
        try {
            val uri = Uri.parse("content://media/external/audio/albumart")
            val albumArtUri = ContentUris.withAppendedId(uri, albumId)
            val pfd = context.contentResolver.openFileDescriptor(albumArtUri, "r")
            // Closed once decoded, or when decoding fails
            pfd?.use {
                // This decodes the full-size image, so low memory ends in the OutOfMemoryError
                // catch and returns null.
                bm = BitmapFactory.decodeFileDescriptor(it.fileDescriptor)
            }
        } catch (ignored: java.lang.OutOfMemoryError) {
        } catch (e: Exception) {
        }
        return bm
    }


}
