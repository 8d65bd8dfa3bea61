package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import uz.thunder.engsaraqoshiqlaryanvar2020.AudioPlayerService
import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic

class RawMusicBuilder(var listener: MainTwoContract.Listener):MainTwoContract.Builder{

    override fun rawMusicCall(context: Context) {
        var musicList:ArrayList<ItemMusic> = ArrayList()

        // images, musicians and musictime are indexed in parallel and need at least as many
        // entries as musicnames.
        for (i in AudioPlayerService.musicnames.indices) {
            var musicImage: Bitmap?
            musicImage = try {
                BitmapFactory.decodeResource(context.getResources(), AudioPlayerService.images[i])
            } catch (error: OutOfMemoryError) {
                null
            }
            val itemMusic =
                ItemMusic(AudioPlayerService.musicnames[i], AudioPlayerService.musicians[i], AudioPlayerService.musictime[i].toInt(), musicImage, 1)
            musicList.add(itemMusic)
        }

        listener.onSuccess(musicList)
    }

}
