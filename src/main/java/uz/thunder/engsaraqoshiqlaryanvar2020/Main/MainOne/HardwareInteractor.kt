package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore

import java.io.FileDescriptor

import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic

class HardwareInteractor(var listener: MainOneContract.onGetMusicListener) :
    MainOneContract.HardwareInteractor {

    lateinit var context: Context

    /**
     * The context is stored first because getMusicImage and getAlbumart read it. A
     * SecurityException, such as a denied storage permission, is reported as failure.
     */
    override fun hardwareCall(context: Context) {
        this.context = context
        try {
            listener.onSuccess(getMusicImage())
        } catch (e: SecurityException) {
            listener.onFailure()
        }
    }

    fun getMusicImage(): MutableList<ItemMusic> {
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
                val music = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val musician = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val time = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                val image = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)

                do {
                    val tvsong = cursor.getString(music)
                    val tvmusician = cursor.getString(musician)
                    val time1: Int = cursor.getInt(time)
                    // ALBUM_ID is read as a Long, the type of the artwork URI's id.
                    val image1: Bitmap? = getAlbumart(cursor.getLong(image))

                    // Every track read from the media store is tagged with type 0.
                    list.add(
                        ItemMusic(
                            tvmusicname = tvsong,
                            tvmusicianname = tvmusician,
                            tvmusictime = time1,
                            ivmusician = image1,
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
    fun getAlbumart(album_id: Long?): Bitmap? {
        var bm: Bitmap? = null
        try {
            val uri = Uri.parse("content://media/external/audio/albumart")
            // If album_id is null, !! throws here, and the Exception catch turns that into a null
            // result.
            val u = ContentUris.withAppendedId(uri, album_id!!)
            val pfd: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(u, "r")
            // Closed once decoded, or when decoding fails
            pfd?.use {
                val fd: FileDescriptor = pfd.fileDescriptor
                // This decodes the full-size image, so low memory ends in the OutOfMemoryError
                // catch and returns null.
                bm = BitmapFactory.decodeFileDescriptor(fd)
            }
        } catch (ignored: java.lang.OutOfMemoryError) {
        } catch (e: Exception) {
        }
        return bm
    }


}
