/*
 * Sits between the login view and the interactor: login shows progress and starts the interactor
 * call, handing it this presenter as its listener. The listener's onSuccess and onFailure hide
 * progress and pass the result to the view.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Login

import android.content.Context

import moxy.MvpPresenter

class LoginPresenterImpl(loginView: LoginContract.LoginView) : MvpPresenter<LoginContract.LoginView>(), LoginContract.LoginPresenter, LoginContract.onLoginListener {

    // Moxy's view state: reaches the fragment shown now, or waits for the next one to attach
    val loginView: LoginContract.LoginView get() = viewState
    var loginFirebaseInteractor : LoginFirebaseInteractor = LoginFirebaseInteractor(this)


    override fun login(context: Context, phone: String, password: String, savedDiamond: Int) {
        loginView.showProgress()
        loginFirebaseInteractor.initFirebaseCall(context, phone, password, savedDiamond)
    }

    override fun onSuccess(userId: String) {
        loginView.hideProgress()
        loginView.onLoginSuccess(userId)
    }

    /**
     * Here the message reaches the view before progress stops; onSuccess stops progress first.
     */
    override fun onFailure(message: String) {
        loginView.onLoginFailure(message)
        loginView.hideProgress()
    }
}
