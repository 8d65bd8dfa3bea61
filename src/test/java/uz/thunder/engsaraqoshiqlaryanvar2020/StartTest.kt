package uz.thunder.engsaraqoshiqlaryanvar2020

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun opensOnMainScreenWithTabsAndBottomBar() {
        val activity = launchApp().get()
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
        assertEquals(R.id.mainFragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        val tabs = activity.findViewById<TabLayout>(R.id.tlMain)
        assertEquals(listOf("Music", "Top music"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val bar = activity.findViewById<BottomNavigationView>(R.id.bnvMain)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(listOf("Main", "Rank", "Profile"), (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() })
    }
}
