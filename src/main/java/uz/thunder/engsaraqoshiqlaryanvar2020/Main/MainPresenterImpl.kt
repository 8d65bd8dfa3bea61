package uz.thunder.engsaraqoshiqlaryanvar2020.Main

import android.content.Context

import moxy.MvpPresenter

/**
 * Passes diamond requests to the Firebase interactor and relays the resulting count to the view
 * given at construction.
 */
class MainPresenterImpl(var mainView: MainContract.MainView) : MvpPresenter<MainContract.MainView>(),
    MainContract.MainPresenter,
    MainContract.onGetDataListener {


    var firebaseInteractor: MainFirebaseInteractor =
        MainFirebaseInteractor(this)

    override fun getDiamond(context: Context, userId: String) {
        firebaseInteractor.firebaseDiamondCall(context, userId)
    }

    override fun onSuccess(diamond: Int) {
        mainView.onDiamondSuccess(diamond)
    }
}
