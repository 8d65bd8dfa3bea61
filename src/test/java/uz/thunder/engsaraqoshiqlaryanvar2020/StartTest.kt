/*
 * Robolectric tests of the first launch. They check that storage permission is granted through the
 * request flow, and that the main destination shows two tabs and three bottom bar items. They also
 * check that RxBus subscriptions end with the screens that made them.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = resetApp()

    @Test
    fun opensOnMainScreenWithTabsAndBottomBar() {
        val activity = launchApp().get()
        // launchApp answers the permission request by granting it, so the activity sees it
        // granted.
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
        assertEquals(R.id.mainFragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        val tabs = activity.findViewById<TabLayout>(R.id.tlMain)
        assertEquals(listOf("Music", "Top music"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val bar = activity.findViewById<BottomNavigationView>(R.id.bnvMain)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(listOf("Main", "Rank", "Profile"), (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() })
    }

    @Test
    fun aPermissionDeniedBeforeIsAskedAgainAndTheTabsComeUp() {
        val app = RuntimeEnvironment.getApplication()
        // Makes the permission look refused before, which takes the rationale path; the tabs must
        // still appear.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        assertEquals(2, launchApp().get().findViewById<TabLayout>(R.id.tlMain).tabCount)
    }

    @Test
    fun busListenersEndWithTheirScreens() {
        // No service is started, so only the screens subscribe to the bus.
        val controller = launchApp(service = false)
        val bus = RxBus.getInstance()
        controller.get().findViewById<BottomNavigationView>(R.id.bnvMain).selectedItemId = R.id.rankFragment
        idle()
        // Leaving the main screen must drop its diamond listener, and destroying the activity must
        // drop the resent listener. The casts assume the bus hands out its PublishSubjects.
        assertFalse((bus.listenDiamond() as PublishSubject).hasObservers())
        controller.destroy()
        assertFalse((bus.listenResent() as PublishSubject).hasObservers())
    }
}
