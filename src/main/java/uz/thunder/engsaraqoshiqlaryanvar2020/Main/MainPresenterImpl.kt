package uz.thunder.engsaraqoshiqlaryanvar2020.Main

import android.content.Context

import moxy.MvpPresenter

/**
 * Passes diamond requests to the Firebase interactor and relays the resulting count to the view
 * through Moxy's view state.
 */
class MainPresenterImpl(mainView: MainContract.MainView) : MvpPresenter<MainContract.MainView>(),
    MainContract.MainPresenter,
    MainContract.onGetDataListener {

    // Moxy's view state: reaches the fragment shown now, or waits for the next one to attach
    val mainView: MainContract.MainView get() = viewState


    var firebaseInteractor: MainFirebaseInteractor =
        MainFirebaseInteractor(this)

    override fun getDiamond(context: Context, userId: String) {
        firebaseInteractor.firebaseDiamondCall(context, userId)
    }

    override fun onSuccess(diamond: Int) {
        mainView.onDiamondSuccess(diamond)
    }
}
