/*
 * Supplies the navigation actions leading out of the main fragment. Each companion function wraps
 * one action id in an ActionOnlyNavDirections, which carries no arguments, for a NavController to
 * navigate with. The private constructor leaves the companion functions as the only entry points.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import uz.thunder.engsaraqoshiqlaryanvar2020.R

class MainFragmentDirections private constructor() {
    companion object {
        fun actionMainFragmentToProfileFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment_to_profileFragment)

        fun actionMainFragmentToSearchFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment_to_searchFragment)

        fun actionMainFragmentToLikedFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment_to_likedFragment)

        fun actionMainFragmentToRankFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment_to_rankFragment)

        fun actionMainFragmentToMusicFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment_to_musicFragment)
    }
}
