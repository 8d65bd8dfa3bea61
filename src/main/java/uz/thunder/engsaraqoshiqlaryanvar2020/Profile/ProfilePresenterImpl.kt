/*
 * Sits between the profile view and the Firebase interactor. View requests go straight to the
 * interactor, whose load, change and failure callbacks come back here as the listener and are
 * forwarded to the view. The interactor is created with this presenter as its listener, so no
 * further wiring is needed.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Profile

import android.content.Context
import moxy.MvpPresenter
import uz.thunder.engsaraqoshiqlaryanvar2020.User

class ProfilePresenterImpl(profileView : ProfileContract.ProfileView): MvpPresenter<ProfileContract.ProfileView>(), ProfileContract.ProfilePresenter, ProfileContract.onGetDataListner {
    // Moxy's view state: reaches the fragment shown now, or waits for the next one to attach
    val profileView: ProfileContract.ProfileView get() = viewState

    override fun onSuccess(user: User?) {
        profileView.onUserSuccess(user)
    }

    override fun onFailure(message: String) {
        profileView.onUserFailure(message)
    }

    /**
     * Declared var so another FirebaseInteractor can be assigned; the default one reports back to
     * this presenter.
     */
    var firebaseInteractor : ProfileContract.FirebaseInteractor = ProfileFirebaseInteractor(this)

    override fun getUser(context: Context, userId: String) {
       firebaseInteractor.initFirebaseCall(context, userId)
    }
    override fun changeUserData(userId: String, phone : String, input: String, type: String) {
        firebaseInteractor.initFiebaseChangeUser(userId, phone,input, type)
    }

    override fun onChangeSuccess(input: String, type: String) {
        profileView.onUserChangeSuccess(input, type)
    }

}
