/*
 * Robolectric tests of the diamond bonus. Song plays are counted in MainActivity.musicCounter, a
 * play at the limit earns 100 diamonds, and MainActivity.isAdPlaying acts as a lock. The bonus
 * goes to savedDiamond when the user is unregistered and to the user document when registered. The
 * last two tests publish RxBus events directly, with no service started, to check that the lock is
 * released.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() = resetApp()

    /** Waits until the start's now-playing events are counted and the ad lock is free. */
    private fun settle() {
        // Up to five waits of 1.1 s each; the lock must be free after them.
        repeat(5) { if (MainActivity.isAdPlaying) runFor(1100) }
        assertFalse(MainActivity.isAdPlaying)
    }

    private fun diamonds() = activity.findViewById<TextView>(R.id.tvMainDiamond).text.toString()

    /**
     * Plays songs one after another, each paused after a second, until the diamond label changes:
     * each play below the limit is counted, and a play at the limit brings the bonus.
     */
    private fun playUntilBonus() {
        settle()
        val before = diamonds()
        val top = openTopMusic(activity)
        var plays = 0
        // Each pass plays the next row for one second. Until the bonus arrives, the counter must
        // grow on each pass and never exceed 5.
        while (diamonds() == before) {
            val counted = MainActivity.musicCounter
            assertTrue(counted <= 5)
            tapRow(top, plays++)
            activity.findViewById<View>(R.id.exo_pause).performClick()
            runFor(1100)
            if (diamonds() == before) assertTrue(MainActivity.musicCounter > counted)
        }
        // The bonus resets the counter to at most 1.
        assertTrue(MainActivity.musicCounter <= 1)
    }

    @Test
    fun bonusGoesToTheLocalCountWhenNotRegistered() {
        prefs().edit().putInt("savedDiamond", 40).commit()
        activity = launchApp().get()
        assertEquals("40", diamonds())
        playUntilBonus()
        // 40 plus the bonus of 100.
        assertEquals("140", diamonds())
        assertEquals(140, prefs().getInt("savedDiamond", 0))
        activity.findViewById<BottomNavigationView>(R.id.bnvMain).selectedItemId = R.id.profileFragment
        idle()
        assertEquals("140", activity.findViewById<TextView>(R.id.tvProfileDiamond).text.toString())
    }

    @Test
    fun bonusGoesToTheUserDocumentWhenRegistered() {
        FirebaseFirestore.getInstance().collection("usersnew").document("u1").set(mapOf("diamond" to 50))
        prefs().edit().putBoolean("isRegistered", true).putString("userId", "u1").putInt("savedDiamond", 7).commit()
        activity = launchApp().get()
        assertEquals("50", diamonds())
        playUntilBonus()
        // 50 stored, plus 7 local merged into the user, plus 100; the local count is then 0.
        assertEquals("157", diamonds())
        assertEquals(0, prefs().getInt("savedDiamond", -1))
    }

    @Test
    fun withUnityUsedUpTheFacebookFallbackReleasesTheLock() {
        activity = launchApp(service = false).get()
        // Two events at counter 5 without idling yield one bonus of 100 and leave the lock free.
        // After idling, one more event adds another 100.
        for (round in 1..2) {
            MainActivity.musicCounter = 5
            RxBus.getInstance().publishResent(arrayOf(0, 0, 1))
        }
        assertFalse(MainActivity.isAdPlaying)
        assertEquals("100", diamonds())
        idle()
        MainActivity.musicCounter = 5
        RxBus.getInstance().publishResent(arrayOf(0, 0, 1))
        assertEquals("200", diamonds())
    }

    @Test
    fun audienceNetworkErrorReleasesTheLock() {
        // The lock is held before launch; two seconds later it must have been released.
        MainActivity.isAdPlaying = true
        activity = launchApp(service = false).get()
        runFor(2000)
        assertFalse(MainActivity.isAdPlaying)
    }
}
