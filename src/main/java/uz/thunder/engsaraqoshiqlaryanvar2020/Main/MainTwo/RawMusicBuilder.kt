/*
 * Builds the music list synchronously from parallel arrays on AudioPlayerService and hands it to
 * the listener, so onSuccess runs before rawMusicCall returns.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo

import android.content.Context
import android.graphics.BitmapFactory

import uz.thunder.engsaraqoshiqlaryanvar2020.AudioPlayerService
import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic

class RawMusicBuilder(var listener: MainTwoContract.Listener):MainTwoContract.Builder{

    override fun rawMusicCall(context: Context) {
        val musicList = ArrayList<ItemMusic>()

        // Each index reads the same position in images, musicians and musictime, so those arrays
        // need at least as many entries as musicnames.
        for (i in AudioPlayerService.musicnames.indices) {
            val musicImage = try {
                BitmapFactory.decodeResource(context.resources, AudioPlayerService.images[i])
            } catch (error: OutOfMemoryError) {
                null
            }
            musicList.add(ItemMusic(AudioPlayerService.musicnames[i], AudioPlayerService.musicians[i], AudioPlayerService.musictime[i], musicImage, 1))
        }

        listener.onSuccess(musicList)
    }

}
