/*
 * Connects the fragment to the Firestore interactor. getUsers shows progress and starts a load.
 * The interactor then calls onUserSuccess or onUserFailure, and each forwards the result to the
 * view before hiding progress. The presenter owns one interactor, so the interactor's cached list
 * lasts as long as this presenter.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Rank

import android.content.Context

import moxy.MvpPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.User

class RankPresenterImpl(rankView: RankContract.RankView) : MvpPresenter<RankContract.RankView>(), RankContract.RankPresenter, RankContract.onGetDataListener {
    // Moxy's view state: reaches the fragment shown now, or waits for the next one to attach
    val rankView: RankContract.RankView get() = viewState
    /**
     * Passes itself as the listener, so the interactor's replies land in onUserSuccess and
     * onUserFailure.
     */
    var rankFirebaseInteractor: RankFirebaseInteractor = RankFirebaseInteractor(this)

    override fun getUsers(context: Context) {
        // Progress is shown before the call, because a cached reply comes back inside it and hides
        // the progress again.
        rankView.showProgress()
        rankFirebaseInteractor.initUserFirebaseCall(context)
    }


    override fun onUserFailure(message: String) {
        rankView.onGetUserDataFailure(message)
        rankView.hideProgress()
    }

    override fun onUserSuccess(message: String, users: List<User>) {
        rankView.onGetUserDataSuccess(message, users)
        rankView.hideProgress()
    }


    override fun onFirstViewAttach() {
    }


}
