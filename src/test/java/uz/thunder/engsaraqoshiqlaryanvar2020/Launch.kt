package uz.thunder.engsaraqoshiqlaryanvar2020

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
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
            activity.findViewById<ViewPager2>(R.id.vpMain).currentItem = tab
            idle()
            println("== Tab " + tabs.getTabAt(tab)!!.text)
            val list = activity.findViewById<RecyclerView>(if (tab == 0) R.id.rvMainOne else R.id.rvMainTwo)
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1800)
            if (list.childCount == 0) println("  " + activity.findViewById<TextView>(R.id.tvMainOneNoMusic).text)
            for (row in 0 until list.childCount) {
                val item = list.getChildAt(row)
                println("  " + listOf(R.id.tvmusicname, R.id.tvmusicianname, R.id.tvmusictime)
                    .joinToString("  |  ") { item.findViewById<TextView>(it).text })
            }
        }
        val bar = activity.findViewById<BottomNavigationView>(R.id.bnvMain)
        println("Bottom bar: " + (0 until bar.menu.size()).joinToString(" | ") { bar.menu.getItem(it).title })
    }
}
