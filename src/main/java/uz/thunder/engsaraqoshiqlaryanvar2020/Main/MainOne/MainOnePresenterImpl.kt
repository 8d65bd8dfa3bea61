/*
 * Presenter that asks a HardwareInteractor for the music list and relays the outcome to the view.
 * It registers itself as the interactor's listener, so results come back through onSuccess or
 * onFailure.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne

import android.content.Context

import moxy.MvpPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic

class MainOnePresenterImpl(mainOneView: MainOneContract.MainOneView) :
    MvpPresenter<MainOneContract.MainOneView>(),
    MainOneContract.MainOnePresenter,
    MainOneContract.onGetMusicListener {

    // Moxy's view state: reaches the fragment shown now, or waits for the next one to attach
    val mainOneView: MainOneContract.MainOneView get() = viewState
    var hardwareInteractor = HardwareInteractor(this)

    override fun getMusics(context: Context) {
        hardwareInteractor.hardwareCall(context)
    }

    override fun onSuccess(musicList: List<ItemMusic>) {
        mainOneView.onMusicSuccess(musicList)
    }

    /**
     * Progress is hidden before the view is told that loading failed.
     */
    override fun onFailure() {
        mainOneView.hideProgress()
        mainOneView.onMusicFailure()
    }

}
