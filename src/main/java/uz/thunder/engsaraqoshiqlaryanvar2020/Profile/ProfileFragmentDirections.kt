/*
 * Builds navigation actions from the profile screen to the login and registration screens; each
 * call returns an action with no arguments, identified only by its navigation-graph id.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Profile

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import uz.thunder.engsaraqoshiqlaryanvar2020.R

class ProfileFragmentDirections private constructor() {
    companion object {
        fun actionProfileFragmentToLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_profileFragment_to_loginFragment)
        fun actionProfileFragmentToRegistrationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profileFragment_to_registrationFragment)
    }
}
