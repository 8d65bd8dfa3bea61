/*
 * Declares how a user's diamond count is fetched: getDiamond on the presenter takes the same
 * context and user id as the interactor call, and the listener's lone onSuccess matches the view's
 * onDiamondSuccess.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main;

import android.content.Context;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface MainContract {

    @OneExecution
    interface MainView extends MvpView {

        void onDiamondSuccess(int diamond);
    }

    interface MainPresenter {

        void getDiamond(Context context, String userId);
    }

    interface FirebaseInteractor {

        void firebaseDiamondCall(Context context, String userId);
    }

    interface onGetDataListener {

        void onSuccess(int diamond);

    }
}
