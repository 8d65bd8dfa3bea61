/*
 * Shows a profile screen that switches between a login/registration panel and the signed-in user's
 * details, depending on a registration flag kept in private shared preferences. onCreateView binds
 * the views, reads the flag and calls onCreateLogic. That method either asks the Moxy presenter to
 * load the user by the stored id, or shows the saved diamond count together with the login and
 * register buttons. The presenter reports back through onUserSuccess, onUserFailure and
 * onUserChangeSuccess. Tapping a detail field opens an input dialog whose text goes through
 * changeData to the presenter, and the shown value changes only when onUserChangeSuccess is
 * called.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Profile

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.navigation.Navigation

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.google.android.material.snackbar.Snackbar

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.R
import uz.thunder.engsaraqoshiqlaryanvar2020.User

/**
 * Serves both as the click listener for the four detail text views and as the view the presenter
 * calls back.
 */
class ProfileFragment : MvpAppCompatFragment(), View.OnClickListener,
    ProfileContract.ProfileView {

    lateinit var tvFirstName: TextView
    lateinit var tvSecondName: TextView
    lateinit var tvPhone: TextView
    lateinit var tvPassword: TextView
    lateinit var tvDiamond: TextView
    lateinit var btnLogin: Button
    lateinit var btnRegister: Button
    lateinit var btnLogOut: Button
    lateinit var loginLayout: LinearLayout
    lateinit var profileDetails: LinearLayout
    lateinit var ivTelegram: ImageButton
    lateinit var ivInstagram: ImageButton
    /**
     * Read from preferences in the registered branch of onCreateLogic and set to an empty string
     * on logout; changeData reads it, and reading a lateinit before assignment throws.
     */
    lateinit var userId: String
    /**
     * File holding the keys isRegistered, userId and savedDiamond used below.
     */
    val sharedPrefFile = "sharedPreferenceNew"
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var isRegistered = false
    /**
     * Loaded only in the unregistered branch, where it gates registration in
     * navigateToRegistration.
     */
    var savedDiamond: Int = 0

    /**
     * Moxy creates the presenter lazily and hands it this fragment as its view.
     */
    private val profilePresenter by moxyPresenter {
        ProfilePresenterImpl(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_profile, container, false)

        loginLayout = view.findViewById(R.id.llProfileLogReg)
        profileDetails = view.findViewById(R.id.llProfileDetails)

        btnLogin = view.findViewById(R.id.btnProfileLogin)
        btnRegister = view.findViewById(R.id.btnProfileRegister)
        btnLogOut = view.findViewById(R.id.btnLogOut)
        tvFirstName = view.findViewById(R.id.tvProfileFirstName)
        tvSecondName = view.findViewById(R.id.tvProfileSecondName)
        tvPhone = view.findViewById(R.id.tvProfilePhone)
        tvPassword = view.findViewById(R.id.tvProfilePassword)
        tvDiamond = view.findViewById(R.id.tvProfileDiamond)
        ivTelegram = view.findViewById(R.id.ivProfileTelegram)
        ivInstagram = view.findViewById(R.id.ivProfileInstagram)

        tvFirstName.setOnClickListener(this)
        tvSecondName.setOnClickListener(this)
        tvPassword.setOnClickListener(this)
        tvPhone.setOnClickListener(this)

        // The fragment is attached during onCreateView, so context is present here; if it were
        // null, the !! would throw.
        sharedPreferences =
            context?.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)!!
        // The default false means a missing key shows the login panel.
        isRegistered = sharedPreferences.getBoolean("isRegistered", false)

        onCreateLogic()
        // Stores the string "null" as the id, the same default onCreateLogic uses when reading.
        // Rerunning onCreateLogic then takes the unregistered branch, which hides the details and
        // the logout button.
        btnLogOut.setOnClickListener {
            editor = sharedPreferences.edit()
            editor.putBoolean("isRegistered", false)
            editor.putString("userId", "null")
            editor.apply()
            editor.commit()
            isRegistered = false
            userId = ""
            onCreateLogic()
        }
        // ACTION_VIEW with a web link lets whichever installed app handles it open the channel.
        ivTelegram.setOnClickListener {
            val intent =
                Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://t.me/sample_channel")
            startActivity(intent)
        }
        ivInstagram.setOnClickListener {
            val intent =
                Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://www.instagram.com/sample_channel/")
            startActivity(intent)
        }
        return view
    }

    fun onCreateLogic() {
        // This branch hides only the login panel and does not change the visibility of the details
        // or the logout button; the field values arrive later through onUserSuccess.
        if (isRegistered) {
            userId = sharedPreferences.getString("userId", "null").toString()
            loginLayout.visibility = View.GONE
            profilePresenter.getUser(requireContext(), userId)
        } else {
            savedDiamond = sharedPreferences.getInt("savedDiamond", 0)
            tvDiamond.text = savedDiamond.toString()
            profileDetails.visibility = View.GONE
            loginLayout.visibility = View.VISIBLE
            loginSetup()
            btnLogOut.visibility = View.GONE
        }
    }

    /**
     * Called each time the unregistered branch runs; setting a listener again replaces the
     * previous one.
     */
    fun loginSetup() {
        btnLogin.setOnClickListener {
            navigateToLogin()
        }
        btnRegister.setOnClickListener {
            navigateToRegistration()
        }
    }

    fun navigateToLogin() {
        view?.let {
            Navigation.findNavController(it)
                .navigate(R.id.action_profileFragment_to_loginFragment)
        }
    }

    fun navigateToRegistration() {
        // The threshold is strict. For example, 9999 diamonds shows the snackbar, while 10000
        // navigates. Login has no such check.
        if (savedDiamond < 10000) {
            // Shows nothing if the fragment has no view or context at this moment.
            view?.let { context?.getString(R.string.notenoughdiamond)?.let { it1 -> Snackbar.make(it, it1, Snackbar.LENGTH_LONG).show() } }
        } else {
            view?.let {
                Navigation.findNavController(it)
                    .navigate(R.id.action_profileFragment_to_registrationFragment)
            }
        }
    }

    override fun onUserFailure(message: String) {
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }

    /**
     * If user is null, the text fields get null and show empty, but the diamond field shows the
     * word "null", because Kotlin's toString on a null receiver returns that string.
     */
    override fun onUserSuccess(user: User?) {
        tvFirstName.text = user?.firstName
        tvSecondName.text = user?.secondName
        tvPhone.text = user?.phone
        tvPassword.text = user?.password
        tvDiamond.text = user?.diamond.toString()
    }

    /**
     * Each branch opens a dialog prefilled with the field's current text. The type strings passed
     * to changeData must match the keys handled in onUserChangeSuccess.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvProfilePhone -> {
                context?.let {
                    MaterialDialog(it).title(R.string.changephone).show {
                        input(prefill = tvPhone.text.toString()) { _, text ->
                            changeData(text.toString(), "phone")
                        }
                        negativeButton(R.string.keepit)
                        positiveButton(R.string.setchange)
                    }
                }
            }
            R.id.tvProfileFirstName -> {
                context?.let {
                    MaterialDialog(it).title(R.string.changefirstname).show {
                        input(prefill = tvFirstName.text.toString()) { _, text ->
                            changeData(text.toString(), "firstName")
                        }
                        negativeButton(R.string.keepit)
                        positiveButton(R.string.setchange)
                    }
                }
            }
            R.id.tvProfileSecondName -> {
                context?.let {
                    MaterialDialog(it).title(R.string.changesecondname).show {
                        input(prefill = tvSecondName.text.toString()) { _, text ->
                            changeData(text.toString(), "secondName")
                        }
                        negativeButton(R.string.keepit)
                        positiveButton(R.string.setchange)
                    }
                }
            }
            R.id.tvProfilePassword -> {
                context?.let {
                    MaterialDialog(it).title(R.string.changepassword).show {
                        input(prefill = tvPassword.text.toString()) { _, text ->
                            changeData(text.toString(), "password")
                        }
                        negativeButton(R.string.keepit)
                        positiveButton(R.string.setchange)
                    }
                }
            }
        }
    }

    /**
     * The phone is sent as it is currently displayed. When the phone itself is being changed, it
     * is still the old number, because tvPhone is only updated after success.
     */
    fun changeData(input: String, type: String) {
        profilePresenter.changeUserData(userId, tvPhone.text.toString(), input, type)
    }

    /**
     * A type that matches no branch leaves every field unchanged.
     */
    override fun onUserChangeSuccess(input: String, type: String) {
        when (type) {
            "phone" -> {
                tvPhone.text = input
            }
            "firstName" -> {
                tvFirstName.text = input
            }
            "secondName" -> {
                tvSecondName.text = input
            }
            "password" -> {
                tvPassword.text = input
            }
        }
    }

}
