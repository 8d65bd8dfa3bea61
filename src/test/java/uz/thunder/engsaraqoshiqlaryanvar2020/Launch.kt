/*
 * Checks nothing itself: it launches the app, then prints the diamond count, the rows of each main
 * tab (or the no-music text when a tab is empty) and the bottom bar titles.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric and prints its main screen (see README). */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val activity = launchApp().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tlMain)
        println("Diamonds: " + activity.findViewById<TextView>(R.id.tvMainDiamond).text)
        for (tab in 0 until tabs.tabCount) {
            val list = openTab(activity, tab)
            println("== Tab " + tabs.getTabAt(tab)!!.text)
            // rowTexts returns only rows on screen, so a long list is printed only as far as it
            // fits.
            val rows = rowTexts(list, R.id.tvmusicname, R.id.tvmusicianname, R.id.tvmusictime)
            if (rows.isEmpty()) println("  " + activity.findViewById<TextView>(R.id.tvMainOneNoMusic).text)
            rows.forEach { println("  $it") }
        }
        val bar = activity.findViewById<BottomNavigationView>(R.id.bnvMain)
        println("Bottom bar: " + (0 until bar.menu.size()).joinToString(" | ") { bar.menu.getItem(it).title })
    }
}
