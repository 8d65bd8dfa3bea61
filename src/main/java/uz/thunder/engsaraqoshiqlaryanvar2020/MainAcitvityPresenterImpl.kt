/*
 * Passes diamond-award requests from the view to a MainActivityFirebaseInteractor that it creates
 * itself; its success callback has an empty body.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.content.Context

class MainAcitvityPresenterImpl : MainActivityContract.MainActivityPresenter, MainActivityContract.onSetDiamondSuccess{
    var firebaseInteractor : MainActivityFirebaseInteractor = MainActivityFirebaseInteractor()

    override fun addDiamond(context: Context, diamond: Int, userId: String) {
        firebaseInteractor.firebaseCall(context, diamond, userId)
    }

    override fun onSuccess() {

    }
}
