/*
 * Supplies a typed navigation action from login to registration; only the companion factory is
 * usable, since the constructor is private.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import uz.thunder.engsaraqoshiqlaryanvar2020.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginFragmentToRegistrationFragment(
        ): NavDirections = ActionOnlyNavDirections(R.id.action_loginFragment_to_registrationFragment)
    }
}
