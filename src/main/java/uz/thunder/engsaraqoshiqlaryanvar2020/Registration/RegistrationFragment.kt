/*
 * Shows the registration form, reads its four fields and passes them, with the diamond count saved
 * on the device, to the Moxy presenter. The presenter drives the progress button and answers
 * through the view callbacks below. The diamond count is read from shared preferences once, in
 * onCreateView, so a value saved elsewhere after that is not seen until the view is rebuilt. On
 * success the fragment records the new user id in the same preferences file and pops the back
 * stack; on failure it shows a Snackbar with the message.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Registration

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.navigation.Navigation
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.google.android.material.snackbar.Snackbar
import com.rengwuxian.materialedittext.MaterialEditText
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import uz.thunder.engsaraqoshiqlaryanvar2020.R

class RegistrationFragment : MvpAppCompatFragment(), RegistrationContract.RegistrationView {

    lateinit var etFirstName: MaterialEditText
    lateinit var etSecondName: MaterialEditText
    lateinit var etPhone: MaterialEditText
    lateinit var etPassword: MaterialEditText
    lateinit var cpbRegister: CircularProgressButton
    lateinit var ivBack: ImageView
    lateinit var ivInfo: ImageView
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    val sharedPrefFile = "sharedPreferenceNew"
    var diamond = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_registration, container, false)

        sharedPreferences = context!!.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        // Defaults to 0 when no diamonds were ever saved on this device; this is the count the new
        // account starts with.
        diamond = sharedPreferences.getInt("savedDiamond", 0)

        ivBack = view.findViewById(R.id.ivRegistrationBack)
        ivInfo = view.findViewById(R.id.ivRegistrationInfo)

        etFirstName = view.findViewById(R.id.etRegistrationFirstName)
        etSecondName = view.findViewById(R.id.etRegistrationSecondName)
        etPhone = view.findViewById(R.id.etRegistrationPhone)
        etPassword = view.findViewById(R.id.etRegistrationPassword)
        cpbRegister = view.findViewById(R.id.cpbRegistration)

        ivBack.setOnClickListener {
            navigateBack()
        }

        cpbRegister.setOnClickListener {
            registerUser()
        }

        ivInfo.setOnClickListener {
            privacy()
        }

        return view
    }

    fun privacy() {
        val url =
            "https://privacy-policy.example/home"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    private val registrationPresenter: RegistrationPresenterImpl by moxyPresenter {
        RegistrationPresenterImpl(this)
    }

    fun registerUser() {
        val firstName = etFirstName.text.toString()
        val secondName = etSecondName.text.toString()
        val phone = etPhone.text.toString()
        val password = etPassword.text.toString()

        // A blank field stops registration silently: no message is shown and the presenter is not
        // called, so the button never starts its progress animation. For example, an empty phone
        // field leaves the form as it was.
        if (firstName != "" && secondName != "" && phone != "" && password != "") {
            // Skipped when the fragment has no context, because the interactor needs one to
            // resolve its error string.
            context?.let {
                registrationPresenter.register(it, firstName, secondName, phone, password, diamond)
            }
        }
    }

    fun navigateBack() {
        // Navigation is skipped when the fragment has no view, because findNavController needs
        // one.
        view?.let {
            Navigation.findNavController(it).popBackStack()
        }
    }

    override fun onRegistrationFailure(message: String) {
        view?.let {
            Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onRegistrationSuccess(userId: String) {
        editor = sharedPreferences.edit()
        // isRegistered and userId mark this device as signed in to the account just created.
        editor.putBoolean("isRegistered", true)
        editor.putString("userId", userId)
        // The local diamonds now stand in the user document, so a later login does not add them again
        editor.putInt("savedDiamond", 0)
        editor.apply()
        editor.commit()
        navigateBack()
    }

    override fun hideProgress() {
        cpbRegister.revertAnimation()
    }

    override fun showProgress() {
        cpbRegister.startAnimation()
    }
}
