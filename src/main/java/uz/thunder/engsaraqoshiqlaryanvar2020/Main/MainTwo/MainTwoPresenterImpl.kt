/*
 * Presenter that wraps a RawMusicBuilder load in showProgress and hideProgress calls on the view,
 * acting as the builder's listener.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo

import android.content.Context

import moxy.MvpPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic

class MainTwoPresenterImpl(mainTwoView: MainTwoContract.MainTwoView) :
    MvpPresenter<MainTwoContract.MainTwoView>(),
    MainTwoContract.MainTwoPresenter,
    MainTwoContract.Listener {

    /**
     * Keeps the constructor's view, so calls reach it directly rather than through Moxy's
     * viewState.
     */
    var mainTwoView: MainTwoContract.MainTwoView = mainTwoView
    var builder = RawMusicBuilder(this)

    override fun getMusics(context: Context) {
        mainTwoView.showProgress()
        builder.rawMusicCall(context)
    }

    override fun onSuccess(musicList: List<ItemMusic>) {
        mainTwoView.onMusicSuccess(musicList)
        mainTwoView.hideProgress()
    }

    override fun onFailure() {
        mainTwoView.hideProgress()
    }

}
