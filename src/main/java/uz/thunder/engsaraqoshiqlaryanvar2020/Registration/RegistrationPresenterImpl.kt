/*
 * Connects the registration view to the Firestore interactor. register shows progress and starts
 * the call, and the interactor reports back through this class's listener methods. Both outcomes
 * hide the progress first, then pass the user id or the message on to the view.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Registration

import android.content.Context
import moxy.MvpPresenter

class RegistrationPresenterImpl(registrationView: RegistrationContract.RegistrationView) :
    MvpPresenter<RegistrationContract.RegistrationView>(),
    RegistrationContract.RegistrationPresenter, RegistrationContract.onRegistrationListener {

    /**
     * Built with this presenter as its listener, so the interactor's result comes back to
     * onSuccess or onFailure below.
     */
    var firebaseInteractor: RegistrationContract.FirebaseInteractor = RegistrationFirebaseInteractor(this)
    // Moxy's view state: reaches the fragment shown now, or waits for the next one to attach
    val registrationView: RegistrationContract.RegistrationView get() = viewState

    override fun register(
        context: Context,
        firstName: String,
        secondName: String,
        phone: String,
        password: String,
        diamond: Int
    ) {
        registrationView.showProgress()
        firebaseInteractor.initFirebaseCall(context, firstName, secondName, phone, password, diamond)
    }

    override fun onSuccess(userId: String) {
        registrationView.hideProgress()
        registrationView.onRegistrationSuccess(userId)
    }

    override fun onFailure(message: String) {
        registrationView.hideProgress()
        registrationView.onRegistrationFailure(message)
    }
}
