/*
 * Runs background audio playback in a started service around one shared ExoPlayer that holds one
 * of two looping playlists: the bundled raw tracks listed in the companion arrays, or the audio
 * files found on the device through MediaStore. onCreate subscribes to RxBus, builds both
 * playlists and prepares the device list, falling back to the bundled one when the device has
 * none. Each {type, index} message from RxBus switches lists when the type changes and then jumps
 * to a track. The companion type also tells the notification adapter where to read titles, artists
 * and images. The media notification reports {type, index, isPlaying} back on RxBus whenever its
 * text is built, keeps the service in the foreground while posted and stops the service when
 * dismissed.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.IBinder
import android.provider.MediaStore
import android.util.Log

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne.MainFragmentOne
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo.MainFragmentTwo

class AudioPlayerService : Service() {
    /**
     * Assigned the service itself at the start of onCreate, before any factory, resolver or intent
     * below reads it.
     */
    lateinit var context: Context
    /**
     * Built once in onCreate and shared by every ProgressiveMediaSource factory, for both
     * raw-resource and device URIs.
     */
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    /**
     * Null until createNotification runs; onDestroy detaches it from the player through a ?. call.
     */
    var playerNotificationManager: PlayerNotificationManager? = null
    /**
     * Starts at 0, the list that onCreate prepares (the device's, or the bundled one when the
     * device has none), so a first message of type 0 only seeks and does not re-prepare the player.
     */
    var previousType: Int = 0
    /**
     * Handle of the RxBus subscription, captured in onSubscribe and disposed in onDestroy.
     */
    var requestDisposable: Disposable? = null
    /**
     * Overwritten on each loop pass in onCreate, so after the loop it refers only to the last
     * bundled track.
     */
    lateinit var mediaSource : ProgressiveMediaSource
    /**
     * Overwritten on each loop pass in onCreate, so after the loop it refers only to the last
     * device track.
     */
    lateinit var mediaSourceHardware : ProgressiveMediaSource
    /**
     * Bundled playlist with one child per entry of musics in the same order, so window i plays
     * musics[i].
     */
    lateinit var concatenatingMediaSource : ConcatenatingMediaSource
    /**
     * Device playlist with one child per storageMusics entry in the same order; it stays empty
     * when the query finds no audio.
     */
    lateinit var concatenatingMediaSourceHardware : ConcatenatingMediaSource
    lateinit var itemMusic: ItemMusic
    /**
     * Paths read from MediaStore, newest added first, filled once in onCreate.
     */
    lateinit var storageMusics: ArrayList<Uri>

    companion object {
        // The companion arrays musics, images, musicnames, musicians and musictime each have 54
        // entries, and entry i of each belongs to window i of the bundled playlist.
        var musics = intArrayOf(
            R.raw.music18,
            R.raw.music1,
            R.raw.music10,
            R.raw.music3,
            R.raw.music4,
            R.raw.music5,
            R.raw.music6,
            R.raw.music7,
            R.raw.music8,
            R.raw.music9,
            R.raw.music2,
            R.raw.music11,
            R.raw.music12,
            R.raw.music13,
            R.raw.music14,
            R.raw.music15,
            R.raw.music16,
            R.raw.music17,
            R.raw.music0,
            R.raw.music19,
            R.raw.music20,
            R.raw.music21,
            R.raw.music22,
            R.raw.music23,
            R.raw.music27,
            R.raw.music28,
            R.raw.music29,
            R.raw.music936,
            R.raw.music935,
            R.raw.music934,
            R.raw.music930,
            R.raw.music931,
            R.raw.music933,
            R.raw.music916,
            R.raw.music917,
            R.raw.music918,
            R.raw.music919,
            R.raw.music920,
            R.raw.music90,
            R.raw.music91,
            R.raw.music92,
            R.raw.music93,
            R.raw.music921,
            R.raw.music922,
            R.raw.music923,
            R.raw.music924,
            R.raw.music95,
            R.raw.music3,
            R.raw.music97,
            R.raw.music99,
            R.raw.music911,
            R.raw.music913,
            R.raw.music914,
            R.raw.music915
        )

        // Artist image per bundled track, decoded by getCurrentLargeIcon when type is 0 and the
        // first fragment's list is empty.
        var images = intArrayOf(
            R.drawable.shohjahon,
            R.drawable.zohirshoh,
            R.drawable.shohruhxon,
            R.drawable.rayhon,
            R.drawable.lola,
            R.drawable.alisher,
            R.drawable.nilufar,
            R.drawable.munisa,
            R.drawable.munisa,
            R.drawable.alisherfayz,
            R.drawable.rayhon,
            R.drawable.shohruhxon,
            R.drawable.shahzoda,
            R.drawable.viamarokand,
            R.drawable.benom,
            R.drawable.yulduz,
            R.drawable.dildora,
            R.drawable.shoxrux,
            R.drawable.ulugbek,
            R.drawable.rasul,
            R.drawable.dilsoz,
            R.drawable.bahrom,
            R.drawable.jahongir,
            R.drawable.jahongir,
            R.drawable.sardor,
            R.drawable.dildora,
            R.drawable.dildora,
            R.drawable.shahzoda,
            R.drawable.shoxruhxon,
            R.drawable.sevara,
            R.drawable.lola,
            R.drawable.jahongir,
            R.drawable.nilufar,
            R.drawable.zohirshoh,
            R.drawable.nilufar,
            R.drawable.images0,
            R.drawable.rashid,
            R.drawable.nilufar,
            R.drawable.sanjay,
            R.drawable.shoxruhxon,
            R.drawable.shoxrux,
            R.drawable.shahzoda,
            R.drawable.jasur,
            R.drawable.shahlo,
            R.drawable.shoxruhxon,
            R.drawable.shoxrux,
            R.drawable.viamarokand,
            R.drawable.rayhon,
            R.drawable.jahongir,
            R.drawable.botir,
            R.drawable.shahzoda,
            R.drawable.chakanamas,
            R.drawable.qoshnilar,
            R.drawable.shohjahon
        )

        // Track titles by the same index; for example index 5 pairs musics[5] = R.raw.music5 with
        // the title "Yana man".
        var musicnames = arrayOf(
            "Ona",
            "Ha ha sevaman",
            "Unamaydi",
            "Ayt nega",
            "Ketaver",
            "Yana man",
            "Uch dugonam",
            "Bir nima de",
            "Yonma dil",
            "Kammi",
            "Yolg'onmi",
            "Yana yana",
            "Yana yomg'ir",
            "Shokoladim",
            "So'nggi bor",
            "Sanamey",
            "Xato",
            "Erkatoyim",
            "Bilmadi",
            "Oynonoy",
            "Sog'indim",
            "Qora bulut",
            "Erka kiyik",
            "Jonim",
            "Begonalarmiz",
            "Xato",
            "Farzandimga",
            "Balki",
            "Begonam",
            "Meni sev",
            "Sevgingni menga ayt",
            "Jingalamo",
            "Mayda mayda",
            "Dilozorim",
            "Kel ikkimiz",
            "Yana yomg'ir",
            "Gapir gapir",
            "Odamlar",
            "Karvon",
            "Yurak",
            "Bexabar",
            "Bilaman",
            "Xo'rlandi yurak",
            "Qani",
            "Yana yana",
            "Notanish qotil",
            "Tanimadingmi",
            "Ayt nega",
            "Qaddi baland",
            "Jim Turing",
            "Men o'sha",
            "Chakanamas",
            "Qo'shnilar",
            "Gulim"
        )

        // Artist names by the same index, used for the notification text when type is 0 and the
        // first fragment's list is empty; index 5 gives "Alisher Zokirov".
        var musicians = arrayOf(
            "Shohjahon Jo'rayev",
            "Zohirshoh Jo'rayev",
            "Shohruhxon",
            "Rayhon",
            "Lola",
            "Alisher Zokirov",
            "Nilufar Usmonova",
            "Munisa Rizayeva",
            "Munisa Rizayeva",
            "Alisher Fayz",
            "Rayhon",
            "Shohruhxon",
            "Shahzoda",
            "VIA Marokand",
            "Benom guruhi",
            "Yulduz Usmonova",
            "Dildora Niyozova",
            "Shoxrux",
            "Ulug'bek Rahmatullayev",
            "Janob Rasul",
            "Dilso'z",
            "Bahrom Nazarov",
            "Jahongir Otajonov",
            "Jahongir Otajonov",
            "Sardor Mamadaliyev",
            "Dildora Niyozova",
            "Dildora Niyozova",
            "Shaxzoda",
            "Shohruhxon",
            "Sevara Nazarxon",
            "Lola",
            "Jahongir Otajonov",
            "Shahzoda & Nilufar Usmonova",
            "Zohirshoh Jo'rayev",
            "Nilufar Usmonova",
            "Shahzoda",
            "Rashid Holiqov",
            "Nilufar Usmonova",
            "San Jay",
            "Shoxruhxon",
            "Shoxrux & Timur Rakhmanov",
            "Shahzoda",
            "Jasur Umirov",
            "Shahlo Ahmedova",
            "Shohruhxon",
            "Shoxrux",
            "Bojalar & Via Marokand",
            "Rayhon",
            "Jahongir Otajonov",
            "Botir Qodirov",
            "Shahzoda",
            "Munisa Rizayeva & Ulug'bek Rahmatullayev",
            "Via Marokand & Ziyoda",
            "Shohjahon Jo'rayev"
        )
        // One value per bundled track, kept in the same order as musics.
        var musictime = arrayOf(
            270000,
            251000,
            225000,
            229000,
            227000,
            221000,
            229000,
            187000,
            209000,
            235000,
            211000,
            193000,
            210000,
            194000,
            226000,
            231000,
            221000,
            216000,
            236000,
            202000,
            208000,
            221000,
            213000,
            204000,
            202000,
            221000,
            217000,
            233000,
            232000,
            256000,
            210000,
            198000,
            179000,
            229000,
            293000,
            210000,
            229000,
            228000,
            274000,
            233000,
            263000,
            233000,
            232000,
            235000,
            193000,
            207000,
            192000,
            230000,
            183000,
            240000,
            214000,
            228000,
            180000,
            206000
        )

        // Null before onCreate builds it and after onDestroy releases it; each use in this class
        // goes through !! or ?.
        var player: SimpleExoPlayer? = null
        // Last requested list type: 0 selects the device list, any other value the bundled list.
        // It is written by onCreate and by each RxBus message, and read by the notification
        // adapter.
        var type: Int = 0
        // Last window index seen by the notification adapter, updated each time it builds the
        // content text.
        var mediaIndex: Int = 0
    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        context = this

        // Subscribes before the player exists; a message handled before the next line assigns
        // player reaches player!! and is dropped by the catch in onNext.
        RxBus.getInstance().listen().subscribe(getInputObserver())

        // Built but not prepared, so it plays nothing until a playlist is prepared further down.
        player = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector(context)).build()

        val userAgent =
            Util.getUserAgent(context, "AudioDemo")

        dataSourceFactory =
            DefaultDataSourceFactory(context, userAgent)

        concatenatingMediaSource = ConcatenatingMediaSource()
        concatenatingMediaSourceHardware = ConcatenatingMediaSource()
        // Each raw resource id becomes a raw-resource URI, so the playlist order follows musics
        // exactly.
        for (music in musics) {
            mediaSource = ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(
                    RawResourceDataSource.buildRawResourceUri(
                        music
                    )
                )
            concatenatingMediaSource.addMediaSource(
                mediaSource
            )
        }
        storageMusics = ArrayList()

        // Queries every column of external audio, sorted by DATE_ADDED descending so the newest
        // file becomes window 0.
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            "LOWER(" + MediaStore.Audio.Media.DATE_ADDED + ") DESC"
        )
        // A null cursor or one with no rows leaves storageMusics empty, which later selects the
        // bundled playlist.
        if (cursor != null && cursor.moveToFirst()) {
            val pathCursorIndex =
                cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
            do {
                Log.d("cursor", cursor.getString(pathCursorIndex) + " " + pathCursorIndex)
                // The DATA value is a file path parsed as a Uri, so index i of storageMusics
                // matches cursor row i and window i of the device playlist.
                val uri = Uri.parse(cursor.getString(pathCursorIndex))
                storageMusics.add(uri)
            } while (cursor.moveToNext())
        }
        for (uri in storageMusics) {
            mediaSourceHardware = ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(
                    uri
                )
            concatenatingMediaSourceHardware.addMediaSource(mediaSourceHardware)
        }
        // Closed only after every row has been read; the ?. covers a query that returned null.
        cursor?.close()
        // Example: no device audio gives size 0, so the 54 bundled tracks are prepared; with 3
        // device files the 3-item device list is prepared instead.
        if (concatenatingMediaSourceHardware.size == 0) player!!.prepare(concatenatingMediaSource)
        else player!!.prepare(concatenatingMediaSourceHardware)
        // The new player holds list type 0, whatever type an earlier instance of the service left
        type = 0
        // Loops the whole list, so after the last window playback moves on to window 0.
        player!!.repeatMode = Player.REPEAT_MODE_ALL

        // Called last because createNotification hands the player built above to the notification
        // manager.
        createNotification()
    }

    // Each message is {type, index}: type 0 plays the device's music, any other type the bundled tracks
    private fun getInputObserver(): Observer<Array<Int>> {
        return object : Observer<Array<Int>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                requestDisposable = d
            }

            /**
             * Example: with previousType 0, the message {1, 5} prepares the bundled list, starts
             * playback and jumps to window 5 (musics[5], "Yana man"). A following {1, 7} skips
             * prepare and only seeks.
             */
            override fun onNext(t: Array<Int>) {
                try {
                    // t needs at least two entries; a shorter array throws an index exception,
                    // which the catch below does not cover.
                    type = t[0]
                    // Re-preparing only when the type changes keeps the current timeline
                    // otherwise, since prepare replaces the player's whole list.
                    if (type != previousType) {
                        if (type == 0) player!!.prepare(concatenatingMediaSourceHardware)
                        else player!!.prepare(concatenatingMediaSource)
                    }
                    player!!.setPlayWhenReady(true)
                    // Jumps to the start of window t[1] of whichever list is now prepared.
                    player!!.seekToDefaultPosition(t[1])
                    // Recorded only after prepare and seek succeed; when player is null, !! throws
                    // NullPointerException, and the catch then leaves previousType unchanged while
                    // type already holds the new value.
                    previousType = type
                } catch (e: NullPointerException) {
                }
            }

            override fun onError(e: Throwable) {
            }
        }
    }

    fun createNotification() {
        // Channel id "exoplayer", named by app_name, and notification id 10 identify this
        // notification. The adapter supplies its content, and the listener ties the service's
        // lifetime to it.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
            context,
            "exoplayer",
            R.string.app_name,
            10, object : PlayerNotificationManager.MediaDescriptionAdapter {
                // Tapping the notification opens MainActivity; request code 0 with
                // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    val intent = Intent(context, MainActivity::class.java)
                    return PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

                // Besides returning the artist, it publishes {type, window, 1 if playing else 0}
                // on RxBus each time the manager rebuilds the notification.
                override fun getCurrentContentText(player: Player): CharSequence? {
                    mediaIndex = player.currentWindowIndex
                    val typeIndexIsPlaying = arrayOf(type,mediaIndex,if(player.isPlaying())1 else 0)
                    RxBus.getInstance().publishResent(typeIndexIsPlaying)
                    // Type 0 reads the first fragment's list, or the companion arrays when that
                    // list is empty; any other type reads the second fragment's list. All of them
                    // are indexed by the current window. Example: type 0 with an empty list at
                    // window 2 gives "Shohruhxon".
                    return if (type == 0) {
                        if(MainFragmentOne.musicOneListStatic.size == 0) musicians[player.currentWindowIndex]
                        else MainFragmentOne.musicOneListStatic[player.currentWindowIndex].tvmusicianname
                    } else {
                        MainFragmentTwo.musicListStatic[player.currentWindowIndex].tvmusicianname
                    }
                }

                override fun getCurrentContentTitle(player: Player): CharSequence {
                    // Picks its source the same way as the content text; window 2 with an empty
                    // first-fragment list gives "Unamaydi".
                    return if (type == 0) {
                        if (MainFragmentOne.musicOneListStatic.size == 0) musicnames[player.currentWindowIndex]
                        else  MainFragmentOne.musicOneListStatic[player.currentWindowIndex].tvmusicname as CharSequence
                    } else {
                        MainFragmentTwo.musicListStatic[player.currentWindowIndex].tvmusicname as CharSequence
                    }
                }

                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    // The bitmap is returned directly, so callback goes unused here; a null
                    // ivmusician falls back to roundbestmusicicon.
                    val icon = if (type == 0) {
                        if(MainFragmentOne.musicOneListStatic.size == 0) BitmapFactory.decodeResource(
                            context.resources,
                            images[player.currentWindowIndex]
                        )
                        else  MainFragmentOne.musicOneListStatic[player.currentWindowIndex].ivmusician
                    } else {
                        MainFragmentTwo.musicListStatic[player.currentWindowIndex].ivmusician
                    }
                    if (icon != null) return icon
                    return BitmapFactory.decodeResource(context.resources, R.drawable.roundbestmusicicon)
                }
            },
        object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                // Dismissing or cancelling the notification ends the service.
                stopSelf()
            }

            override fun onNotificationPosted(
                notificationId: Int,
                notification: Notification,
                ongoing: Boolean
            ) {
                // Each posting keeps the service in the foreground with this notification, so
                // playback continues while the app is in the background.
                startForeground(notificationId, notification)
            }
        })
        // Attaching the player lets the manager post the first notification and follow the
        // player's state from then on.
        playerNotificationManager!!.setPlayer(player)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A later instance of the service subscribes anew
        requestDisposable?.dispose()
        // Detached before release so the manager stops reading from the player that is about to be
        // released.
        playerNotificationManager?.setPlayer(null)
        player?.release()
        // Clears the shared reference so nothing keeps pointing at the released player.
        player = null
    }
}
