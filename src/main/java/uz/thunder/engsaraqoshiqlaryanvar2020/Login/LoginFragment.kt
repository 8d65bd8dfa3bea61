/*
 * Lets a user log in with phone and password, and links to registration, back navigation and an
 * external privacy page. When its view is created, the fragment reads the saved diamond count from
 * private shared preferences. On login it passes both fields and that count to its Moxy presenter,
 * which calls back through the LoginView methods for progress and for success or failure. On
 * success it marks the user registered in the same preferences and pops itself off the navigation
 * stack.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.google.android.material.snackbar.Snackbar
import com.rengwuxian.materialedittext.MaterialEditText

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.R

class LoginFragment : MvpAppCompatFragment(), LoginContract.LoginView {
    val sharedPrefFile = "sharedPreferenceNew"
    lateinit var sharedPreferences: SharedPreferences
    var savedDiamond: Int = 0
    lateinit var editor: SharedPreferences.Editor

    lateinit var tvRegister: TextView
    lateinit var ivBack: ImageView
    lateinit var ivInfo: ImageView
    lateinit var etPhone : MaterialEditText
    lateinit var etPassword: MaterialEditText
    lateinit var btnLogin: CircularProgressButton

    /**
     * Moxy owns this presenter's lifecycle and attaches this fragment as its view.
     */
    private val loginPresenter by moxyPresenter { LoginPresenterImpl(this) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_login, container, false)
        sharedPreferences = context?.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)!!
        // Read once per view creation, so a count saved later is not seen until the view is
        // created again.
        savedDiamond = sharedPreferences.getInt("savedDiamond", 0)

        tvRegister = view.findViewById(R.id.tvLoginRegister)
        ivBack = view.findViewById(R.id.ivLoginBack)
        ivInfo = view.findViewById(R.id.ivLoginInfo)
        etPhone = view.findViewById(R.id.etLoginPhone)
        etPassword = view.findViewById(R.id.etLoginPassword)
        btnLogin = view.findViewById(R.id.cpbLogin)


        tvRegister.setOnClickListener { navigateToRegister() }
        ivBack.setOnClickListener { navigateBack() }
        btnLogin.setOnClickListener { login() }
        ivInfo.setOnClickListener { privacy() }

        return view
    }

    fun privacy(){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.example/view/privacy-policy/home")))
    }

    fun login(){
        val phone = etPhone.text.toString()
        val password = etPassword.text.toString()
        // Both fields must be non-empty; if either is empty the click does nothing and shows no
        // message, while whitespace-only input still passes.
        if (!(phone == "" || password == "")){
            // Skipped when the fragment has no context, such as after it is detached.
            context?.let { loginPresenter.login(it, phone, password, savedDiamond) }
        }
    }

    fun navigateToRegister(){
        view?.let { Navigation.findNavController(it).navigate(R.id.action_loginFragment_to_registrationFragment) }
    }

    fun navigateBack(){
        view?.let { Navigation.findNavController(it).popBackStack() }
    }

    override fun onLoginSuccess(userId : String) {
        // Stores the registered flag and user id, and resets the diamond count to 0 after that
        // count was passed with the login call.
        editor = sharedPreferences.edit()
        editor.putBoolean("isRegistered", true)
        editor.putString("userId", userId)
        editor.putInt("savedDiamond", 0)
        editor.apply()
        editor.commit()

        navigateBack()
    }

    override fun onLoginFailure(message: String) {
        // Shown only while the fragment still has a view.
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }

    override fun hideProgress() {
        view!!.findViewById<CircularProgressButton>(R.id.cpbLogin).revertAnimation()
    }

    override fun showProgress() {
        view!!.findViewById<CircularProgressButton>(R.id.cpbLogin).startAnimation()
    }
}
