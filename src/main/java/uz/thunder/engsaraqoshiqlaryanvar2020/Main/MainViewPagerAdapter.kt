/*
 * Supplies the two pages of a ViewPager2. Page 0 is the device-music list, and every other
 * position gets MainFragmentTwo. getItemCount limits positions to 0 and 1.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne.MainFragmentOne
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo.MainFragmentTwo

class MainViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Holds only the most recently created page.
     */
    lateinit var fragment: Fragment

    override fun createFragment(position: Int): Fragment {

        fragment = if (position == 0) {
            MainFragmentOne()
        } else {
            MainFragmentTwo()
        }

        return fragment
    }

    override fun getItemCount(): Int = 2

}
