/*
 * Robolectric tests of the song lists and playback. Device songs come from FakeMediaStore, and
 * bundled tracks fill the second tab. Playback runs on AudioPlayerService.player, whose timeline
 * and window index show which list and row are playing. RxBus resent events, the notification and
 * the mini-player are read to check what is shown as playing. runFor lets the player thread and
 * the main looper alternate while time passes.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne.MainFragmentOne
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo.MainFragmentTwo

@RunWith(RobolectricTestRunner::class)
class SongsTest {
    @Before
    fun setUp() = resetApp()

    private fun rows(list: RecyclerView) = rowTexts(list, R.id.tvmusicname, R.id.tvmusicianname, R.id.tvmusictime)

    /**
     * Durations are in milliseconds, so 185000 shows as 03:05 and 605000 as 10:05. date_added 200
     * puts New song first. Only album 7 gets art, so only Old song has a picture.
     */
    private fun deviceSongs() = FakeMediaStore.install().apply {
        addSong("Old song", "First singer", 185000, 100, 7, art = true)
        addSong("New song", "Second singer", 605000, 200, 8, art = false)
    }

    /**
     * The last notification posted; throws NoSuchElementException if none was posted.
     */
    private fun notification(): Notification {
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        return shadowOf(manager).allNotifications.last()
    }

    @Test
    fun topMusicListsTheBundledTracksInOrder() {
        val list = openTopMusic(launchApp().get())
        // 54 bundled tracks, and each bundled row carries a picture.
        assertEquals(54, list.adapter!!.itemCount)
        assertEquals("Ona|Shohjahon Jo'rayev|04:30", rows(list)[0])
        assertEquals("Ha ha sevaman|Zohirshoh Jo'rayev|04:11", rows(list)[1])
        assertNotNull(MainFragmentTwo.musicListStatic[0].ivmusician)
    }

    @Test
    fun musicListsDeviceSongsNewestFirstAndStartsThePlayer() {
        deviceSongs()
        val activity = launchApp().get()
        assertEquals(listOf("New song|Second singer|10:05", "Old song|First singer|03:05"), rows(activity.findViewById(R.id.rvMainOne)))
        // Index 0 is New song, whose album has no art file, so its picture is null.
        assertNull(MainFragmentOne.musicOneListStatic[0].ivmusician)
        assertNotNull(MainFragmentOne.musicOneListStatic[1].ivmusician)
        // The player is loaded with both device songs at start.
        assertEquals(2, AudioPlayerService.player!!.currentTimeline.windowCount)
    }

    @Test
    fun startShowsTheFirstRowsAndThePlayerControlsAboveTheBottomBar() {
        deviceSongs()
        val activity = launchApp().get()
        assertEquals(2, shownRows(activity.findViewById(R.id.rvMainOne)).size)
        // The bar's top edge in window coordinates; each control's visible rectangle must end at
        // or above it.
        val bar = IntArray(2).also { activity.findViewById<View>(R.id.bnvMain).getLocationInWindow(it) }[1]
        for (control in listOf(R.id.exo_play, R.id.exo_progress)) {
            val shown = Rect()
            assertTrue(activity.findViewById<View>(control).getGlobalVisibleRect(shown))
            assertTrue("$shown below $bar", shown.bottom <= bar)
        }
    }

    @Test
    fun musicShowsNoMusicWithoutSongs() {
        val activity = launchApp().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvMainOneNoMusic).visibility)
        // With no songs, the player is still created.
        assertNotNull(AudioPlayerService.player)
    }

    @Test
    fun deniedMediaStoreShowsThePermissionError() {
        deviceSongs()
        // Set after install(), which resets it. The query then throws SecurityException, the
        // permission error shows and no player starts.
        FakeMediaStore.denied = true
        val activity = launchApp().get()
        assertEquals(activity.getString(R.string.errorpermission), snackbarText(activity))
        assertNull(AudioPlayerService.player)
    }

    @Test
    fun tappingARowPlaysThatSongFromItsList() {
        deviceSongs()
        val activity = launchApp().get()
        val player = AudioPlayerService.player!!
        tapRow(activity.findViewById(R.id.rvMainOne), 1)
        // A tap loads the tapped row's whole list into the player and plays from that row: 2 songs
        // at index 1 here, then 54 at index 5 and index 7.
        assertEquals(listOf(2, 1), listOf(player.currentTimeline.windowCount, player.currentWindowIndex))
        assertTrue(player.playWhenReady)
        idle()
        val top = openTopMusic(activity)
        tapRow(top, 5)
        assertEquals(listOf(54, 5), listOf(player.currentTimeline.windowCount, player.currentWindowIndex))
        tapRow(top, 7)
        assertEquals(listOf(54, 7), listOf(player.currentTimeline.windowCount, player.currentWindowIndex))
    }

    @Test
    fun aRestartedServicePlaysTheTappedListAndTheOldOneNoLonger() {
        deviceSongs()
        // The service is started by hand so the test can destroy it and check that the bus
        // subscription ends with it.
        val activity = launchApp(service = false).get()
        val service = startRequestedService()!!
        tapRow(openTopMusic(activity), 2)
        idle()
        service.onDestroy()
        assertFalse((RxBus.getInstance().listen() as PublishSubject).hasObservers())
        // Going to rank and back must produce a new service request, and the new player must play
        // the newly tapped list.
        val bar = activity.findViewById<BottomNavigationView>(R.id.bnvMain)
        bar.selectedItemId = R.id.rankFragment
        idle()
        bar.selectedItemId = R.id.mainFragment
        idle()
        startRequestedService()!!
        val player = AudioPlayerService.player!!
        tapRow(openTopMusic(activity), 5)
        assertEquals(listOf(54, 5), listOf(player.currentTimeline.windowCount, player.currentWindowIndex))
    }

    @Test
    fun playbackWrapsFromTheLastSongToTheFirst() {
        val activity = launchApp().get()
        val player = AudioPlayerService.player!!
        val reached = mutableListOf<Int>()
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) reached.add(player.currentWindowIndex)
            }
        })
        // Index 53 is the last of 54; the first automatic transition must land on index 0.
        tapRow(openTopMusic(activity), 53)
        runFor(3000)
        assertEquals(0, reached.first())
    }

    @Test
    fun notificationAndMiniPlayerShowThePlayingSong() {
        val activity = launchApp().get()
        val civ = activity.findViewById<View>(R.id.civMainPlayer)
        val seen = mutableListOf<String>()
        // Each event is recorded with its contents and whether the mini-player image is animating
        // when it arrives.
        RxBus.getInstance().listenResent().subscribe { seen.add("${it.toList()} ${civ.animation != null}") }
        tapRow(openTopMusic(activity), 3)
        runFor(100)
        assertTrue(seen.toString(), seen.any { it.startsWith("[1, 3, ") })
        // Every event ending in 1 saw the animation running.
        assertTrue(seen.toString(), seen.any { it.endsWith(", 1] true") } && seen.none { it.endsWith(", 1] false") })

        tapRow(activity.findViewById(R.id.rvMainTwo), 3)
        activity.findViewById<View>(R.id.exo_pause).performClick()
        runFor(100)
        // After the pause, the last event ends in 0 and the animation is gone.
        assertEquals("[1, 3, 0] false", seen.last())
        // The notification shows the title and artist of row 3 and opens MainActivity when tapped.
        val extras = notification().extras
        assertEquals("Ayt nega", extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Rayhon", extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(notification().getLargeIcon())
        assertEquals(MainActivity::class.java.name, shadowOf(notification().contentIntent).savedIntent.component!!.className)
        assertEquals("Ayt nega", activity.findViewById<TextView>(R.id.tvMainPlayerName).text)
        assertEquals("Rayhon", activity.findViewById<TextView>(R.id.tvMainPlayerArtist).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.audio_view).visibility)

        // A round trip through rank must restore the mini-player with the same song.
        val bar = activity.findViewById<BottomNavigationView>(R.id.bnvMain)
        bar.selectedItemId = R.id.rankFragment
        idle()
        bar.selectedItemId = R.id.mainFragment
        idle()
        assertEquals("Ayt nega", activity.findViewById<TextView>(R.id.tvMainPlayerName).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.audio_view).visibility)
        // Play sends an event ending in 1 and restarts the animation.
        activity.findViewById<View>(R.id.exo_play).performClick()
        runFor(20)
        assertTrue(seen.last(), seen.last().contains(", 1] "))
        assertNotNull(activity.findViewById<View>(R.id.civMainPlayer).animation)
    }

    @Test
    fun withoutDeviceSongsTypeZeroReadsTheBundledArrays() {
        val activity = launchApp().get()
        // Plays while the tabs are switched twice, then shows window 0 paused. With type 0, its
        // title and artist come from the bundled track data.
        AudioPlayerService.player!!.playWhenReady = true
        val bar = activity.findViewById<BottomNavigationView>(R.id.bnvMain)
        for (tab in listOf(R.id.rankFragment, R.id.mainFragment, R.id.rankFragment, R.id.mainFragment)) {
            bar.selectedItemId = tab
            runFor(100)
        }
        AudioPlayerService.player!!.seekTo(0, 0)
        AudioPlayerService.player!!.playWhenReady = false
        runFor(100)
        assertEquals("Ona", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Ona", activity.findViewById<TextView>(R.id.tvMainPlayerName).text)
        assertEquals("Shohjahon Jo'rayev", activity.findViewById<TextView>(R.id.tvMainPlayerArtist).text)
    }
}
